package unnamed;

/**
 * Turns a resource of type Z into a resource of type R, guided by options.
 */
public interface ResourceTranscoder<Z, R> {
    Resource<R> transcode(Resource<Z> resource, Options options);
}
