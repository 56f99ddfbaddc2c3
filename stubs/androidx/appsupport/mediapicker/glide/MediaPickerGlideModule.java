// Stand-in for the maker's media picker Glide module (androidx.appsupport.mediapicker.glide): a
// plain AppGlideModule, from which Glide's annotation processor generates GlideApp in this package.
package androidx.appsupport.mediapicker.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class MediaPickerGlideModule extends AppGlideModule {

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
