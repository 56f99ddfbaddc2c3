// Stand-in for the maker's ad library splash base (androidx.appsupport.internal.ads.app): no
// splash ad ever loads, so showSplashAd goes on at once.
package androidx.appsupport.internal.ads.app;

import android.os.Bundle;

import java.util.List;

import unnamed.AdCallback;
import unnamed.ViewContainer;

public class SplashAdActivity extends BaseAdsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPrepare();
    }

    /** Runs in onCreate: prepare the splash ad. */
    protected void onPrepare() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    /** An ad break on one of the networks; none fills, so the callback finishes at once. */
    public void showSplashAd(AdCallback callback, List<ViewContainer> networks) {
        if (checkAdTypes(networks)) {
            markAdBreak();
        }
        if (callback != null) {
            callback.onAdFinished(ViewContainer.NONE);
        }
    }
}
