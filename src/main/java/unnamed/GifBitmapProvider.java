/*
 * Supplies a GIF decoder with the bitmaps and the byte and int arrays it needs, and takes them
 * back when the decoder is done. Bitmaps always come from and go back to the bitmap pool. Arrays
 * use the array pool when one was given; otherwise they are allocated and dropped. Each obtain is
 * meant to be paired with a release on the same provider.
 */
package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * Bitmaps always go through the bitmap pool. Arrays fall back to plain allocation when no array
 * pool is given.
 */
public final class GifBitmapProvider implements GifDecoder.BitmapProvider
{
    /**
     * May be null; every array method checks it before use.
     */
    public final ArrayPool arrayPool;
    public final BitmapPool bitmapPool;
    
    public GifBitmapProvider(final BitmapPool bitmapPool, final ArrayPool arrayPool) {
        this.bitmapPool = bitmapPool;
        this.arrayPool = arrayPool;
    }
    
    @Override
    public Bitmap obtain(final int width, final int height, final Bitmap.Config config) {
        // The bitmap pool decides whether a stored bitmap of this size and config is handed back
        // or a new one is created.
        return this.bitmapPool.get(width, height, config);
    }
    
    @Override
    public byte[] obtainByteArray(final int size) {
        final ArrayPool arrayPool = this.arrayPool;
        if (arrayPool == null) {
            // Without a pool, each call allocates a fresh array of exactly the requested size.
            return new byte[size];
        }
        return arrayPool.get(size, byte[].class);
    }
    
    @Override
    public int[] obtainIntArray(final int size) {
        final ArrayPool arrayPool = this.arrayPool;
        if (arrayPool == null) {
            return new int[size];
        }
        return arrayPool.get(size, int[].class);
    }
    
    @Override
    public void release(final Bitmap bitmap) {
        // Once the bitmap is back in the pool, later obtain calls may hand it out again, so the
        // decoder must not keep using it.
        this.bitmapPool.put(bitmap);
    }
    
    @Override
    public void release(final byte[] array) {
        final ArrayPool arrayPool = this.arrayPool;
        if (arrayPool == null) {
            // Without a pool, returned arrays are simply dropped and left to the garbage
            // collector.
            return;
        }
        // After this the array belongs to the pool and may be handed to a later obtain, so the
        // caller must not keep using it.
        arrayPool.put(array);
    }
    
    @Override
    public void release(final int[] array) {
        final ArrayPool arrayPool = this.arrayPool;
        if (arrayPool == null) {
            return;
        }
        arrayPool.put(array);
    }
}
