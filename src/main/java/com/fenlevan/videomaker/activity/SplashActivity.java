/*
 * Entry screen that either goes straight to the main menu or shows a splash layout with an
 * animated progress bar while a splash ad loads. The animation stops early once it reaches 60 and
 * the user is premium or an ad is loaded; otherwise it runs to 100. Either way its end runs
 * proceedRunnable, which shows the splash ad and opens the main menu when the ad finishes. Back
 * presses are ignored throughout.
 */
package com.fenlevan.videomaker.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appsupport.internal.ads.app.SplashAdActivity;

import com.fenlevan.videomaker.R;

import java.util.Arrays;
import java.util.List;

import unnamed.PremiumStore;
import unnamed.PremiumChecker;
import unnamed.AdCallback;
import unnamed.ConfigPrefs;
import unnamed.ActivityStateChecker;
import unnamed.ViewContainer;

public class SplashActivity extends SplashAdActivity {

    private ProgressBar progressBar;
    private boolean premiumUser = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        premiumUser = PremiumStore.isPremium(this);
        // The splash is skipped only when the stored flag or the checker is set, and also either
        // the user is premium or canShowAd(50, 4) is false. In every other case, the layout and
        // animation run.
        boolean shouldShowAds = !((ConfigPrefs.getBoolean(this, "SPLASH_AD", false) ||
                PremiumChecker.isActive(this))
                && (PremiumStore.isPremium(this) || !canShowAd(50, 4)));
        if (shouldShowAds) {
            setContentView(R.layout.activity_splash);
            View adHint = findViewById(R.id.text_hint);
            // Premium users don't see the ad hint.
            adHint.setVisibility(premiumUser ? View.GONE : View.VISIBLE);
            TextView appVersion = findViewById(R.id.app_version);
            appVersion.setText("v1.1.2");
            progressBar = findViewById(R.id.progress_bar);
            startProgressAnimation();
        } else {
            openMainMenu();
        }
    }


    @Override
    protected void onPrepare() {
        super.onPrepare();
    }

    @Override
    public void onBackPressed() {
        // Do nothing!
    }

    @Override
    protected List<ViewContainer> getAdNetworks() {
        return Arrays.asList(ViewContainer.ADM, ViewContainer.FAN, ViewContainer.MAD);
    }

    private void showAdsThenEnter() {
        showSplashAd(new AdCallback() {
            @Override
            public void onAdFinished(ViewContainer viewContainer) {
                openMainMenu();
            }

            @Override
            public void onAdShown(ViewContainer container) {
                // Records under the key read in onCreate that a splash ad has been shown.
                ConfigPrefs.putString(SplashActivity.this, "SPLASH_AD", "true");
            }
        }, Arrays.asList(ViewContainer.FAN, ViewContainer.MAD));
    }

    private void openMainMenu() {
        try {
            // Finishing before starting the next screen keeps the splash out of the back stack;
            // errors are swallowed.
            finish();
            startActivity(new Intent(SplashActivity.this,
                    MainMenuActivity.class));
        } catch (Throwable ignore) {
        }
    }

    private final Runnable proceedRunnable = new Runnable() {
        @Override
        public void run() {
            // The animator can end after the activity is closing, so nothing is launched then.
            if (ActivityStateChecker.isFinishingOrDestroyed(SplashActivity.this)) {
                return;
            }
            try {
                showAdsThenEnter();
            } catch (Throwable t) {
                // If showing the ad throws, the user still reaches the main menu.
                openMainMenu();
            }
        }
    };

    /**
     * Counts from 0 to 100 over 5000 ms; startProgressAnimation adds a 500 ms start delay.
     */
    private final ValueAnimator progressAnimator =
            ValueAnimator.ofInt(0, 100).setDuration(5000L);

    private void startProgressAnimation() {
        progressAnimator.setStartDelay(500);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = 0;
                try {
                    Integer val = (Integer) animation.getAnimatedValue();
                    value = val != null ? val : -1;
                    if (value >= 0) {
                        progressBar.setProgress(value);
                    }
                } catch (Throwable ignore) {
                }

                int willStopAtPercentage = 60;
                // From value 60 on, the animation is cancelled once a premium user or a loaded ad
                // allows it; cancelling also fires onAnimationEnd, so the flow proceeds early.
                if (value >= willStopAtPercentage &&
                        (premiumUser || isAdLoaded())) {
                    animation.cancel();
                }
            }
        });
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                proceedRunnable.run();
            }
        });
        progressAnimator.start();
    }

}
