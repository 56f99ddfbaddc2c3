/*
 * Base activity that sets up analytics, decides whether ads may show, opens promoted apps or
 * links, and runs a rate-and-feedback flow and a promo dialog for subclasses. Analytics is created
 * in onCreate, and each resume reports the concrete subclass name as the current screen. The rate
 * flow ties a star dialog to two outcomes: low ratings lead to a feedback email, and other ratings
 * lead to this app's store page. Settings handling copies a remote value into a static field of
 * FFmpegActivity, so later readers of that field see the updated value.
 */
package com.fenlevan.videomaker.activity;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.WeakAlertDialog;
import androidx.appsupport.internal.ads.app.CleverAdActivity;
import androidx.appsupport.mediapicker.glide.GlideApp;

import com.fenlevan.videomaker.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Date;

import unnamed.AdConsent;
import unnamed.IntentUtils;
import unnamed.PremiumStore;
import unnamed.PromoItem;
import unnamed.Settings;
import unnamed.StringUtils;

public class SuperActivity extends CleverAdActivity {

    /**
     * Set in onCreate; onResume checks for null, so a resume without it is tolerated.
     */
    private FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setAnalyticsCollectionEnabled(true);
    }

    @Override
    protected void onResume() {
        // Any failure while reporting the screen is swallowed, so resume always reaches
        // super.onResume().
        if (analytics != null) {
            try {
                // getClass() gives the runtime subclass, so each subclass is logged under its own
                // class name.
                analytics.setCurrentScreen(this, getClass().getName(), null);
            } catch (Throwable e) {
            }
        }
        super.onResume();
    }

    /**
     * True only when the user is not premium and ad consent has been granted; if either check
     * fails, ads are hidden.
     */
    public boolean shouldShowAds() {
        return !PremiumStore.isPremium(this) && AdConsent.isGranted(this);
    }

    /**
     * Same as openPromo(promo, true), which prefers launching the installed app.
     */
    public void openPromo(PromoItem promo) {
        openPromo(promo, true);
    }

    public void openPromo(PromoItem promo, boolean openApp) {
        if (promo == null || TextUtils.isEmpty(promo.getPackageName())) {
            return;
        }
        if (openApp && IntentUtils.isInstalled(this, promo.getPackageName())) {
            IntentUtils.openApp(this, promo.getPackageName());
        } else if (!TextUtils.isEmpty(promo.getUrl())) {
            if (promo.getUrl().startsWith("market://")) {
                IntentUtils.openMarketPage(this, promo.getPackageName());
            } else {
                IntentUtils.openUrl(this, promo.getUrl());
            }
        }
    }

    /**
     * The overload with an HTML flag exists only from API 24 (N), so older devices use the
     * single-argument form; the annotation marks the newer call as guarded by the version check.
     */
    @TargetApi(Build.VERSION_CODES.N)
    protected Spanned toSpanned(String text) {
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(text);
        }
        return result;
    }

    ////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////  RATE APP  //////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////

    private float rating;

    /**
     * showRateDialog(true) runs only when l() returns false; passing true makes the dialog's exit
     * button also finish this activity.
     */
    public void rateApp() {
        if (l()) {
            n();
        } else {
            showRateDialog(true);
        }
    }

    public void showRateDialog(final boolean exit) {
        // Reset on every showing so stars from an earlier showing don't decide the outcome; with
        // no star picked, OK sees 0 and goes to the store page.
        rating = 0;
        final View view = getLayoutInflater().inflate(R.layout.dialog_layout_rate_view, null);
        final RatingBar ratingBar = view.findViewById(R.id.rating_bar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Only changes made by the user are stored, so programmatic updates of the bar
                // never change the outcome.
                if (fromUser) {
                    SuperActivity.this.rating = rating;
                }
            }
        });

        final WeakAlertDialog dialog = new WeakAlertDialog.Builder(this)
                .setView(view)
                .create();

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_ok: {
                        // Ratings strictly between 0 and 4 (for example 1 to 3.5 stars) open a
                        // feedback email; 0 (nothing chosen) or 4 and above open this app's store
                        // page. The dialog stays open after OK.
                        if (rating > 0 && rating < 4) {
                            sendFeedbackEmail();
                        } else {
                            IntentUtils.openMarketPage(SuperActivity.this, getPackageName());
                        }
                        break;
                    }
                    case R.id.btn_exit: {
                        // Exit dismisses the dialog and finishes the activity too, but only when
                        // showRateDialog was called with exit set to true.
                        WeakAlertDialog.dismiss(dialog);
                        if (exit) {
                            finish();
                        }
                        break;
                    }
                }
            }
        };
        view.findViewById(R.id.btn_exit).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_ok).setOnClickListener(clickListener);
        dialog.show();
    }

    /**
     * Dialog buttons exist only once the dialog is shown, so the negative button is recolored from
     * an on-show listener. setOnShowListener replaces any listener set earlier, and a dialog
     * without a negative button is left unchanged.
     */
    @Override
    public void a(final AlertDialog dialog, final int color) {
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_NEGATIVE);
                if (button != null) {
                    button.setTextColor(color);
                }
            }
        });
    }

    @Override
    protected void a(Settings settings) {
        // The base handling runs first; then the blacklist value is copied into FFmpegActivity's
        // static field, where every later reader of that field sees it.
        super.a(settings);
        // The value currently held in ffmpegBlacklist is the fallback when the settings lack
        // "FFMPEG_BLACKLIST".
        FFmpegActivity.ffmpegBlacklist = settings.getString(
                "FFMPEG_BLACKLIST",
                FFmpegActivity.ffmpegBlacklist
        );
    }

    protected void sendFeedbackEmail() {
        // The subject joins the app name, a fixed version label, the device model, the OS release
        // and the current time, so feedback can be matched to a device.
        String subject = getString(R.string.app_name) + "1.1.2: [" + Build.MODEL + ", " + Build.VERSION.RELEASE + "] "
                + new Date().toString();
        // Makes up to three attempts in order, each only if the previous startActivity threw. The
        // first targets one mail app's compose activity by explicit class name, the second sends a
        // generic ACTION_SEND of type message/rfc822, and the third uses ACTION_SENDTO with a
        // mailto URI carrying the subject in its query. If the last attempt also fails, nothing is
        // shown.
        try {
            Intent sendGmailIntent = new Intent();
            sendGmailIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
            sendGmailIntent.setData(Uri.parse("mailto:feedback@mail.example"));
            sendGmailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            startActivity(sendGmailIntent);
        } catch (Throwable e) {
            try {
                Intent openEmail = new Intent(Intent.ACTION_SEND);
                openEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                openEmail.setDataAndType(Uri.parse("feedback@mail.example"), "message/rfc822");
                openEmail.putExtra(Intent.EXTRA_SUBJECT, subject);
                startActivity(openEmail);
            } catch (Throwable e1) {
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setData(Uri.parse("mailto:feedback@mail.example?subject=" + subject));
                try {
                    startActivity(sendIntent);
                } catch (Throwable e2) {
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////// TEMPLATE ADS  ///////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////

    public void showNativeAdDialog(final PromoItem promo, int layoutId) {
        // promo must be non-null. img_cover, img_close and btn_install are used without null
        // checks, so every layout passed in needs them; ad_image, text_title, promo_body, text_ad
        // and btn_ok are optional.
        final View view = getLayoutInflater().inflate(layoutId, null);
        final ImageView cover = view.findViewById(R.id.img_cover);
        final ImageView adImage = view.findViewById(R.id.ad_image);
        final TextView title = view.findViewById(R.id.text_title);
        final TextView body = view.findViewById(R.id.promo_body);

        // Remove "ad" text label if user has premiumMode enabled
        View adTextView = view.findViewById(R.id.text_ad);
        if (adTextView != null) {
            // The ad label shows for regular users and is hidden for premium users.
            adTextView.setVisibility(PremiumStore.isPremium(this) ? View.GONE : View.VISIBLE);
        }

        if (!StringUtils.isEmpty(promo.getCoverUrl())) {
            // Images load through the application context, so the requests are not bound to this
            // activity's lifecycle.
            GlideApp.with(getApplicationContext())
                    .load(promo.getCoverUrl())
                    .into(cover);
        }

        if (adImage != null && !StringUtils.isEmpty(promo.getAdImageUrl())) {
            GlideApp.with(getApplicationContext())
                    .load(promo.getAdImageUrl())
                    .into(adImage);
        }

        // Title and body are replaced only when the promo has text; otherwise the layout's own
        // text stays.
        if (title != null && !StringUtils.isEmpty(promo.getTitle())) {
            title.setText(StringUtils.normalize(promo.getTitle()));
        }

        if (body != null && !StringUtils.isEmpty(promo.getBody())) {
            body.setText(StringUtils.normalize(promo.getBody()));
        }

        // The dialog is not cancelable, so back presses and outside touches don't close it; the
        // close image is the way out.
        final WeakAlertDialog dialog = new WeakAlertDialog.Builder(this, R.style.ThemeDialogLight)
                .setCancelable(false)
                .setView(view)
                .create();

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only img_close dismisses the dialog. Every other registered view (install, the
                // optional OK, the ad image) passes the promo URL to a(String) without dismissing
                // the dialog here.
                if (v.getId() == R.id.img_close) {
                    WeakAlertDialog.dismiss(dialog);
                } else {
                    SuperActivity.this.a(promo.getUrl());
                }
            }
        };

        view.findViewById(R.id.img_close).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_install).setOnClickListener(clickListener);
        View okButton = view.findViewById(R.id.btn_ok);
        if (okButton != null) {
            okButton.setOnClickListener(clickListener);
        }
        if (adImage != null) {
            adImage.setOnClickListener(clickListener);
        }

        dialog.show();
    }

}
