/*
 * Glide model loader that serves video thumbnails from the media store. handles accepts only media
 * store video URIs. For those, buildLoadData returns a thumbnail fetcher keyed by the URI when the
 * requested size is a thumbnail size and the default frame is wanted, and null otherwise. Factory
 * builds a new loader on each build call, using the context it was given.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.mediastore.MediaStoreUtil;
import com.bumptech.glide.load.data.mediastore.ThumbFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

/**
 * {@link ModelLoader} for {@link android.net.Uri}s pointing to the media store.
 */
public class MediaStoreVideoThumbLoader implements ModelLoader<Uri, InputStream> {
  /**
   * Used only to build the thumbnail fetcher in buildLoadData.
   */
  private final Context context;

  /**
   * Only the application context is kept, so the loader never holds on to an activity passed in.
   */
  MediaStoreVideoThumbLoader(Context context) {
    // Context can be an activity, because this loader is only used in a single request.
    this.context = context.getApplicationContext();
  }

  @Override
  public LoadData<InputStream> buildLoadData(
      Uri uri, int width, int height, Options options) {
    // Only thumbnail sizes of the default frame are loaded from the media store.
    if (MediaStoreUtil.isThumbnailSize(width, height)&& isRequestingDefaultFrame(options)) {
      // A thumbnail fetcher is used only when the size check and the frame check above both pass.
      return new LoadData<>(new ObjectKey(uri), ThumbFetcher.buildVideoFetcher(context, uri));
    }
    // Null means this loader offers no load data for this request.
    return null;
  }

  // A target frame of -1 selects the default frame.
  private boolean isRequestingDefaultFrame(Options options) {
    // A missing TARGET_FRAME gives null. That counts as a specific frame being required, and the
    // null check also guards the unboxing.
    Long specifiedFrame = options.get(VideoDecoder.TARGET_FRAME);
    return specifiedFrame != null && specifiedFrame == VideoDecoder.DEFAULT_FRAME;
  }

  @Override
  public boolean handles(Uri model) {
    // Only media store video URIs are accepted.
    return MediaStoreUtil.isMediaStoreVideoUri(model);
  }

  /**
   * Factory for loading {@link InputStream}s from Uris pointing to media store URIs.
   */
  public static class Factory implements ModelLoaderFactory<Uri, InputStream> {
    /**
     * Kept as given; each loader it builds reduces it to the application context.
     */
    private final Context context;

    public Factory(Context context) {
      this.context = context;
    }

    @Override
    public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
      // Each call returns a new loader, and the factory holds nothing to release, so teardown does
      // nothing.
      return new MediaStoreVideoThumbLoader(context);
    }

    @Override
    public void teardown() {}
  }
}
