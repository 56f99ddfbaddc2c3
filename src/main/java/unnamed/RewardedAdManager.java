/*
 * Loads and shows rewarded video ads from one of four networks: ADM and DFP through the Google
 * Mobile Ads RewardedAd, FAN through the Facebook Audience Network RewardedVideoAd, and UNITY
 * through Unity Ads. load() either reports an ad that is already loaded or starts a cycle:
 * loadNextNetwork tries the network at networkIndex in NetworkOrder, and EventReporter moves on to
 * the next one after each failure until every network has failed once. show() plays the first
 * loaded ad in a fixed ADM, FAN, DFP, UNITY order and sends SDK events through EventReporter to
 * the show listener. All listener calls are posted to one Handler. The load listener is cleared
 * after its final event, and the show listener after onClosed.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class RewardedAdManager implements RewardedAdApi {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile RewardedAdApi instance;
    /**
     * Built once from the application context that getInstance passes in; resolveContext passes
     * any caller context through it.
     */
    private final ContextHolder contextProvider;
    /**
     * Throttles reloads per network and unit ID; the success and failure results of each load feed
     * it.
     */
    private final ReloadThrottle frequencyLimiter = new ReloadThrottle();
    private final NetworkOrder networks = NetworkOrder.getInstance();
    private final RewardCountStore rewardCountStore = RewardCountStore.getInstance();
    /**
     * The no-argument Handler binds to the looper of the thread that first calls getInstance, and
     * every posted load step and listener call runs there.
     */
    private final Handler handler = new Handler();
    /**
     * True from the start of a load cycle until resetRetries; while set, load() does not start a
     * second cycle.
     */
    private final AtomicBoolean loading = new AtomicBoolean();
    /**
     * The ad objects are created on first load of their network and reused until destroy(); the
     * FAN object is also dropped after each close.
     */
    private RewardedAd admRewardedAd;
    private RewardedVideoAd fanRewardedVideo;
    private RewardedAd dfpRewardedAd;
    /**
     * Set by each load() call and cleared after onLoaded or onLoadFailed has been delivered, so
     * each load gets at most one final result.
     */
    private RewardedLoadListener loadCallback;
    private RewardedShowListener showCallback;
    /**
     * Stamped by markShown on load success and on open; isAdExpired measures from it.
     */
    private long lastShownTime;
    /**
     * Position in the NetworkOrder list of the next network to try; loadNextNetwork wraps it to 0
     * when it is out of range.
     */
    private int networkIndex;
    /**
     * Failures counted in the current cycle; compared with the list size in
     * EventReporter.onLoadFailed.
     */
    private int failCount;
    /**
     * Chosen per show from the listener; the close callbacks read it once and clear it, then load
     * the same network again.
     */
    private boolean reloadOnClose;
    /**
     * Load results for the ADM ad go to the dispatcher, which runs the retry and notify logic.
     */
    private final RewardedAdLoadCallback admLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onRewardedAdLoaded() {
            RewardedAdManager.this.dispatcher.onLoaded(ViewContainer.ADM);
        }

        @Override
        public void onRewardedAdFailedToLoad(int errorCode) {
            RewardedAdManager.this.dispatcher.onLoadFailed(ViewContainer.ADM, AdMobRequests.errorMessage(errorCode));
        }
    };
    private final RewardedAdCallback admShowCallback = new RewardedAdCallback() {
        @Override
        public void onRewardedAdOpened() {
            RewardedAdManager.this.dispatcher.onOpened(ViewContainer.ADM);
        }

        @Override
        public void onRewardedAdClosed() {
            RewardedAdManager.this.dispatcher.onClosed(ViewContainer.ADM);
            // Calls loadAdmAd directly, so this reload skips the daily-limit, ID and throttle
            // checks that loadAdm makes; its result still comes back through admLoadCallback.
            if (RewardedAdManager.this.reloadOnClose) {
                RewardedAdManager.this.reloadOnClose = false;
                RewardedAdManager.this.loadAdmAd();
            }

        }

        @Override
        public void onUserEarnedReward(RewardItem item) {
            // The reward amount is passed on as a string, so all four networks report rewards in
            // the same shape.
            RewardedAdManager.this.dispatcher.onRewarded(ViewContainer.ADM, item.getType(), String.valueOf(item.getAmount()));
        }

        @Override
        public void onRewardedAdFailedToShow(int errorCode) {
            // Goes straight to the show listener, so a failed show neither logs nor changes the
            // load-cycle state.
            RewardedAdManager.this.notifyShowError(ViewContainer.ADM, this.describeError(errorCode));
        }

        // Maps the four known show error codes to text and keeps the raw code in every message.
        private String describeError(int errorCode) {
            switch(errorCode) {
                case RewardedAdCallback.ERROR_CODE_INTERNAL_ERROR:
                    return "Internal error, errorCode= " + errorCode;
                case RewardedAdCallback.ERROR_CODE_AD_REUSED:
                    return "Already been shown, errorCode= " + errorCode;
                case RewardedAdCallback.ERROR_CODE_NOT_READY:
                    return "Not ready, errorCode= " + errorCode;
                case RewardedAdCallback.ERROR_CODE_APP_NOT_FOREGROUND:
                    return "App not foreground, errorCode= " + errorCode;
                default:
                    return "Unknown error, errorCode= " + errorCode;
            }
        }
    };
    private final RewardedVideoAdListener fanListener = new RewardedVideoAdListener() {
        @Override
        public void onAdLoaded(Ad ad) {
            RewardedAdManager.this.dispatcher.onLoaded(ViewContainer.FAN);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // The error object may be null, and a fixed text stands in so the failure message is
            // never built from a null.
            String message = adError != null ? adError.getErrorMessage() : "null message";
            RewardedAdManager.this.dispatcher.onLoadFailed(ViewContainer.FAN, message);
        }

        @Override
        public void onAdClicked(Ad ad) {
            RewardedAdManager.this.dispatcher.onClicked(ViewContainer.FAN);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }

        @Override
        public void onRewardedVideoClosed() {
            RewardedAdManager.this.dispatcher.onClosed(ViewContainer.FAN);
            // The FAN ad object is destroyed and nulled after every close, so the next loadFan
            // creates a new one. The reload below goes through the full loadFan checks.
            RewardedAdManager.this.destroyFan();
            if (RewardedAdManager.this.reloadOnClose) {
                RewardedAdManager.this.reloadOnClose = false;
                RewardedAdManager.this.loadFan();
            }

        }

        @Override
        public void onRewardedVideoCompleted() {
            // This listener has no reward details, so fixed "type" and "amount" strings are sent
            // before the completed event.
            RewardedAdManager.this.dispatcher.onRewarded(ViewContainer.FAN, "type", "amount");
            RewardedAdManager.this.dispatcher.onCompleted(ViewContainer.FAN);
        }
    };
    private final RewardedAdLoadCallback dfpLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onRewardedAdLoaded() {
            RewardedAdManager.this.dispatcher.onLoaded(ViewContainer.DFP);
        }

        @Override
        public void onRewardedAdFailedToLoad(int errorCode) {
            RewardedAdManager.this.dispatcher.onLoadFailed(ViewContainer.DFP, AdMobRequests.errorMessage(errorCode));
        }
    };
    private final RewardedAdCallback dfpShowCallback = new RewardedAdCallback() {
        @Override
        public void onRewardedAdOpened() {
            RewardedAdManager.this.dispatcher.onOpened(ViewContainer.DFP);
        }

        @Override
        public void onRewardedAdClosed() {
            RewardedAdManager.this.dispatcher.onClosed(ViewContainer.DFP);
            if (RewardedAdManager.this.reloadOnClose) {
                RewardedAdManager.this.reloadOnClose = false;
                RewardedAdManager.this.loadDfpAd();
            }

        }

        @Override
        public void onUserEarnedReward(RewardItem item) {
            RewardedAdManager.this.dispatcher.onRewarded(ViewContainer.DFP, item.getType(), String.valueOf(item.getAmount()));
        }

        @Override
        public void onRewardedAdFailedToShow(int errorCode) {
            RewardedAdManager.this.notifyShowError(ViewContainer.DFP, this.describeError(errorCode));
        }

        private String describeError(int errorCode) {
            switch(errorCode) {
                case RewardedAdCallback.ERROR_CODE_INTERNAL_ERROR:
                    return "Internal error, errorCode= " + errorCode;
                case RewardedAdCallback.ERROR_CODE_AD_REUSED:
                    return "Already been shown, errorCode= " + errorCode;
                case RewardedAdCallback.ERROR_CODE_NOT_READY:
                    return "Not ready, errorCode= " + errorCode;
                case RewardedAdCallback.ERROR_CODE_APP_NOT_FOREGROUND:
                    return "App not foreground, errorCode= " + errorCode;
                default:
                    return "Unknown error, errorCode= " + errorCode;
            }
        }
    };
    /**
     * Only events for the configured rewarded placement count; other placements are ignored.
     */
    private final IUnityAdsLoadListener unityLoadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            if (StringUtils.equals(placementId, AdConfig.unityRewardedPlacementId)) {
                RewardedAdManager.this.dispatcher.onLoaded(ViewContainer.UNITY);
            }

        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId) {
            if (StringUtils.equals(placementId, AdConfig.unityRewardedPlacementId)) {
                // Removes the extended listener, builds the message from the last error that
                // UnityListener captured, and then clears that error so a later failure does not
                // repeat it.
                UnityAds.removeListener(RewardedAdManager.this.unityListener);
                RewardedAdManager.this.dispatcher.onLoadFailed(ViewContainer.UNITY, "placementId: " + placementId + ", errorMessage: " + RewardedAdManager.this.unityListener.lastError);
                RewardedAdManager.this.unityListener.lastError = null;
            }

        }
    };
    /**
     * Shared by load and show: it is added to UnityAds before each, and removed on load failure or
     * when the ad finishes.
     */
    private UnityListener unityListener = new RewardedAdManager.UnityListener();
    /**
     * Declared after the callbacks that use it; they read it only when an SDK event arrives, which
     * is after construction.
     */
    private final RewardedAdManager.EventReporter dispatcher = new RewardedAdManager.EventReporter();

    private RewardedAdManager(Context ctx) {
        this.contextProvider = new ContextHolder(ObjectUtils.requireNonNull(ctx, "context must not be null"));
        this.networkIndex = 0;
    }

    /**
     * The context is used only on the first call, and later calls return the existing instance
     * whatever context they pass.
     */
    public static RewardedAdApi getInstance(Context ctx) {
        if (instance == null) {
            synchronized(RewardedAdManager.class) {
                if (instance == null) {
                    instance = new RewardedAdManager(ctx.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * Releases the FAN ad and drops the ad objects and listeners. The instance, the loading flag
     * and networkIndex stay as they are, so a later load() starts from that state.
     */
    @Override
    public void destroy() {
        this.destroyFan();
        this.admRewardedAd = null;
        this.fanRewardedVideo = null;
        this.dfpRewardedAd = null;
        this.loadCallback = null;
        this.showCallback = null;
    }

    public Handler getHandler() {
        return this.handler;
    }

    public Context getContext() {
        return this.resolveContext(null);
    }

    private Context resolveContext(Context context) {
        return this.contextProvider.resolve(context);
    }

    /**
     * Checks in the fixed order ADM, FAN, DFP, UNITY and returns the first ready one. An exception
     * from any SDK check yields null.
     */
    private ViewContainer loadedNetwork() {
        ViewContainer network = null;

        try {
            if (this.admRewardedAd != null && this.admRewardedAd.isLoaded()) {
                network = ViewContainer.ADM;
            } else if (this.fanRewardedVideo != null && this.fanRewardedVideo.isAdLoaded() && !this.fanRewardedVideo.isAdInvalidated()) {
                network = ViewContainer.FAN;
            } else if (this.dfpRewardedAd != null && this.dfpRewardedAd.isLoaded()) {
                network = ViewContainer.DFP;
            } else if (UnityAds.isReady(AdConfig.unityRewardedPlacementId)) {
                network = ViewContainer.UNITY;
            }
        } catch (Throwable e) {
        }

        return network;
    }

    private void logLoading(ViewContainer network) {
        this.logLoadState(network, true);
    }

    /**
     * Does nothing unless logging is on, and any error while building the message is swallowed so
     * logging never breaks loading.
     */
    private void logLoadState(ViewContainer network, boolean loading) {
        if (AdLog.isEnabled()) {
            try {
                int total = this.networks.size(true);
                AdLog.d((loading ? "RewardedVideoAd is loading" : "RewardedVideoAd has been loaded") + " [net: " + network.name() + ", current index: " + this.networkIndex + "/" + total + ", list: " + this.networks.describe(true) + "]");
            } catch (Throwable e) {
            }
        }

    }

    private String rateLimitMessage() {
        return "Can't load ad. The number of rewarded in the day exceeded (" + AdConfig.maxRewardedPerDay + ")";
    }

    /**
     * The result keys both the throttle and the reward counts. When the configured ID is empty, or
     * the network is none of the four, the name of DEFAULT is used, so those cases share one key.
     */
    private String getUnitId(ViewContainer network) {
        String unitId = "";
        switch(network) {
            case ADM:
                unitId = AdConfig.admRewardedUnitId;
                break;
            case FAN:
                unitId = AdConfig.fanRewardedPlacementId;
                break;
            case DFP:
                unitId = AdConfig.dfpRewardedUnitId;
                break;
            case UNITY:
                unitId = AdConfig.unityRewardedPlacementId;
        }

        if (TextUtils.isEmpty(unitId)) {
            unitId = ViewContainer.DEFAULT.name();
        }

        return unitId;
    }

    private boolean isWithinLimit(ViewContainer network) {
        return this.frequencyLimiter.isLoadAllowed(network, this.getUnitId(network));
    }

    /**
     * Failures while the device has no network are not recorded, so being offline does not slow
     * later reloads.
     */
    private void recordLoadFailure(ViewContainer network) {
        Context context = this.getContext();
        if (NetworkChecker.isNetworkAvailable(context)) {
            this.frequencyLimiter.recordFailure(network, this.getUnitId(network));
        }

    }

    private void recordLoadSuccess(ViewContainer network) {
        this.frequencyLimiter.recordSuccess(network, this.getUnitId(network));
    }

    /**
     * The new listener replaces any earlier one even while a cycle is running, so only the most
     * recent caller gets the result.
     */
    @Override
    public void load(Context context, RewardedLoadListener callback) {
        this.loadCallback = callback;
        // Blocked requests end any running cycle state and report failure with NONE as the
        // network.
        if (PremiumChecker.shouldBlockAds(this.resolveContext(context))) {
            this.dispatcher.resetRetries();
            this.notifyLoadError(ViewContainer.NONE, "Invalid ad request");
        } else {
            ViewContainer loadedNetwork = this.loadedNetwork();
            // An ad already loaded from any network is reported at once, without a new request.
            if (ViewContainer.isValid(loadedNetwork)) {
                this.logLoadState(loadedNetwork, false);
                this.dispatcher.resetRetries();
                this.notifyLoaded(loadedNetwork);
            } else if (!this.loading.get()) {
                this.loading.set(true);
                this.failCount = 0;
                // Posted, not called directly, so the first network is tried after load() returns
                // and on the handler's thread.
                this.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        RewardedAdManager.this.loadNextNetwork();
                    }
                });
            } else if (AdLog.isEnabled()) {
                AdLog.w("RewardedVideoAd is loading.");
            }

        }
    }

    /**
     * Limits are off when the configured maximum is 0 or less. Otherwise the limit counts as
     * exceeded only when the stored count, read via getClicks, is strictly greater. Example: with
     * a maximum of 5, a count of 5 still loads and a count of 6 fails.
     */
    private boolean isOverDailyLimit(ViewContainer network) {
        int maxPerDay = AdConfig.maxRewardedPerDay;
        boolean overLimit = false;
        int count = 0;
        if (maxPerDay > 0) {
            AdTrackInfo trackInfo = this.rewardCountStore.getTrackInfo(this.getContext(), this.getUnitId(network));
            if (trackInfo != null) {
                count = trackInfo.getClicks();
            }
        }

        if (maxPerDay > 0 && count > maxPerDay) {
            overLimit = true;
        }

        return overLimit;
    }

    /**
     * Advances networkIndex before loading so the next failure tries the following entry. Example:
     * with 3 networks and index 2, the third network loads and the index becomes 3, and the next
     * call wraps it to 0. A null entry falls back to ADM.
     */
    private void loadNextNetwork() {
        if (this.networkIndex < 0 || this.networkIndex >= this.networks.size(true)) {
            this.networkIndex = 0;
        }

        ViewContainer network = this.networks.get(this.networkIndex, true);
        if (network == null) {
            network = ViewContainer.ADM;
        }

        ++this.networkIndex;
        switch(network) {
            case ADM:
                this.loadAdm();
                break;
            case FAN:
                this.loadFan();
                break;
            case DFP:
                this.loadDfp();
                break;
            case UNITY:
                this.loadUnity();
                break;
            // MAD and unknown entries count as failures, so the cycle moves straight on to the
            // next network.
            case MAD:
                this.dispatcher.onLoadFailed(network, "The Ad Network not supported");
                break;
            default:
                this.dispatcher.onLoadFailed(network, network.getLabel() + " is undefined");
        }

    }

    /**
     * Checks run in order: daily limit, unit ID (an invalid ID throws and is caught as a load
     * failure), lazy creation, throttle, then reuse of a loaded ad that is not yet expired, else a
     * new request.
     */
    private void loadAdm() {
        if (this.isOverDailyLimit(ViewContainer.ADM)) {
            this.dispatcher.onLoadFailed(ViewContainer.ADM, this.rateLimitMessage());
        } else {
            try {
                if (!IdValidator.isValid(AdConfig.admRewardedUnitId)) {
                    throw new IllegalArgumentException("UnitID has not been configured or Invalid");
                }

                if (this.admRewardedAd == null) {
                    this.admRewardedAd = new RewardedAd(this.getContext(), AdConfig.admRewardedUnitId);
                }

                if (!this.isWithinLimit(ViewContainer.ADM)) {
                    this.reportTooFrequent(ViewContainer.ADM);
                } else if (this.admRewardedAd.isLoaded() && !this.isAdExpired()) {
                    this.logLoadState(ViewContainer.ADM, false);
                    this.dispatcher.resetRetries();
                    this.notifyLoaded(ViewContainer.ADM);
                } else {
                    this.loadAdmAd();
                }
            } catch (Throwable e) {
                this.dispatcher.onLoadFailed(ViewContainer.ADM, e.getMessage());
            }

        }
    }

    /**
     * The outcome arrives later through admLoadCallback; only a synchronous exception or a missing
     * ad object fails here.
     */
    private void loadAdmAd() {
        if (this.admRewardedAd != null) {
            try {
                this.logLoading(ViewContainer.ADM);
                this.admRewardedAd.loadAd(AdMobRequests.buildRequest(), this.admLoadCallback);
            } catch (Throwable e) {
                this.dispatcher.onLoadFailed(ViewContainer.ADM, e.getMessage());
            }
        } else {
            this.dispatcher.onLoadFailed(ViewContainer.ADM, "RewardedVideo is null");
        }

    }

    /**
     * Same order as loadAdm. A FAN ad also needs reloading when the SDK reports it invalidated.
     */
    private void loadFan() {
        if (this.isOverDailyLimit(ViewContainer.FAN)) {
            this.dispatcher.onLoadFailed(ViewContainer.FAN, this.rateLimitMessage());
        } else {
            try {
                if (!IdValidator.isValid(AdConfig.fanRewardedPlacementId)) {
                    throw new IllegalArgumentException("PlacementID has not been configured or Invalid");
                }

                if (this.fanRewardedVideo == null) {
                    this.fanRewardedVideo = new RewardedVideoAd(this.getContext(), AdConfig.fanRewardedPlacementId);
                }

                // Example: an ad that is loaded and not invalidated but was loaded 55 minutes ago
                // starts false here and is then set to true by the expiry check.
                boolean needToLoad = this.fanRewardedVideo.isAdInvalidated() || !this.fanRewardedVideo.isAdLoaded();
                if (!needToLoad && this.fanRewardedVideo.isAdLoaded() && this.isAdExpired()) {
                    needToLoad = true;
                }

                if (!this.isWithinLimit(ViewContainer.FAN)) {
                    this.reportTooFrequent(ViewContainer.FAN);
                } else if (needToLoad) {
                    this.loadFanAd();
                } else {
                    this.logLoadState(ViewContainer.FAN, false);
                    this.dispatcher.resetRetries();
                    this.notifyLoaded(ViewContainer.FAN);
                }
            } catch (Throwable e) {
                this.dispatcher.onLoadFailed(ViewContainer.FAN, e.getMessage());
            }

        }
    }

    /**
     * Exceptions from the SDK destroy call are ignored, so the field is always nulled.
     */
    private void destroyFan() {
        if (this.fanRewardedVideo != null) {
            try {
                this.fanRewardedVideo.destroy();
            } catch (Throwable e) {
            }

            this.fanRewardedVideo = null;
        }

    }

    private void loadFanAd() {
        if (this.fanRewardedVideo != null) {
            try {
                this.logLoading(ViewContainer.FAN);
                // The listener is attached through the load config, so FAN events reach
                // fanListener.
                this.fanRewardedVideo.loadAd(this.fanRewardedVideo.buildLoadAdConfig().withAdListener(this.fanListener).build());
            } catch (Throwable e) {
                this.dispatcher.onLoadFailed(ViewContainer.FAN, e.getMessage());
            }
        } else {
            this.dispatcher.onLoadFailed(ViewContainer.FAN, "RewardedVideo is null");
        }

    }

    /**
     * Same order as loadAdm, using the DFP unit ID and DfpRequests for the request.
     */
    private void loadDfp() {
        if (this.isOverDailyLimit(ViewContainer.DFP)) {
            this.dispatcher.onLoadFailed(ViewContainer.DFP, this.rateLimitMessage());
        } else {
            try {
                if (!IdValidator.isValid(AdConfig.dfpRewardedUnitId)) {
                    throw new IllegalArgumentException("UnitID has not been configured or Invalid");
                }

                if (this.dfpRewardedAd == null) {
                    this.dfpRewardedAd = new RewardedAd(this.getContext(), AdConfig.dfpRewardedUnitId);
                }

                if (!this.isWithinLimit(ViewContainer.DFP)) {
                    this.reportTooFrequent(ViewContainer.DFP);
                } else if (this.dfpRewardedAd.isLoaded() && !this.isAdExpired()) {
                    this.logLoadState(ViewContainer.DFP, false);
                    this.dispatcher.resetRetries();
                    this.notifyLoaded(ViewContainer.DFP);
                } else {
                    this.loadDfpAd();
                }
            } catch (Throwable e) {
                this.dispatcher.onLoadFailed(ViewContainer.DFP, e.getMessage());
            }

        }
    }

    private void loadDfpAd() {
        if (this.dfpRewardedAd != null) {
            try {
                this.logLoading(ViewContainer.DFP);
                this.dfpRewardedAd.loadAd(DfpRequests.buildRequest(), this.dfpLoadCallback);
            } catch (Throwable e) {
                this.dispatcher.onLoadFailed(ViewContainer.DFP, e.getMessage());
            }
        } else {
            this.dispatcher.onLoadFailed(ViewContainer.DFP, "RewardedVideo is null");
        }

    }

    /**
     * Both the Unity game ID and the placement ID must be valid before the SDK is touched. A
     * placement already ready counts as loaded, with no new request.
     */
    private void loadUnity() {
        if (this.isOverDailyLimit(ViewContainer.UNITY)) {
            this.dispatcher.onLoadFailed(ViewContainer.UNITY, this.rateLimitMessage());
        } else if (!IdValidator.isValid(AdConfig.unityGameId)) {
            this.dispatcher.onLoadFailed(ViewContainer.UNITY, "GameId has not been configured or Invalid");
        } else if (!IdValidator.isValid(AdConfig.unityRewardedPlacementId)) {
            this.dispatcher.onLoadFailed(ViewContainer.UNITY, "PlacementId has not been configured or Invalid");
        } else {
            try {
                if (!UnityAds.isSupported()) {
                    this.dispatcher.onLoadFailed(ViewContainer.UNITY, "UnityAds SDK is not supported or not initialized.");
                } else if (!this.isWithinLimit(ViewContainer.UNITY)) {
                    this.reportTooFrequent(ViewContainer.UNITY);
                } else if (!UnityAds.isReady(AdConfig.unityRewardedPlacementId)) {
                    this.loadUnityAd();
                } else {
                    this.logLoadState(ViewContainer.UNITY, false);
                    this.dispatcher.resetRetries();
                    this.notifyLoaded(ViewContainer.UNITY);
                }
            } catch (Throwable e) {
                this.dispatcher.onLoadFailed(ViewContainer.UNITY, e.getMessage());
            }

        }
    }

    /**
     * The extended listener is added before the load so its error and state callbacks can fill
     * lastError before a load failure reads it. It is removed again if load throws.
     */
    private void loadUnityAd() {
        try {
            this.logLoading(ViewContainer.UNITY);
            UnityAds.addListener(this.unityListener);
            UnityAds.load(AdConfig.unityRewardedPlacementId, this.unityLoadListener);
        } catch (Throwable e) {
            UnityAds.removeListener(this.unityListener);
            this.dispatcher.onLoadFailed(ViewContainer.UNITY, e.getMessage());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * The listener and reloadOnClose are stored first because the SDK callbacks during the show
     * read them. Networks are tried in the same order as loadedNetwork, and only the first ready
     * one is shown.
     */
    @Override
    public void show(Activity activity, RewardedShowListener callback) {
        this.showCallback = callback;
        boolean networkExists = false;
        this.reloadOnClose = callback != null && callback.shouldReloadOnClose();

        try {
            this.resolveContext(activity);
            if (this.admRewardedAd != null && this.admRewardedAd.isLoaded()) {
                try {
                    this.admRewardedAd.show(activity, this.admShowCallback);
                    networkExists = true;
                } catch (Throwable e) {
                    this.notifyShowError(ViewContainer.ADM, e.getMessage());
                    this.notifyClosed(ViewContainer.ADM);
                }
            } else if (this.fanRewardedVideo != null && this.fanRewardedVideo.isAdLoaded() && !this.fanRewardedVideo.isAdInvalidated()) {
                try {
                    // FAN's show returns whether it started, so a false result also counts as
                    // nothing shown and triggers the reload below.
                    networkExists = this.fanRewardedVideo.show();
                } catch (Throwable e) {
                    this.notifyShowError(ViewContainer.FAN, e.getMessage());
                    this.notifyClosed(ViewContainer.FAN);
                }
            } else if (this.dfpRewardedAd != null && this.dfpRewardedAd.isLoaded()) {
                try {
                    this.dfpRewardedAd.show(activity, this.dfpShowCallback);
                    networkExists = true;
                } catch (Throwable e) {
                    this.notifyShowError(ViewContainer.DFP, e.getMessage());
                    this.notifyClosed(ViewContainer.DFP);
                }
            } else if (!UnityAds.isReady(AdConfig.unityRewardedPlacementId)) {
                if (this.showCallback != null) {
                    this.notifyShowError(ViewContainer.NONE, "Ad not found to display");
                    this.notifyClosed(ViewContainer.NONE);
                }
            } else {
                try {
                    // The extended listener delivers this show's events, also when no load added it.
                    UnityAds.addListener(this.unityListener);
                    UnityAds.show(activity, AdConfig.unityRewardedPlacementId);
                    networkExists = true;
                } catch (Throwable e) {
                    this.notifyShowError(ViewContainer.UNITY, e.getMessage());
                    this.notifyClosed(ViewContainer.UNITY);
                }
            }
        } catch (Throwable e) {
            if (this.showCallback != null) {
                this.notifyShowError(ViewContainer.NONE, e.getMessage());
                this.notifyClosed(ViewContainer.NONE);
            }
        }

        // Nothing was shown: start loading again from the first network.
        if (!networkExists && !this.loading.get()) {
            // Marked as a running cycle, so a load() before it starts joins it.
            this.loading.set(true);
            this.failCount = 0;
            this.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Set inside the posted task, so this restart always tries the first network
                    // in the list.
                    RewardedAdManager.this.networkIndex = 0;
                    RewardedAdManager.this.loadNextNetwork();
                }
            });
        }

    }

    /**
     * Uses the same checks as loadedNetwork; any exception from an SDK check makes the result
     * false.
     */
    @Override
    public boolean isReady() {
        boolean result = false;

        try {
            result = this.admRewardedAd != null && this.admRewardedAd.isLoaded() || this.fanRewardedVideo != null && this.fanRewardedVideo.isAdLoaded() && !this.fanRewardedVideo.isAdInvalidated() || this.dfpRewardedAd != null && this.dfpRewardedAd.isLoaded() || UnityAds.isReady(AdConfig.unityRewardedPlacementId);
        } catch (Throwable e) {
        }

        return result;
    }

    // True once 50 minutes have passed since the last load or open.
    public boolean isAdExpired() {
        // A zero lastShownTime, meaning nothing has loaded or opened yet, never counts as expired.
        return this.lastShownTime > 0L && System.currentTimeMillis() - this.lastShownTime >= 3000000L;
    }

    /**
     * Posted, and the listener is checked again when the task runs because it may have been
     * cleared by then. It is cleared only after onClosed returns normally, so later events of this
     * show are dropped until the next show() sets a listener.
     */
    private void notifyClosed(final ViewContainer network) {
        if (this.showCallback != null) {
            this.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (RewardedAdManager.this.showCallback != null) {
                        try {
                            RewardedAdManager.this.showCallback.onClosed(network);
                            RewardedAdManager.this.showCallback = null;
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        }

    }

    /**
     * Unlike notifyClosed, this and the other in-show notifiers keep the listener, because more
     * events of the same show can follow.
     */
    private void notifyAdClicked(final ViewContainer network) {
        if (this.showCallback != null) {
            this.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (RewardedAdManager.this.showCallback != null) {
                        try {
                            RewardedAdManager.this.showCallback.onClicked(network);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        }

    }

    private void notifyAdOpened(final ViewContainer network) {
        if (this.showCallback != null) {
            this.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (RewardedAdManager.this.showCallback != null) {
                        try {
                            RewardedAdManager.this.showCallback.onOpened(network);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        }

    }

    private void notifyShowError(final ViewContainer network, final String errorMessage) {
        if (this.showCallback != null) {
            this.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (RewardedAdManager.this.showCallback != null) {
                        try {
                            RewardedAdManager.this.showCallback.onShowFailed(network, errorMessage);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        }

    }

    private void notifyRewarded(final ViewContainer network, final String rewardType, final String rewardAmount) {
        if (this.showCallback != null) {
            this.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (RewardedAdManager.this.showCallback != null) {
                        try {
                            RewardedAdManager.this.showCallback.onRewarded(network, rewardType, rewardAmount);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        }

    }

    private void notifyRewardedComplete(final ViewContainer network) {
        if (this.showCallback != null) {
            this.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (RewardedAdManager.this.showCallback != null) {
                        try {
                            RewardedAdManager.this.showCallback.onCompleted(network);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        }

    }

    /**
     * Clears the load listener after delivery so each load() gets a single final result; an
     * exception from the listener leaves it set.
     */
    private void notifyLoadError(final ViewContainer network, final String errorMessage) {
        if (this.loadCallback != null) {
            this.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (RewardedAdManager.this.loadCallback != null) {
                        try {
                            RewardedAdManager.this.loadCallback.onLoadFailed(network, errorMessage);
                            RewardedAdManager.this.loadCallback = null;
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        }

    }

    /**
     * Clears the load listener after delivery, as notifyLoadError does.
     */
    private void notifyLoaded(final ViewContainer network) {
        if (this.loadCallback != null) {
            this.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (RewardedAdManager.this.loadCallback != null) {
                        try {
                            RewardedAdManager.this.loadCallback.onLoaded(network);
                            RewardedAdManager.this.loadCallback = null;
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        }

    }

    /**
     * Sent through the dispatcher like any load failure, so the cycle moves on to the next network
     * instead of stopping.
     */
    private void reportTooFrequent(ViewContainer network) {
        this.dispatcher.onLoadFailed(network, "RewardedVideoAd was re-loaded too frequently. Try again it after 5s, 30s or bigger");
    }

    /**
     * Every SDK callback passes through here; it logs the event, updates the cycle state
     * (failCount, loading, lastShownTime, networkIndex) and then posts the listener call.
     */
    private class EventReporter {
        private EventReporter() {
        }

        /**
         * Ends the cycle and stamps lastShownTime before the throttle records the success and the
         * load listener hears about it.
         */
        void onLoaded(ViewContainer network) {
            if (AdLog.isEnabled()) {
                AdLog.d(network.name() + ", RewardedVideo loaded");
            }

            this.markShown();
            RewardedAdManager.this.recordLoadSuccess(network);
            RewardedAdManager.this.notifyLoaded(network);
        }

        /**
         * Example with 3 networks: the first and second failures raise failCount to 1 and 2 and
         * post the next network. The third raises it to 3, which resets the index and counter and
         * reports this last network's error. With 0 or 1 networks the first failure is reported at
         * once.
         */
        void onLoadFailed(ViewContainer network, String errorMessage) {
            if (AdLog.isEnabled()) {
                AdLog.w(network.name() + ", RewardedVideo failed: " + errorMessage);
            }

            RewardedAdManager.this.recordLoadFailure(network);
            int total = RewardedAdManager.this.networks.size(true);
            // Try the next network until every configured one has failed once.
            if (total <= 1 || ++RewardedAdManager.this.failCount >= total) {
                RewardedAdManager.this.networkIndex = 0;
                RewardedAdManager.this.failCount = 0;
                this.resetRetries();
                RewardedAdManager.this.notifyLoadError(network, errorMessage);
            } else {
                RewardedAdManager.this.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        RewardedAdManager.this.loadNextNetwork();
                    }
                });
            }

        }

        /**
         * Closing clears the cycle state, so a load() after a show always starts a new cycle.
         */
        void onClosed(ViewContainer network) {
            if (AdLog.isEnabled()) {
                AdLog.d(network.name() + ", RewardedVideo closed");
            }

            this.resetRetries();
            RewardedAdManager.this.notifyClosed(network);
        }

        void onClicked(ViewContainer network) {
            if (AdLog.isEnabled()) {
                AdLog.d(network.name() + ", RewardedVideo clicked");
            }

            this.resetRetries();
            RewardedAdManager.this.notifyAdClicked(network);
        }

        /**
         * Opening also stamps lastShownTime, so expiry is measured from the later of the last load
         * and the last open.
         */
        void onOpened(ViewContainer network) {
            if (AdLog.isEnabled()) {
                AdLog.d(network.name() + ", RewardedVideo opened");
            }

            this.markShown();
            RewardedAdManager.this.notifyAdOpened(network);
        }

        /**
         * Counts are stored only while a daily maximum is set, per unit ID from getUnitId. When no
         * maximum is set the log shows 0.
         */
        void onRewarded(ViewContainer network, String rewardType, String rewardAmount) {
            int count = 0;
            if (AdConfig.maxRewardedPerDay > 0) {
                String unitId = RewardedAdManager.this.getUnitId(network);
                count = RewardedAdManager.this.rewardCountStore.incrementRewardCount(RewardedAdManager.this.getContext(), unitId);
                RewardedAdManager.this.rewardCountStore.saveRewardCount(RewardedAdManager.this.getContext(), unitId, count);
            }

            if (AdLog.isEnabled()) {
                AdLog.d(network.name() + ", RewardedVideo rewarded. (type: " + rewardType + ", amount: " + rewardAmount + "). " + count + " times rewarded per day");
            }

            RewardedAdManager.this.notifyRewarded(network, rewardType, rewardAmount);
        }

        void onCompleted(ViewContainer network) {
            if (AdLog.isEnabled()) {
                AdLog.d(network.name() + ", RewardedVideo completed");
            }

            RewardedAdManager.this.notifyRewardedComplete(network);
        }

        /**
         * Ends the cycle and records the time used by isAdExpired.
         */
        void markShown() {
            this.resetRetries();
            RewardedAdManager.this.lastShownTime = System.currentTimeMillis();
        }

        /**
         * Leaves networkIndex alone, so a cycle started by load() resumes where the last one
         * stopped. Full failure and the show-time restart set it to 0.
         */
        void resetRetries() {
            RewardedAdManager.this.failCount = 0;
            RewardedAdManager.this.loading.set(false);
        }
    }

    /**
     * Registered with UnityAds around each load and show. It turns start and finish into open,
     * reward and close events, and keeps the latest error text for load-failure messages.
     */
    private class UnityListener implements IUnityAdsExtendedListener {
        private String lastError;

        private UnityListener() {
        }

        @Override
        public void onUnityAdsReady(String placementId) {
        }

        @Override
        public void onUnityAdsClick(String placementId) {
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            // Kept for every placement and read by the load-failure handler, which clears it after
            // use.
            this.lastError = message;
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            if (StringUtils.equals(placementId, AdConfig.unityRewardedPlacementId)) {
                RewardedAdManager.this.dispatcher.onOpened(ViewContainer.UNITY);
            }

        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
            if (StringUtils.equals(placementId, AdConfig.unityRewardedPlacementId)) {
                // Removed on finish so this listener receives no later Unity events until the next
                // load or show adds it again.
                UnityAds.removeListener(RewardedAdManager.this.unityListener);
                // Only a COMPLETED finish pays a reward; any other finish state still sends the
                // close.
                if (result == UnityAds.FinishState.COMPLETED) {
                    RewardedAdManager.this.dispatcher.onRewarded(ViewContainer.UNITY, "type", "amount");
                }

                RewardedAdManager.this.dispatcher.onClosed(ViewContainer.UNITY);
                if (RewardedAdManager.this.reloadOnClose) {
                    RewardedAdManager.this.reloadOnClose = false;
                    // Calls loadUnityAd directly, so this reload skips the daily-limit and
                    // throttle checks in loadUnity.
                    RewardedAdManager.this.loadUnityAd();
                }
            }

        }

        @Override
        public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {
            // NO_FILL and DISABLED become the error text that a following load failure reports.
            if (StringUtils.equals(placementId, AdConfig.unityRewardedPlacementId)) {
                if (newState == UnityAds.PlacementState.NO_FILL) {
                    this.lastError = "No fill";
                } else if (newState == UnityAds.PlacementState.DISABLED) {
                    this.lastError = "Placement is disabled";
                }
            }

        }
    }
}
