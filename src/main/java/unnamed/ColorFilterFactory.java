package unnamed;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;

import androidx.core.graphics.BlendModeCompat;

public class ColorFilterFactory {
    /**
     * API 29+ uses BlendModeColorFilter, older levels PorterDuffColorFilter. Returns null when
     * mode has no counterpart, with no fallback on 29+.
     */
    public static ColorFilter createColorFilter(int color, BlendModeCompat mode) {
        if (Build.VERSION.SDK_INT >= 29) {
            BlendMode b = BlendModeUtils.obtainBlendModeFromCompat(mode);
            if (b != null) {
                return new BlendModeColorFilter(color, b);
            }
            return null;
        }
        PorterDuff.Mode mode2 = BlendModeUtils.obtainPorterDuffFromCompat(mode);
        if (mode2 != null) {
            return new PorterDuffColorFilter(color, mode2);
        }
        return null;
    }
}
