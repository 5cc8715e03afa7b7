package unnamed;

import androidx.collection.ArrayMap;

import com.bumptech.glide.util.MultiClassKey;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class DecodePathCache {
    private final AtomicReference<MultiClassKey> keyRef = new AtomicReference<>();
    private final ArrayMap<MultiClassKey, List<Class<?>>> classesCache = new ArrayMap<>();

    public List<Class<?>> getDecodePaths(Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass) {
        List result;
        // Takes the single reusable lookup key and leaves null behind. A concurrent caller then
        // builds its own key, so no key is mutated by two threads.
        MultiClassKey key = keyRef.getAndSet((MultiClassKey) null);
        if (key == null) {
            key = new MultiClassKey(dataClass, resourceClass, transcodeClass);
        } else {
            key.set(dataClass, resourceClass, transcodeClass);
        }

        synchronized (classesCache) {
            // Null when no paths are cached for this class triple.
            result = classesCache.get(key);
        }

        // The borrowed key goes back for reuse. Stored keys are always fresh objects, so mutating
        // this one never alters a map entry.
        keyRef.set(key);
        return result;
    }

    public void putDecodePaths(Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass, List<Class<?>> decodePaths) {
        synchronized (classesCache) {
            classesCache.put(new MultiClassKey(dataClass, resourceClass, transcodeClass), decodePaths);
        }

    }
}
