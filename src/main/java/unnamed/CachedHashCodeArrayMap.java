/*
 * An ArrayMap whose hashCode result is stored after the first computation, so repeated hashing of
 * an unchanged map costs one pass over its entries. Each overridden mutator clears the stored
 * value, and the field is unsynchronised, matching ArrayMap's own single-threaded use.
 */
package unnamed;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

// Caches the hash code and drops the cached value on every change.
public final class CachedHashCodeArrayMap<K, V> extends ArrayMap<K, V> {
    /**
     * Zero means no hash is cached; a map whose real hash is zero recomputes it on every call.
     */
    public int cachedHashCode;

    @Override
    public V setValueAt(int index, V object) {
        // Cleared before delegating, so even a super call that throws part-way leaves no stale
        // hash behind.
        this.cachedHashCode = 0;
        return super.setValueAt(index, object);
    }

    @Override
    public void putAll(SimpleArrayMap<? extends K, ? extends V> array) {
        this.cachedHashCode = 0;
        super.putAll(array);
    }

    @Override
    public V removeAt(int index) {
        this.cachedHashCode = 0;
        return super.removeAt(index);
    }

    @Override
    public V put(K key, V value) {
        this.cachedHashCode = 0;
        return super.put(key, value);
    }

    @Override
    public void clear() {
        this.cachedHashCode = 0;
        super.clear();
    }

    @Override
    public int hashCode() {
        // The cache is filled lazily, and every overridden mutator resets it first.
        if (this.cachedHashCode == 0) {
            // The sum comes from ArrayMap over all entries; later calls return the stored int
            // until a mutator clears it.
            this.cachedHashCode = super.hashCode();
        }

        return this.cachedHashCode;
    }
}
