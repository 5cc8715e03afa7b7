/*
 * Resolves color state lists and drawables for a Context. From API 23 getColorStateList defers to
 * the framework; below that it checks a per-Context cache keyed by resource id, inflates XML color
 * state lists itself on a miss, stores each result with the Configuration it was built under, and
 * otherwise falls back to ContextCompat. All cache access is serialised on one static lock, and
 * isColorResource borrows a per-thread TypedValue.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ColorStateListInflaterCompat;

import java.util.WeakHashMap;

@SuppressLint("RestrictedAPI")
public final class AppCompatResources {
    /**
     * Backs getTypedValue; each thread sees its own slot, so concurrent isColorResource calls
     * never share a TypedValue.
     */
    public static final ThreadLocal<TypedValue> typedValueHolder = new ThreadLocal<>();
    /**
     * Keys are held weakly, so a Context's entries can be dropped once nothing else references
     * that Context.
     */
    public static final WeakHashMap<Context, SparseArray<CacheEntry>> configCache =
            new WeakHashMap<>(0);
    /**
     * Every read and write of configCache and its SparseArrays holds this lock, because neither
     * WeakHashMap nor SparseArray is thread-safe.
     */
    public static final Object cacheLock = new Object();

    /**
     * Records the Context's current Configuration with the list, which getCachedColorStateList
     * compares against later; the per-Context SparseArray is created on the first store.
     */
    public static void cacheColorStateList(Context context,
                                           int resId, ColorStateList colorStateList) {
        synchronized (cacheLock) {
            SparseArray<AppCompatResources.CacheEntry> contextEntries =
                    configCache.get(context);
            if (contextEntries == null) {
                contextEntries = new SparseArray<>();
                configCache.put(context, contextEntries);
            }
            // append replaces any existing entry for the same resId.
            contextEntries.append(resId, new AppCompatResources.CacheEntry(colorStateList, context.getResources().getConfiguration()));
        }
    }

    /**
     * A hit needs an entry for resId whose stored Configuration equals the current one; a missing
     * Context, an empty array, a missing id or a stale entry all give null.
     */
    public static ColorStateList getCachedColorStateList(Context context, int resId) {
        synchronized (cacheLock) {
            SparseArray<AppCompatResources.CacheEntry> entries = configCache.get(context);
            if (entries != null && entries.size() > 0) {
                AppCompatResources.CacheEntry entry = entries.get(resId);
                if (entry != null) {
                    // An entry saved under a different Configuration, for example before a
                    // rotation, is stale. It is removed and null is returned, so the caller
                    // inflates it again.
                    if (entry.configuration.equals(context.getResources().getConfiguration())) {
                        return entry.colorStateList;
                    }
                    entries.remove(resId);
                }
            }
        }
        return null;
    }

    /**
     * From API 23 the framework resolves themed color lists itself, so the cache is bypassed.
     * Below that the order is cache, then own XML inflation plus caching, then ContextCompat.
     * Example: a resId holding a plain color makes loadColorStateList return null, so
     * ContextCompat serves it and nothing is cached.
     */
    public static ColorStateList getColorStateList(Context context, int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColorStateList(resId);
        }
        ColorStateList value = getCachedColorStateList(context, resId);
        if (value != null) {
            return value;
        }

        // Only successful inflations are cached; a null result goes to ContextCompat on every call
        // and never enters the cache.
        value = loadColorStateList(context, resId);
        if (value != null) {
            cacheColorStateList(context, resId, value);
            return value;
        }
        return ContextCompat.getColorStateList(context, resId);
    }

    /**
     * Delegates entirely to the AppCompat resource manager; this class adds no caching for
     * drawables.
     */
    public static Drawable getDrawable(Context context,
                                       int resId) {
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }

    /**
     * Each thread gets one TypedValue that is reused on every call. Its contents are overwritten
     * by the next lookup on the same thread.
     */
    public static TypedValue getTypedValue() {
        TypedValue tv = typedValueHolder.get();
        if (tv == null) {
            tv = new TypedValue();
            typedValueHolder.set(tv);
        }
        return tv;
    }

    /**
     * isColorResource and getXml run outside the try, so Resources.NotFoundException for an
     * unknown resId reaches the caller instead of becoming null.
     */
    public static ColorStateList loadColorStateList(Context context,
                                                    int resId) {
        // A plain color value is not XML. Returning null here leaves it to ContextCompat.
        if (isColorResource(context, resId)) {
            return null;
        }

        final Resources r = context.getResources();
        final XmlResourceParser parser = r.getXml(resId);

        try {
            // Passing the context's theme lets theme attributes referenced in the XML resolve; any
            // exception, including malformed XML, is logged and turned into null.
            return ColorStateListInflaterCompat.createFromXml(r, parser, context.getTheme());
        } catch (Exception e) {
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            return null;
        }
    }

    public static boolean isColorResource(Context context, int resId) {
        final Resources r = context.getResources();
        final TypedValue value = getTypedValue();
        // Passing true resolves references, so a reference that points to a color also counts as a
        // color. An unknown resId makes getValue throw Resources.NotFoundException.
        r.getValue(resId, value, true);
        // The range covers the four packed color forms; a file resource such as a color-state-list
        // XML resolves to a string path and falls outside it.
        return value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
    }

    /**
     * Entries are immutable, so a changed Configuration is detected only by comparison on read,
     * never updated in place.
     */
    public static class CacheEntry {
        public final ColorStateList colorStateList;
        public final Configuration configuration;

        public CacheEntry(ColorStateList colorStateList, Configuration configuration) {
            this.colorStateList = colorStateList;
            this.configuration = configuration;
        }
    }
}
