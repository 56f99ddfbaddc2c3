/*
 * Lets the user unlock premium either by buying it or by watching a rewarded ad, and passes ad
 * events on to one listener supplied by the caller. showPremiumDialog stores that listener and
 * offers three choices: purchase, watch an ad (shown only while today's count is within the daily
 * limit) or close. Watching either shows a ready ad through showRewardedAd or loads one behind a
 * TimeoutDialog. The shared adCallback and the timeoutDialog field decide whether load completion,
 * close or timeout ends the wait. Several paths show a bonus dialog instead, which reports an
 * earned reward without an ad and is capped by the stored rewarded-bonus counter.
 */
package com.fenlevan.videomaker.activity;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.WeakAlertDialog;

import com.android.billingclient.api.SkuDetails;
import com.fenlevan.videomaker.R;

import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ActivityStateChecker;
import unnamed.AdCallback;
import unnamed.AdConfig;
import unnamed.AppPrefs;
import unnamed.DailyTrackStore;
import unnamed.NetworkChecker;
import unnamed.PremiumChecker;
import unnamed.RewardListener;
import unnamed.TimeoutDialog;
import unnamed.ToastHelper;
import unnamed.ViewContainer;

public class RewardedActivity extends InAppBillingActivity {
    @Deprecated
    private final AtomicBoolean requested = new AtomicBoolean();
    private final Random random = new Random();
    /**
     * Holds per-day counts of earned ad rewards; isWithinDailyLimit reads it and the relay in
     * showRewardedAd increments it.
     */
    private final DailyTrackStore adManager = DailyTrackStore.create();
    /**
     * Set by showPremiumDialog and read afresh inside each callback, so a newer call redirects
     * events still pending from an older ad.
     */
    private RewardListener rewardListener;
    /**
     * Non-null only while a load is being waited on; onAdClosed treats its presence as the signal
     * to go on and show the ad.
     */
    private TimeoutDialog timeoutDialog;
    /**
     * Passed to loadRewardedAd, and also called directly from the timeout branch of the wait
     * dialog.
     */
    private final AdCallback adCallback = new AdCallback() {
        @Override
        public void onAdClosed(ViewContainer container) {
            if (!ActivityStateChecker.isFinishingOrDestroyed(RewardedActivity.this)) {
                // Read before dismissTimeoutDialog sets timeoutDialog to null. Reading it afterwards
                // would always give false.
                boolean showCallback = timeoutDialog != null;
                // Code 1 differs from RESULT_OK (-1), so this dismissal does not trigger the
                // timeout branch in onDismissed.
                dismissTimeoutDialog(1);
                if (showCallback) {
                    showRewardedAd();
                }
            }
        }

        @Override
        public void onAdRewarded(ViewContainer container, String type) {
            if (!ActivityStateChecker.isFinishingOrDestroyed(RewardedActivity.this)) {
                // Code 0 also differs from RESULT_OK, so dismissing here does not call back into
                // this method.
                dismissTimeoutDialog(0);
                try {
                    // The stored counter starts at 1 and rises with each bonus, so count <= 3
                    // allows at most three bonuses (counter 1, 2, 3, then 4 stops them).
                    // nextInt(200) yields 0 to 199, and 67 of those values are multiples of 3, so
                    // each try succeeds with odds of 67 in 200.
                    int count = AppPrefs.getRewardedBonus(RewardedActivity.this, 1);
                    boolean isReward = count <= 3 && random.nextInt(200) % 3 == 0;
                    if (isReward) {
                        AppPrefs.setRewardedBonus(RewardedActivity.this, count + 1);
                        showBonusDialog();
                    } else {
                        ToastHelper.show(RewardedActivity.this, R.string.dialog_message_ad_not_ready);
                    }
                } catch (Throwable ignored) {

                }
            }
        }
    };

    // Whether today's rewarded-ad count is still within the daily limit
    private boolean isWithinDailyLimit() {
        // A count equal to AdConfig.DAILY_LIMIT still passes, so the watch-ad button stays visible
        // until the count goes above the limit.
        int count = adManager.getTodayCount(this);
        return count <= AdConfig.DAILY_LIMIT;
    }

