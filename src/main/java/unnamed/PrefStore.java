/*
 * Keeps one private SharedPreferences file behind a process-wide instance. init opens the file by
 * name and replaces any earlier instance, getInstance hands that instance out, and each getter and
 * putter maps straight onto the preferences.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The market's settings, one SharedPreferences file. init must run first.
 */
public class PrefStore {
    /**
     * Null until init runs; after a second init, later getInstance calls return a store for the
     * newer file.
     */
    private static PrefStore instance;
    private final SharedPreferences preferences;

    private PrefStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static void init(Context context, String name) {
        instance = new PrefStore(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public static PrefStore getInstance() {
        return instance;
    }

    public int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public void putInt(String key, int value) {
        // Each put uses apply, which updates memory at once and writes to disk in the background,
        // so a get right after it sees the new value.
        preferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
