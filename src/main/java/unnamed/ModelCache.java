/*
 * Maps a model together with a requested width and height to a cached value in a size-limited LRU
 * cache. get borrows a pooled Key for the lookup and returns it at once. put hands a pooled Key to
 * the cache, which gives it back to the pool on eviction. Keys compare and hash on all three
 * parts, so the same model at another size is a separate entry.
 */
package unnamed;

import com.bumptech.glide.util.LruCache;
import com.bumptech.glide.util.Util;

import java.util.Queue;

/**
 * Cache keyed by model plus requested width and height. Keys come from a shared pool so lookups
 * don't allocate a new key each time.
 */
public class ModelCache<A, B> {
    /**
     * LruCache limited by the size passed to the constructor, with onItemEvicted overridden to
     * recycle keys.
     */
    public final LruCache<Key<A>, B> cache;

    public ModelCache(final long size) {
        this.cache = new LruCache<Key<A>, B>(size) {
            @Override
            public void onItemEvicted(final Key<A> key, final B value) {
                // An evicted key is returned to the pool, because the cache has owned it since
                // put.
                key.recycle();
            }
        };
    }
    
    /**
     * Null means no entry for this exact model, width and height.
     */
    public B get(final A model, final int width, final int height) {
        // This lookup key is temporary and goes back to the pool right after the lookup. The cache
        // keeps only keys passed in through put.
        final Key<A> key = Key.obtain(model, width, height);
        final B value = this.cache.get(key);
        key.recycle();
        return value;
    }
    
    public void put(final A model, final int width, final int height, final B value) {
        this.cache.put(Key.obtain(model, width, height), value);
    }
    
    /**
     * Fields are mutable so pooled instances can be reused. A key must not change while it sits in
     * the cache, or its hash no longer matches.
     */
    public static final class Key<A>
    {
        /**
         * Shared by every type parameter and every thread; obtain and recycle lock it on each
         * access.
         */
        public static final Queue<Key<?>> KEY_POOL;
        public int height;
        public A model;
        public int width;
        
        static {
            KEY_POOL = Util.createQueue(0);
        }
        
        @SuppressWarnings("unchecked")
        public static <A> Key<A> obtain(final A model, final int width, final int height) {
            Key<A> key;
            synchronized (KEY_POOL) {
                // One pool serves every type parameter. The unchecked cast does no harm because
                // init overwrites every field.
                key = (Key<A>) KEY_POOL.poll();
            }
            if (key == null) {
                key = new Key<A>();
            }
            key.init(model, width, height);
            return key;
        }
        
        public final void init(final A model, final int width, final int height) {
            this.model = model;
            this.width = width;
            this.height = height;
        }
        
        /**
         * recycle does not clear the fields, so a pooled key still refers to its last model until
         * it is reused.
         */
        public void recycle() {
            synchronized (KEY_POOL) {
                KEY_POOL.offer(this);
            }
        }
        
        @Override
        public boolean equals(final Object o) {
            // Example: keys (m, 10, 20) and (m, 10, 21) are unequal because their heights differ.
            if (o instanceof Key) {
                final Key<?> key = (Key<?>) o;
                // The model must be non-null, or this throws NullPointerException.
                if (this.width == key.width && this.height == key.height && this.model.equals(key.model)) {
                    return true;
                }
                return false;
            }
            return false;
        }
        
        @Override
        public int hashCode() {
            // Example: height 2, width 3 gives (2*31+3)*31 = 2015, plus the model's hash.
            return (this.height * 31 + this.width) * 31 + this.model.hashCode();
        }
    }
}
