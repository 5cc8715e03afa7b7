/*
 * A Glide decoder from ByteBuffer to Bitmap that turns the buffer into an ImageDecoder source and
 * passes it, with the requested size and options, to Glide's ImageDecoder-based bitmap decoder.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapImageDecoderResourceDecoder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Wraps the buffer as an ImageDecoder source and leaves sizing and decoding to the
 * ImageDecoder-based decoder.
 */
public final class ByteBufferBitmapImageDecoderResourceDecoder implements ResourceDecoder<ByteBuffer, Bitmap>
{
    /**
     * Holds the delegate that does all sizing and decoding; one is created per instance of this
     * decoder.
     */
    public final BitmapImageDecoderResourceDecoder wrapped = new BitmapImageDecoderResourceDecoder();
    
    @Override
    public Resource<Bitmap> decode(final ByteBuffer byteBuffer, final int width, final int height, final Options options) throws IOException {
        // ImageDecoder exists only from API 28, so this decoder must be registered only on such
        // devices.
        return this.wrapped.decode(ImageDecoder.createSource(byteBuffer), width, height, options);
    }
    
    @Override
    public boolean handles(final ByteBuffer byteBuffer, final Options options) throws IOException {
        // Claims every buffer without inspecting its contents.
        return true;
    }
}
