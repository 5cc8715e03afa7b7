/*
 * Looks up a system property through reflection on every call. It falls back to an empty string or
 * the caller's default when the class or method cannot be reached or the call throws.
 */
package unnamed;

import android.content.Context;

/**
 * Reads the hidden android.os.SystemProperties by reflection.
 */
public class SystemPropertyReader {
    /**
     * Returns "" when the property is unset or cannot be read.
     */
    public static String get(Context context, String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (String) properties.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            // The default is also passed to the platform method, which returns it when the
            // property is unset.
            return (Boolean) properties.getMethod("getBoolean", String.class, boolean.class).invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }
}
