package unnamed;

import com.sellevia.promarket.R;

/**
 * The widgets' styleable arrays.
 */
public final class StyleAttrs {
    public static final int[] BottomTabStrip = R.styleable.BottomTabStrip;
    public static final int[] PillProgress = R.styleable.PillProgress;
    public static final int[] ProgressButton = R.styleable.ProgressButton;
}
