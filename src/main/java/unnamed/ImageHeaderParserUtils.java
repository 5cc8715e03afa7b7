/*
 * Asks a list of Glide image header parsers, in list order, for an image's type or orientation,
 * returning the first answer that is not the unknown value. The stream variants wrap streams
 * lacking mark support in a RecyclableBufferedInputStream backed by the given ArrayPool, mark
 * once, and reset after every parser so each one starts from the same position. A null input or an
 * empty parser list yields UNKNOWN or -1.
 */
package unnamed;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class ImageHeaderParserUtils {

    public static ImageHeaderParser.ImageType getTypeFromStream(List<ImageHeaderParser> parsers, InputStream is, ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        } else {
            InputStream toUse;
            if (!is.markSupported()) {
                toUse = new RecyclableBufferedInputStream(is, byteArrayPool);
            } else {
                toUse = is;
            }

            // Each parser reads from the marked position and the stream is reset afterwards.
            toUse.mark(5242880);
            int size = parsers.size();

            for(int i = 0; i < size; ++i) {
                ImageHeaderParser parser = parsers.get(i);

                ImageHeaderParser.ImageType type;
                try {
                    type = parser.getType(toUse);
                    if (type == ImageHeaderParser.ImageType.UNKNOWN) {
                        // The continue still passes through finally, so the stream is reset before
                        // the next parser; reset also runs if getType throws.
                        continue;
                    }
                } finally {
                    toUse.reset();
                }

                return type;
            }

            return ImageHeaderParser.ImageType.UNKNOWN;
        }
    }

    public static ImageHeaderParser.ImageType getTypeFromBuffer(List<ImageHeaderParser> parsers, ByteBuffer buffer) throws IOException {
        if (buffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        } else {
            int size = parsers.size();

            for(int i = 0; i < size; ++i) {
                ImageHeaderParser parser = parsers.get(i);
                // Each parser receives the same ByteBuffer object in turn, and the first type
                // other than UNKNOWN ends the loop.
                ImageHeaderParser.ImageType type = parser.getType(buffer);
                if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                    return type;
                }
            }

            return ImageHeaderParser.ImageType.UNKNOWN;
        }
    }

    public static int getOrientationFromStream(List<ImageHeaderParser> parsers, InputStream is, ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            // -1 is the value treated as no orientation found, both for this result and for each
            // parser's answer.
            return -1;
        } else {
            InputStream toUse;
            if (!is.markSupported()) {
                toUse = new RecyclableBufferedInputStream(is, byteArrayPool);
            } else {
                toUse = is;
            }

            // Reset is only assured while a parser reads no more than 5242880 bytes past this
            // mark.
            toUse.mark(5242880);
            int size = parsers.size();

            for(int i = 0; i < size; ++i) {
                ImageHeaderParser parser = parsers.get(i);

                int orientation;
                try {
                    // The pool is passed on so the parser can take temporary arrays from it.
                    orientation = parser.getOrientation(toUse, byteArrayPool);
                    if (orientation == -1) {
                        continue;
                    }
                } finally {
                    toUse.reset();
                }

                return orientation;
            }

            return -1;
        }
    }
}
