/*
 * Caches a list of resource classes for each triple of model, resource and transcode class. get
 * avoids allocating by reusing one lookup key held in an AtomicReference. Both get and put lock
 * the map, because ArrayMap does no locking of its own.
 */
package unnamed;

import androidx.collection.ArrayMap;

import com.bumptech.glide.util.MultiClassKey;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ModelToResourceClassCache {
    private final AtomicReference<MultiClassKey> keyRef = new AtomicReference<>();
    private final ArrayMap<MultiClassKey, List<Class<?>>> classesCache = new ArrayMap<>();

    public List<Class<?>> get(Class<?> modelClass, Class<?> resourceClass, Class<?> transcodeClass) {
        List<Class<?>> result;
        // Takes the single reusable lookup key and leaves null behind. A concurrent caller then
        // builds its own key, so no key is mutated by two threads.
        MultiClassKey key = keyRef.getAndSet(null);
        if (key == null) {
            key = new MultiClassKey(modelClass, resourceClass, transcodeClass);
        } else {
            key.set(modelClass, resourceClass, transcodeClass);
        }

        synchronized (classesCache) {
            // Null when no resource classes are cached for this class triple.
            result = classesCache.get(key);
        }

        // The borrowed key goes back for reuse. Stored keys are always fresh objects, so mutating
        // this one never alters a map entry.
        keyRef.set(key);
        return result;
    }

    /**
     * Always stores a new key object; a second put for the same triple replaces the earlier list.
     */
    public void put(Class<?> modelClass, Class<?> resourceClass, Class<?> transcodeClass, List<Class<?>> resourceClasses) {
        synchronized (classesCache) {
            classesCache.put(new MultiClassKey(modelClass, resourceClass, transcodeClass), resourceClasses);
        }

    }
}
