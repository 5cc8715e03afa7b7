/*
 * Two static lookups used by BlendModeColorFilterCompat: one to the API 29 BlendMode, one to
 * PorterDuff.Mode for older levels. Both depend on constants having the same names across the
 * enums.
 */
package unnamed;

import android.graphics.BlendMode;
import android.graphics.PorterDuff;

import androidx.core.graphics.BlendModeCompat;

/**
 * Maps BlendModeCompat to the framework modes; core's own copy of this is package-private.
 */
public class BlendModeUtils {
    /**
     * The two enums share their constant names.
     */
    static BlendMode obtainBlendModeFromCompat(BlendModeCompat blendModeCompat) {
        // A null argument throws NullPointerException from name(); there is no null check here,
        // unlike the PorterDuff lookup.
        return BlendMode.valueOf(blendModeCompat.name());
    }

    /**
     * Null for null and for modes PorterDuff lacks.
     */
    static PorterDuff.Mode obtainPorterDuffFromCompat(BlendModeCompat blendModeCompat) {
        if (blendModeCompat == null) {
            return null;
        }
        switch (blendModeCompat) {
            // PLUS and MODULATE have other names in PorterDuff.Mode, so they are mapped
            // explicitly: PLUS to ADD and MODULATE to MULTIPLY.
            case PLUS:
                return PorterDuff.Mode.ADD;
            case MODULATE:
                return PorterDuff.Mode.MULTIPLY;
            case CLEAR:
            case SRC:
            case DST:
            case SRC_OVER:
            case DST_OVER:
            case SRC_IN:
            case DST_IN:
            case SRC_OUT:
            case DST_OUT:
            case SRC_ATOP:
            case DST_ATOP:
            case XOR:
            case SCREEN:
            case OVERLAY:
            case DARKEN:
            case LIGHTEN:
                // These sixteen constants exist under the same names in PorterDuff.Mode, so
                // valueOf cannot fail for them.
                return PorterDuff.Mode.valueOf(blendModeCompat.name());
            default:
                // The remaining modes, such as the hue and difference families, have no PorterDuff
                // equivalent.
                return null;
        }
    }
}