    private void showBonusDialog() {
        new WeakAlertDialog.Builder(this)
                .setView(R.layout.dialog_layout_ad_bonus_view)
                .setPositiveButton(R.string.dialog_button_ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface i) {
                        // Reports the bonus as an earned reward of type "bonus" and value "1",
                        // followed by a close, the same order a watched ad produces; the listener
                        // is read at dismiss time and skipped once the activity is finishing.
                        RewardListener callback = rewardListener;
                        if (callback != null && !ActivityStateChecker.isFinishingOrDestroyed(RewardedActivity.this)) {
                            try {
                                callback.onRewardEarned(ViewContainer.DEFAULT, "bonus", "1");
                                callback.onRewardClosed(ViewContainer.DEFAULT);
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                })
                .show();
    }

    /**
     * Wraps rewardListener in a relay so the daily count and bonus chance apply before events
     * reach the caller; every relayed event tolerates a null listener.
     */
    private void showRewardedAd() {
        showAd(new RewardListener() {
            @Override
            public void onRewardLoaded(ViewContainer container, String type) {
                if (!ActivityStateChecker.isFinishingOrDestroyed(RewardedActivity.this)) {
                    // Uses the same capped bonus odds as onAdRewarded but also needs network. On a
                    // bonus the loaded event is not forwarded; the bonus dialog's dismissal
                    // supplies the earned and closed events instead.
                    int count = AppPrefs.getRewardedBonus(RewardedActivity.this, 1);
                    boolean isReward = NetworkChecker.isNetworkAvailable(RewardedActivity.this)
                            && count <= 3 && random.nextInt(200) % 3 == 0;
                    if (isReward) {
                        AppPrefs.setRewardedBonus(RewardedActivity.this, count + 1);
                        showBonusDialog();
                    } else {
                        ToastHelper.show(RewardedActivity.this, R.string.dialog_message_ad_not_ready);
                        RewardListener callback = rewardListener;
                        if (callback != null) {
                            callback.onRewardLoaded(container, type);
                        }
                    }
                }
            }

            @Override
            public void onRewardEarned(ViewContainer container, String type, String value) {
                // Each earned ad reward counts towards today's limit.
                adManager.addTodayCount(RewardedActivity.this);
                RewardListener callback = rewardListener;
                if (callback != null) {
                    callback.onRewardEarned(container, type, value);
                }
            }

            @Override
            public void onRewardClosed(ViewContainer container) {
                RewardListener callback = rewardListener;
                if (callback != null) {
                    callback.onRewardClosed(container);
                }
            }

            @Override
            public void onRewardOpened(ViewContainer container) {
                RewardListener callback = rewardListener;
                if (callback != null) {
                    callback.onRewardOpened(container);
                }
            }

            @Override
            public void onRewardFailed(ViewContainer container) {
                RewardListener callback = rewardListener;
                if (callback != null) {
                    callback.onRewardFailed(container);
                }
            }

            @Override
            public void onRewardCompleted(ViewContainer container) {
                RewardListener callback = rewardListener;
                if (callback != null) {
                    callback.onRewardCompleted(container);
                }
            }
        });
    }

    /**
     * Replaces any earlier listener first, so every later ad or bonus event from this activity
     * goes to callback.
     */
    public void showPremiumDialog(RewardListener callback) {
        rewardListener = callback;
        boolean enabled = isWithinDailyLimit();

        View view = getLayoutInflater().inflate(R.layout.dialog_layout_premium_view, null);
        final View closeView = view.findViewById(R.id.img_close);
        final View premiumView = view.findViewById(R.id.btn_get_premium);
        final View watchAdView = view.findViewById(R.id.btn_watch_ad);
        watchAdView.setVisibility(enabled ? View.VISIBLE : View.GONE);

        SkuDetails originSkuDetails = getOriginSkuDetails();
        SkuDetails skuDetails = getPurchasedSkuDetails();
        // Prices show only when both SKU details exist and both micro amounts are positive. The
        // struck-through original price is added only when discounted, e.g. 4990000 micros against
        // 9990000.
        if (originSkuDetails != null && skuDetails != null) {
            long originPrice = originSkuDetails.getPriceAmountMicros();
            long price = skuDetails.getPriceAmountMicros();
            if (price > 0 && originPrice > 0) {
                TextView priceView = view.findViewById(R.id.text_target_price);
                priceView.setText(skuDetails.getPrice());
                if (price < originPrice) {
                    TextView originPriceView = view.findViewById(R.id.text_origin_price);
                    originPriceView.setPaintFlags(originPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    originPriceView.setText(originSkuDetails.getOriginalPrice());
                }
                view.findViewById(R.id.layout_price_view).setVisibility(View.VISIBLE);
            }
        }

        // Not cancelable, so only its buttons dismiss it; the close image falls to the final else
        // branch.
        final WeakAlertDialog dialog = new WeakAlertDialog.Builder(this)
                .setView(view).setCancelable(false).create();
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.btn_get_premium) {
                    WeakAlertDialog.dismiss(dialog);
                    purchasePremium();
                } else if (view.getId() == R.id.btn_watch_ad) {
                    // A ready ad is shown at once. Otherwise, with network, a load already in
                    // progress gives a not-ready toast and no load in progress starts a timed
                    // load. With no network the dialog stays open and a download-error toast
                    // shows.
                    if (isAdReady()) {
                        WeakAlertDialog.dismiss(dialog);
                        showRewardedAd();
                    } else if (NetworkChecker.isNetworkAvailable(RewardedActivity.this)) {
                        WeakAlertDialog.dismiss(dialog);
                        if (PremiumChecker.isAdLoading(RewardedActivity.this)) {
                            ToastHelper.show(RewardedActivity.this, R.string.dialog_message_ad_not_ready);
                        } else {
                            loadRewardedAdWithTimeout();
                        }
                    } else {
                        ToastHelper.show(RewardedActivity.this, R.string.toast_download_error);
                    }
                } else {
                    WeakAlertDialog.dismiss(dialog);
                }
            }
        };
        closeView.setOnClickListener(clickListener);
        premiumView.setOnClickListener(clickListener);
        watchAdView.setOnClickListener(clickListener);

