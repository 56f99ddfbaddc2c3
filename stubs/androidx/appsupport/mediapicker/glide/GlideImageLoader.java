/*
 * Stand-in for the image loading module of the maker's media picker library: the app's Glide
 * module. Its @GlideModule makes Glide's annotation processor generate the app's Glide API
 * (GlideApp, GlideRequests, GlideRequest, GlideOptions) in this package; with() is that API under
 * the name the picker's callers use.
 */
package androidx.appsupport.mediapicker.glide;

import android.content.Context;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class GlideImageLoader extends AppGlideModule {

    public static GlideRequests with(Context context) {
        return GlideApp.with(context);
    }
}
