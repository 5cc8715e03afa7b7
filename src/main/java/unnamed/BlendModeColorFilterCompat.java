/*
 * Builds a color filter from a color and a compat blend mode, picking the framework class by API
 * level through BlendModeUtils; callers must handle a null result.
 */
package unnamed;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;

import androidx.core.graphics.BlendModeCompat;

public class BlendModeColorFilterCompat {
    /**
     * API 29+ uses BlendModeColorFilter, older levels PorterDuffColorFilter. Returns null when
     * mode has no counterpart, with no fallback on 29+.
     */
    public static ColorFilter createColorFilter(int color, BlendModeCompat mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // obtainBlendModeFromCompat calls name() on the mode, so a null mode throws
            // NullPointerException here rather than returning null.
            BlendMode blendMode = BlendModeUtils.obtainBlendModeFromCompat(mode);
            if (blendMode != null) {
                return new BlendModeColorFilter(color, blendMode);
            }
            return null;
        }
        // Below API 29 a mode with no PorterDuff counterpart, such as HUE, yields null and no
        // filter is made.
        PorterDuff.Mode porterDuffMode = BlendModeUtils.obtainPorterDuffFromCompat(mode);
        if (porterDuffMode != null) {
            return new PorterDuffColorFilter(color, porterDuffMode);
        }
        return null;
    }
}
