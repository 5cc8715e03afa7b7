/*
 * Glide transcoder that returns its input resource unchanged, exposed as one shared instance.
 */
package unnamed;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

public class UnitTranscoder<Z> implements ResourceTranscoder<Z, Z> {
    private static final UnitTranscoder<?> INSTANCE;

    /**
     * The unchecked cast works because transcode never inspects Z, so one instance serves every
     * type.
     */
    public static <Z> ResourceTranscoder<Z, Z> get() {
        return (UnitTranscoder<Z>) INSTANCE;
    }

    public UnitTranscoder() {
    }

    @Override
    public Resource<Z> transcode(Resource<Z> toTranscode, Options options) {
        // Returns the same resource object, so no new allocation or recycling is needed.
        return toTranscode;
    }

    static {
        INSTANCE = new UnitTranscoder<>();
    }
}
