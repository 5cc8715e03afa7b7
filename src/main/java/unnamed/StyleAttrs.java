package unnamed;

import com.sellevia.promarket.R;

/**
 * The widgets' styleable arrays. The widgets read them by fixed index, so attrs.xml keeps each
 * declaration in index order.
 */
public final class StyleAttrs {
    public static final int[] BottomTabStrip = R.styleable.BottomTabStrip;
    public static final int[] PillProgress = R.styleable.PillProgress;
    public static final int[] ProgressButton = R.styleable.ProgressButton;
}
