/*
 * Lets Glide load http and https Uri models by turning each Uri into a GlideUrl and handing it to
 * the GlideUrl-to-InputStream loader that the factory obtains from the registry. handles decides
 * which Uris take this path, and buildLoadData does the conversion.
 */
package unnamed;

import android.net.Uri;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class HttpUriLoader implements ModelLoader<Uri, InputStream> {
    public static final Set<String> SCHEMES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("http", "https")));
    /**
     * Delegate that performs the actual load once the Uri has become a GlideUrl.
     */
    public final ModelLoader<GlideUrl, InputStream> urlLoader;

    public HttpUriLoader(ModelLoader<GlideUrl, InputStream> urlLoader) {
        this.urlLoader = urlLoader;
    }

    @Override
    public boolean handles(Uri uri) {
        // Uris with another scheme, or with none since getScheme then returns null, are left to
        // other loaders.
        return SCHEMES.contains(uri.getScheme());
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(
            Uri uri, int width, int height, Options options) {
        // The full Uri string becomes the GlideUrl; size and options pass through to the URL
        // loader unchanged.
        return this.urlLoader.buildLoadData(new GlideUrl(uri.toString()), width, height, options);
    }

    public static class Factory implements ModelLoaderFactory<Uri, InputStream> {
        @Override
        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // Requires a GlideUrl to InputStream loader to be registered with the multi-factory.
            return new HttpUriLoader(multiFactory.build(GlideUrl.class, InputStream.class));
        }

        /**
         * The factory holds nothing, so there is nothing to release.
         */
        @Override
        public void teardown() {}

    }
}
