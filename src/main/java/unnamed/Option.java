/*
 * A named, typed setting with an optional default value. Equality and hashing use the key alone.
 * The key's bytes are encoded lazily and passed to a KeyUpdater, which decides how a value
 * contributes to a disk-cache key. Options made with ofKey or ofValue use the shared empty
 * updater.
 */
package unnamed;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;

public final class Option<T> {
    /**
     * Writes nothing, so options built without an updater never change a disk-cache key.
     */
    private static final KeyUpdater<Object> EMPTY_UPDATER = new KeyUpdater<Object>() {
        @Override
        public void updateKey(byte[] keyBytes, Object value, MessageDigest messageDigest) {
        }
    };
    private final String key;
    private final T value;
    private final KeyUpdater<T> updater;
    /**
     * Filled lazily. If two threads race, both compute identical bytes and either result is kept.
     */
    private volatile byte[] keyBytes;

    private Option(String key, T value, KeyUpdater<T> updater) {
        // An empty or null key throws at construction, so equals and hashCode can rely on a
        // non-empty key.
        Preconditions.checkNotEmpty(key);
        this.key = key;
        this.value = value;
        Preconditions.checkNotNull(updater);
        this.updater = updater;
    }

    public static <T> Option<T> of(String key, T value, KeyUpdater<T> updater) {
        return new Option(key, value, updater);
    }

    private static <T> KeyUpdater<T> getEmptyUpdater() {
        return (KeyUpdater<T>) EMPTY_UPDATER;
    }

    public static <T> Option<T> ofKey(String key) {
        return new Option(key, null, getEmptyUpdater());
    }

    public static <T> Option<T> ofValue(String key, T value) {
        return new Option(key, value, getEmptyUpdater());
    }

    public T getValue() {
        return this.value;
    }

    private byte[] getKeyBytes() {
        if (this.keyBytes == null) {
            this.keyBytes = this.key.getBytes(Key.CHARSET);
        }

        return this.keyBytes;
    }

    /**
     * Only the key is compared, so two options with the same key but different defaults or
     * updaters count as equal.
     */
    public boolean equals(Object o) {
        if (o instanceof Option) {
            Option<?> other = (Option)o;
            return this.key.equals(other.key);
        } else {
            return false;
        }
    }

    /**
     * The value passed here is the one actually in use for a request, not necessarily this
     * option's default.
     */
    public void updateDiskCacheKey(T value, MessageDigest messageDigest) {
        this.updater.updateKey(this.getKeyBytes(), value, messageDigest);
    }

    public int hashCode() {
        return this.key.hashCode();
    }

    public String toString() {
        return "Option{key='" + this.key + '\'' + '}';
    }

    public interface KeyUpdater<T> {
        void updateKey(byte[] keyBytes, T value, MessageDigest messageDigest);
    }
}