        dialog.show();
    }

    private void loadRewardedAdWithTimeout() {
        // The load starts before the wait dialog exists; adCallback later ends the wait through
        // dismissTimeoutDialog.
        loadRewardedAd(adCallback);
        timeoutDialog = TimeoutDialog.create();
        timeoutDialog.setCallback(new TimeoutDialog.Callback() {
            @Override
            public void onDismissed(TimeoutDialog dialog) {
                // A result code of -1 means the wait timed out
                if (dialog != null && dialog.resultCode == RESULT_OK
                        && !ActivityStateChecker.isFinishingOrDestroyed(RewardedActivity.this)) {
                    try {
                        adCallback.onAdRewarded(ViewContainer.NONE, "timed out");
                    } catch (Throwable ignored) {
                    }
                }
            }
        });
        // Falls back to 10000 ms when getAdTimeout returns zero or less.
        timeoutDialog.setTimeout(getAdTimeout() > 0 ? getAdTimeout() : 10000);
        timeoutDialog.show(getSupportFragmentManager(), TimeoutDialog.class.getSimpleName());
    }

    /**
     * The result code is written before dismiss so onDismissed can tell this dismissal from a
     * timeout. The field is cleared even if dismissing throws, so onAdClosed will not show an ad
     * for an old wait.
     */
    private void dismissTimeoutDialog(int result) {
        if (timeoutDialog != null) {
            try {
                timeoutDialog.resultCode = result;
                timeoutDialog.dismiss();
            } catch (Throwable ignored) {
            }
            timeoutDialog = null;
        }
    }
}
