// Stand-in for Unity Ads (com.unity3d.ads): no placement ever fills. load() moves the placement
// to NO_FILL and reports the failed load on the main thread; no placement is ever ready, so a
// show ends at once with an error.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.util.ArrayList;
import java.util.List;

public final class UnityAds {
    public enum UnityAdsError { SHOW_ERROR }

    public enum FinishState { ERROR, COMPLETED }

    public enum PlacementState { WAITING, NO_FILL, DISABLED }

    private static final List<IUnityAdsExtendedListener> listeners = new ArrayList<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private UnityAds() {
    }

    /**
     * Always true here, while the Unity Ads SDK checks whether the device can run it.
     */
    public static boolean isSupported() {
        return true;
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public static synchronized void addListener(IUnityAdsExtendedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void removeListener(IUnityAdsExtendedListener listener) {
        listeners.remove(listener);
    }

    private static synchronized List<IUnityAdsExtendedListener> listeners() {
        return new ArrayList<>(listeners);
    }

    public static void load(final String placementId, final IUnityAdsLoadListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (IUnityAdsExtendedListener l : listeners()) {
                    l.onUnityAdsPlacementStateChanged(placementId, PlacementState.WAITING, PlacementState.NO_FILL);
                }
                if (listener != null) {
                    listener.onUnityAdsFailedToLoad(placementId);
                }
            }
        });
    }

    public static void show(Activity activity, String placementId) {
        for (IUnityAdsExtendedListener l : listeners()) {
            l.onUnityAdsError(UnityAdsError.SHOW_ERROR, "Placement " + placementId + " is not ready");
            l.onUnityAdsFinish(placementId, FinishState.ERROR);
        }
    }
}
