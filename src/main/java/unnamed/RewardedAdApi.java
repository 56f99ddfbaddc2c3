/*
 * Declares the calls for loading, showing, checking and destroying a rewarded ad, plus lifecycle
 * hooks an activity forwards, including Bundle state to save and restore.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Loads and shows one rewarded ad; see RewardedAdManager.
 */
public interface RewardedAdApi {
    void load(Context context, RewardedLoadListener callback);

    void show(Activity activity, RewardedShowListener callback);

    boolean isReady();

    void destroy();

    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onSaveInstanceState(Bundle outState);
}
