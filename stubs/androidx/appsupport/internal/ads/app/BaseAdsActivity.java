// Stand-in for the maker's ad library base activity (androidx.appsupport.internal.ads.app): it
// shows no ads. Every "show an ad, then go on" call goes on at once, ad loads report no fill.
// Rewarded ads load and show through unnamed.RewardedAdManager (whose ad SDKs never fill).
// It hands the screens the remote settings (ConfigPrefs), runs onPrepareAds() off the main thread
// and then onConfigReady() on it, keeps the time of the last ad break for the frequency checks,
// and offers links and the Play in-app review.
package androidx.appsupport.internal.ads.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.Arrays;
import java.util.List;

import unnamed.AdCallback;
import unnamed.AdListener;
import unnamed.ConfigPrefs;
import unnamed.ExitCallback;
import unnamed.IntentUtils;
import unnamed.PremiumChecker;
import unnamed.RewardListener;
import unnamed.RewardedAdManager;
import unnamed.RewardedLoadListener;
import unnamed.RewardedShowListener;
import unnamed.Settings;
import unnamed.StringUtils;
import unnamed.ViewContainer;

public class BaseAdsActivity extends AppCompatActivity {
    private static final String PREFS = "ads_frequency";
    private static final String KEY_LAST_AD = "last_ad_time";
    /** Seconds between two ad breaks for isAdDue. */
    private static final int AD_DUE_SECONDS = 60;

    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(new Settings(ConfigPrefs.getAll(this)));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    onPrepareAds();
                } catch (Throwable ignored) {
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && !isDestroyed()) {
                            onConfigReady();
                        }
                    }
                });
            }
        }, "ads-prepare").start();
    }

    /** The remote settings, handed over in onCreate. */
    protected void a(Settings settings) {
    }

    /** Runs off the main thread after onCreate: load what the ads need. */
    protected void onPrepareAds() {
    }

    /** Runs on the main thread once onPrepareAds has returned. */
    protected void onConfigReady() {
    }

    /** Runs when a full-screen ad was dismissed. */
    protected void onAdDismissed() {
    }

    /** Styles a dialog's buttons with the given colour; screens may override. */
    public void a(AlertDialog dialog, int color) {
    }

    protected List<ViewContainer> getAdNetworks() {
        return Arrays.asList(ViewContainer.ADM, ViewContainer.FAN, ViewContainer.DFP,
                ViewContainer.UNITY, ViewContainer.MAD);
    }

    /////////////////////////////// frequency ///////////////////////////////

    private SharedPreferences frequencyPrefs() {
        return getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    protected void markAdBreak() {
        frequencyPrefs().edit().putLong(KEY_LAST_AD, System.currentTimeMillis()).apply();
    }

    /**
     * True once at least intervalSeconds have passed since the last ad break. The stand-in keeps
     * no per-placement counts, so the second value is not used.
     */
    public boolean canShowAd(int intervalSeconds, int placement) {
        if (PremiumChecker.shouldBlockAds(this)) {
            return false;
        }
        long last = frequencyPrefs().getLong(KEY_LAST_AD, 0L);
        return System.currentTimeMillis() - last >= intervalSeconds * 1000L;
    }

    public boolean isAdDue() {
        return canShowAd(AD_DUE_SECONDS, 0);
    }

    /** True when one of the types is among this screen's ad networks. */
    public boolean checkAdTypes(List<ViewContainer> types) {
        if (types == null) {
            return false;
        }
        for (ViewContainer type : types) {
            if (getAdNetworks().contains(type)) {
                return true;
            }
        }
        return false;
    }

    /////////////////////////////// full-screen ads ///////////////////////////////

    /** When show is true this is an ad break; no ad fills it, and the callback goes on at once. */
    public void showAdThen(AdCallback callback, boolean show) {
        if (show) {
            markAdBreak();
        }
        if (callback != null) {
            callback.onAdResult(ViewContainer.NONE);
        }
    }

    public void showExitAd(ExitCallback callback) {
        markAdBreak();
        if (callback != null) {
            callback.onAdResult(ViewContainer.NONE);
        }
    }

    /////////////////////////////// rewarded ads ///////////////////////////////

    public boolean isAdReady() {
        return RewardedAdManager.getInstance(this).isReady();
    }

    /** Milliseconds to wait for a rewarded ad: the AD_TIMEOUT setting, 10000 by default. */
    public long getAdTimeout() {
        return ConfigPrefs.getInt(this, "AD_TIMEOUT", 10000);
    }

    /**
     * Loads a rewarded ad through RewardedAdManager: a loaded ad reaches the callback's
     * onAdClosed, a failed load its onAdRewarded (with the error).
     */
    public void loadRewardedAd(final AdCallback callback) {
        PremiumChecker.setAdLoading(true);
        RewardedAdManager.getInstance(this).load(this, new RewardedLoadListener() {
            @Override
            public void onLoaded(ViewContainer network) {
                PremiumChecker.setAdLoading(false);
                if (callback != null) {
                    callback.onAdClosed(network);
                }
            }

            @Override
            public void onLoadFailed(ViewContainer network, String errorMessage) {
                PremiumChecker.setAdLoading(false);
                if (callback != null) {
                    callback.onAdRewarded(network, errorMessage);
                }
            }
        });
    }

    /**
     * Shows the loaded rewarded ad through RewardedAdManager. A show that fails (no ad ready)
     * reaches the listener's onRewardLoaded with the error, then onRewardClosed.
     */
    public void showAd(final RewardListener listener) {
        RewardedAdManager.getInstance(this).show(this, new RewardedShowListener() {
            @Override
            public void onOpened(ViewContainer network) {
                if (listener != null) {
                    listener.onRewardOpened(network);
                }
            }

            @Override
            public void onClosed(ViewContainer network) {
                if (listener != null) {
                    listener.onRewardClosed(network);
                }
            }

            @Override
            public void onClicked(ViewContainer network) {
            }

            @Override
            public void onShowFailed(ViewContainer network, String errorMessage) {
                if (listener != null) {
                    listener.onRewardLoaded(network, errorMessage);
                }
            }

            @Override
            public void onRewarded(ViewContainer network, String rewardType, String rewardAmount) {
                if (listener != null) {
                    listener.onRewardEarned(network, rewardType, rewardAmount);
                }
            }

            @Override
            public void onCompleted(ViewContainer network) {
                if (listener != null) {
                    listener.onRewardCompleted(network);
                }
            }

            @Override
            public boolean shouldReloadOnClose() {
                return true;
            }
        });
    }

    /////////////////////////////// native ads ///////////////////////////////

    /** No native ad fills the container; it is left as it is. */
    public void loadNativeAd(ViewGroup container) {
    }

    public void loadAd(final ViewGroup container, final String location, final AdListener listener) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdResult(ViewContainer.NONE, container, location);
                }
            });
        }
    }

    /** No ad fills here, so the screen hears that its ads did not load. */
    protected void initAds() {
        onAdsInitialized(false);
    }

    protected void onAdsInitialized(boolean initialized) {
    }

    /////////////////////////////// links and review ///////////////////////////////

    public boolean isAnyEmpty(String[] values) {
        if (values == null) {
            return true;
        }
        for (String value : values) {
            if (StringUtils.isEmpty(value)) {
                return true;
            }
        }
        return false;
    }

    public void openLink(String url) {
        if (!StringUtils.isEmpty(url)) {
            IntentUtils.openUrl(this, url);
        }
    }

    public void a(String url) {
        openLink(url);
    }

    /** The Play in-app review can run only where the Play Store is installed. */
    public boolean l() {
        return IntentUtils.isInstalled(this, "com.android.vending");
    }

    /** Starts the Play in-app review flow. */
    public void n() {
        final ReviewManager manager = ReviewManagerFactory.create(this);
        manager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful() && !isFinishing()) {
                    manager.launchReviewFlow(BaseAdsActivity.this, task.getResult());
                }
            }
        });
    }
}
