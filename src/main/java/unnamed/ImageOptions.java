package unnamed;

import com.bumptech.glide.request.RequestOptions;

public class ImageOptions {

    public static RequestOptions defaultOptions() {
        return new RequestOptions().centerCrop();
    }
}
