package unnamed;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide options for the transition thumbnails: bundled assets, and server pictures kept on disk.
 */
public class ThumbnailOptions {

    public static RequestOptions assetThumbOptions() {
        return new RequestOptions().centerCrop();
    }

    public static RequestOptions remoteThumbOptions() {
        return new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.DATA);
    }
}
