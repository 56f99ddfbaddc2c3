/*
 * Each getter builds its options on the first call and then returns the same instance until
 * clearCache. The call after that builds a new instance. All three methods lock on the class.
 */
package unnamed;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide request options shared by the screens, built once; clearCache drops them.
 */
public final class GlideOptions {
    private static RequestOptions defaultOptions;
    private static RequestOptions thumbnailOptions;

    private GlideOptions() {
    }

    public static synchronized RequestOptions defaultOptions() {
        if (defaultOptions == null) {
            defaultOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        return defaultOptions;
    }

    public static synchronized RequestOptions thumbnailOptions() {
        if (thumbnailOptions == null) {
            // Thumbnails are resized to 256 and center-cropped. Neither option set writes to the
            // disk cache.
            thumbnailOptions = new RequestOptions().override(256).centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        return thumbnailOptions;
    }

    public static synchronized void clearCache() {
        defaultOptions = null;
        thumbnailOptions = null;
    }
}
