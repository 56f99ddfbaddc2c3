/*
 * Plays a finished video file and offers ways to share it, either to one chosen app package or
 * through the system chooser. onCreate reads the file path from the launching intent and finishes
 * at once if the path is empty or the file is missing. Otherwise it wires the player, share
 * buttons, a native ad and, on some openings, a rating prompt. Playback starts only after a posted
 * layout pass sizes the player. onScaleChange, onBackPressed and the pause/save/restore callbacks
 * share the fullscreen flag and the saved seek position.
 */
package com.fenlevan.videomaker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.appsupport.madnetwork.widget.FrameAdLayout;

import com.fenlevan.videomaker.R;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.Task;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import java.io.File;
import java.util.Random;

import unnamed.AdViewBinder;
import unnamed.ConfigPrefs;
import unnamed.ReviewSupport;
import unnamed.IntentUtils;
import unnamed.ToastHelper;
import unnamed.AppPrefs;

public class ShareActivity extends SuperActivity
        implements View.OnClickListener, UniversalVideoView.VideoViewCallback {

    private File videoFile;
    private UniversalVideoView videoView;
    private View videoLayout;
    /**
     * Set only by onScaleChange; while true, back leaves fullscreen instead of closing the screen.
     */
    private boolean fullscreen;
    private View bottomLayout;
    /**
     * Player height outside fullscreen. It is computed once the container has a width, and
     * onScaleChange reuses it when leaving fullscreen.
     */
    private int videoHeight;
    /**
     * Playback position in milliseconds, carried from onPause through the saved-state bundle back
     * into seekTo.
     */
    private int seekPosition;
    /**
     * When true, both back and the home menu item start the main menu before this screen closes.
     */
    private boolean clearTaskOnExit;
    private final View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };
    private ReviewManager reviewManager;
    /**
     * How many in-app review flows have completed so far, read from preferences. The flow's
     * completion stores this value plus one.
     */
    private int reviewPromptCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String filePath = null;
        Intent intent = getIntent();
        if (intent != null) {
            filePath = intent.getStringExtra("path");
        }

        // Reading the flag on a null intent is avoided by short-circuiting, so clearTaskOnExit
        // defaults to false.
        clearTaskOnExit = intent != null && intent.getBooleanExtra(
                "clear_task", false);

        // These early returns come before setContentView, so videoView and the other views stay
        // null. onDestroy and onPause rely on their null checks for this case.
        if (TextUtils.isEmpty(filePath)) {
            finish();
            return;
        }

        videoFile = new File(filePath);
        if (!videoFile.exists()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_share);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.navigation_text_share);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black_24dp);
        }
        toolbar.setNavigationOnClickListener(navigationClickListener);

        bottomLayout = findViewById(R.id.bottom_layout);
        videoLayout = findViewById(R.id.video_layout);
        videoView = findViewById(R.id.videoView);
        TextView locationText = findViewById(R.id.tv_location);
        try {
            // If formatting the path label fails, the raw path is shown instead.
            final String location = getString(R.string.label_path, filePath);
            locationText.setText(location);
        } catch (Throwable ignore) {
            locationText.setText(filePath);
        }
        UniversalMediaController mediaController = findViewById(R.id.media_controller);
        // The controller's error view reports clicks here; onClick's error_layout case opens the
        // file in an outside player.
        mediaController.setOnErrorViewClick(this);
        videoView.setMediaController(mediaController);
        videoView.setVideoViewCallback(this);
        // Sizing and playback are deferred until the layout is measured (see sizeVideoLayout).
        sizeVideoLayout();

        final View chatZalo = findViewById(R.id.ll_zalo);
        final View chatWechat = findViewById(R.id.ll_wechat);
        final View shareFb = findViewById(R.id.ll_facebook);
        final View shareTwitter = findViewById(R.id.ll_twitter);
        final View shareIg = findViewById(R.id.ll_instagram);
        final View shareMessenger = findViewById(R.id.ll_messenger);
        final View shareViber = findViewById(R.id.ll_viber);
        final View shareWhatsapp = findViewById(R.id.ll_whatsapp);
        final View shareMore = findViewById(R.id.ll_more);
        shareFb.setOnClickListener(this);
        shareTwitter.setOnClickListener(this);
        shareIg.setOnClickListener(this);
        shareMessenger.setOnClickListener(this);
        shareViber.setOnClickListener(this);
        shareWhatsapp.setOnClickListener(this);
        shareMore.setOnClickListener(this);
        chatWechat.setOnClickListener(this);
        chatZalo.setOnClickListener(this);

        // Only one of the two chat buttons is visible. The first package's button shows when that
        // package is installed, and the other button shows otherwise.
        if (IntentUtils.isInstalled(this, "com.zing.zalo")) {
            chatZalo.setVisibility(View.VISIBLE);
            chatWechat.setVisibility(View.GONE);
        } else {
            chatWechat.setVisibility(View.VISIBLE);
            chatZalo.setVisibility(View.GONE);
        }

        final FrameAdLayout adLayout = findViewById(R.id.parent_ad_view);
        // The shimmer either starts or gets its default timeout, depending on shouldShowAds; the
        // ad is bound and loaded in both cases.
        if (shouldShowAds()) {
            adLayout.startShimmer();
        } else {
            adLayout.setDefaultShimmerTimeout();
        }
        AdViewBinder.bind(this, adLayout.getTemplateView(), true);
        loadNativeAd(adLayout.getMonetizeView());

        // Prompt user to rate app
        boolean shouldPrompt = (new Random().nextInt(20) % 5) == 0;
        // nextInt(20) yields 0..19, and only 0, 5, 10 and 15 leave remainder 0 when divided by 5.
        // That is 4 of 20 values, so the prompt runs on about one opening in five.
        if (shouldPrompt) {
            reviewPromptCount = AppPrefs.getInAppReview(this, 0);
            int maxPromptCount = ConfigPrefs.getInt(this, "MAX_INAPP_REVIEW", 3);
            // With the default limit of 3, counts 0, 1 and 2 allow the in-app flow when it is
            // available; from 3 on, or when unavailable, the rating dialog is shown instead.
            boolean shouldPromptInAppReview = reviewPromptCount < maxPromptCount && ReviewSupport.isAvailable(this);
            if (shouldPromptInAppReview) {
                requestInAppReview();
            } else {
                showRateDialog(false);
            }
        }

    }

    private void requestInAppReview() {
        try {
            // Kept in a field because launchReviewFlow must use the same manager that produced the
            // ReviewInfo. Any exception here silently skips the prompt.
            reviewManager = ReviewManagerFactory.create(this);
            reviewManager.requestReviewFlow().addOnCompleteListener(
                    task -> ShareActivity.this.onReviewInfoRequested(task));
        } catch (Throwable ignore) {
        }
    }

    /**
     * The flow is launched only for a successful task. Any error, including a failed
     * result lookup, is swallowed.
     */
    private void onReviewInfoRequested(Task task) {
        try {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = (ReviewInfo) task.getResult();
                launchReviewFlow(reviewInfo);
            }
        } catch (Throwable ignore) {
        }
    }

    private void launchReviewFlow(ReviewInfo reviewInfo) {
        // A null ReviewInfo skips the flow, so the prompt count is not increased.
        if (reviewInfo != null) {
            reviewManager.launchReviewFlow(this, reviewInfo)
                    .addOnCompleteListener(task -> ShareActivity.this.onReviewFlowFinished(task));
        }
    }

    private void onReviewFlowFinished(
            Task task) {
        try {
            // The count rises once the flow completes, whatever the task outcome, because the task
            // is not inspected.
            AppPrefs.setInAppReview(this, reviewPromptCount + 1);
        } catch (Throwable ignore) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback when the screen goes away; the null check covers the early-finish path in
        // onCreate.
        try {
            if (videoView != null) {
                videoView.stopPlayback();
            }
        } catch (Exception ignore) { }
    }

    @Override
    public void onBackPressed() {
        // The first back press in fullscreen only asks the view to leave fullscreen; the next one
        // closes the screen.
        if (this.fullscreen && videoView != null) {
            videoView.setFullscreen(false);
        } else {
            if (clearTaskOnExit) {
                // Starts the main menu before super finishes this screen, so it is the screen the
                // user lands on.
                Intent restartIntent = new Intent(this,
                        MainMenuActivity.class);
                startActivity(restartIntent);
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is recorded only while the video plays; otherwise the value from an
        // earlier pause is kept.
        if (videoView != null && videoView.isPlaying()) {
            seekPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the value from the latest playing pause. If the video never played, this is 0.
        outState.putInt("SEEK_POSITION_KEY", seekPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        seekPosition = savedInstanceState.getInt("SEEK_POSITION_KEY");
        // Seeks to the saved position once the state is restored after recreation.
        videoView.seekTo(seekPosition);
    }

    @Override
    public void onPause(MediaPlayer mp) {

    }

    @Override
    public void onStart(MediaPlayer mp) {

    }

    @Override
    public void onBufferingStart(MediaPlayer mp) {

    }

    @Override
    public void onScaleChange(boolean isFullscreen) {
        // Records the mode for onBackPressed, then lets the player fill the screen or returns it
        // to its computed height, hiding or showing the share panel and action bar to match.
        this.fullscreen = isFullscreen;

        if (isFullscreen) {
            ViewGroup.LayoutParams layoutParams = videoLayout
                    .getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoLayout.setLayoutParams(layoutParams);
            bottomLayout.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams layoutParams = videoLayout
                    .getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // videoHeight stays 0 if this runs before the posted sizing task, which would collapse
            // the player.
            layoutParams.height = this.videoHeight;
            videoLayout.setLayoutParams(layoutParams);
            bottomLayout.setVisibility(View.VISIBLE);
        }
        setActionBarVisible(!isFullscreen);
    }

    private void setActionBarVisible(boolean visible) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (visible) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {

    }

    private void sizeVideoLayout() {
        // Posted so the runnable runs after layout, when getWidth returns the measured width
        // instead of 0.
        videoLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    int videoWidth = videoLayout.getWidth();
                    // This is a 4:3 box; for example, a width of 1080 gives (int)(1080 * 3 / 4) =
                    // 810.
                    videoHeight = (int) (videoWidth * 3.0f / 4.0f);
                    ViewGroup.LayoutParams videoLayoutParams = videoLayout
                            .getLayoutParams();
                    videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    videoLayoutParams.height = videoHeight;
                    videoLayout.setLayoutParams(videoLayoutParams);
                    // The video starts only after the container is sized; any failure leaves the
                    // player idle without a message.
                    videoView.setVideoPath(videoFile.getPath());
                    videoView.start();
                    videoView.requestFocus();
                } catch (Exception ignore) { }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);

        // Obtain the Menu Item
        final MenuItem homeItem = menu.findItem(R.id.menu_action_home);
        // Set the OnClick action on it
        homeItem.getActionView().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOptionsItemSelected(homeItem);
                    }
                });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_action_home) {
            // Home mirrors back: it optionally starts the main menu, then finishes with RESULT_OK.
            if (clearTaskOnExit) {
                Intent restartIntent = new Intent(this,
                        MainMenuActivity.class);
                startActivity(restartIntent);
            }
            setResult(Activity.RESULT_OK);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            // Opens the file in any app that views video, granting it read access to the content
            // URI. If no app accepts it, nothing happens.
            case R.id.error_layout:
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(getContentUri(this, videoFile), "video/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                } catch (Exception ignore) {
                }
                break;
            case R.id.ll_facebook:
                shareToFacebook();
                break;
            case R.id.ll_twitter:
                shareToTwitter();
                break;
            case R.id.ll_instagram:
                shareToInstagram();
                break;
            case R.id.ll_messenger:
                shareToMessenger();
                break;
            case R.id.ll_wechat:
                shareToWechat();
                break;
            case R.id.ll_zalo: {
                shareToZalo();
                break;
            }
            case R.id.ll_viber: {
                shareToViber();
                break;
            }
            case R.id.ll_whatsapp: {
                shareToWhatsapp();
                break;
            }
            case R.id.ll_more:
                // A null package makes shareVideo offer every app that accepts the share.
                shareVideo(this, null, videoFile);
                break;
            default:
                break;
        }
    }


    /**
     * Each per-app helper below follows one pattern: share straight to that package if it is
     * installed, otherwise show the not-found toast with a display name.
     */
    private void shareToFacebook() {
        if (IntentUtils.isInstalled(this, "com.facebook.katana")) {
            shareVideo(this, "com.facebook.katana", videoFile);
        } else {
            showAppNotFoundToast("FaceBook");
        }
    }

    private void shareToTwitter() {
        if (IntentUtils.isInstalled(this, "com.twitter.android")) {
            shareVideo(this, "com.twitter.android", videoFile);
        } else {
            showAppNotFoundToast("Twitter");
        }
    }

    private void shareToInstagram() {
        if (IntentUtils.isInstalled(this, "com.instagram.android")) {
            shareVideo(this, "com.instagram.android", videoFile);
        } else {
            showAppNotFoundToast("Instagram");
        }
    }

    private void shareToMessenger() {
        if (IntentUtils.isInstalled(this, "com.facebook.orca")) {
            shareVideo(this, "com.facebook.orca", videoFile);
        } else {
            showAppNotFoundToast("Messenger");
        }
    }

    private void shareToWechat() {
        if (IntentUtils.isInstalled(this, "com.tencent.mm")) {
            shareVideo(this, "com.tencent.mm", videoFile);
        } else {
            showAppNotFoundToast("Wechat");
        }
    }

    private void shareToZalo() {
        if (IntentUtils.isInstalled(this, "com.zing.zalo")) {
            shareVideo(this, "com.zing.zalo", videoFile);
        } else {
            showAppNotFoundToast("Zalo");
        }
    }

    private void shareToViber() {
        if (IntentUtils.isInstalled(this, "com.viber.voip")) {
            shareVideo(this, "com.viber.voip", videoFile);
        } else {
            showAppNotFoundToast("Viber");
        }
    }

    private void shareToWhatsapp() {
        if (IntentUtils.isInstalled(this, "com.whatsapp")) {
            shareVideo(this, "com.whatsapp", videoFile);
        } else {
            showAppNotFoundToast("Whatsapp");
        }
    }

    /**
     * Formats the not-found message with the app's display name; a failure to format or show it is
     * ignored.
     */
    private void showAppNotFoundToast(String name) {
        try {
            final String msg = getString(R.string.toast_app_not_found, name);
            ToastHelper.show(this, msg);
        } catch (Throwable ignore) { }
    }

    /**
     * Other apps get the file through the FileProvider that the manifest declares.
     */
    private static Uri getContentUri(Context context, File file) {
        // The authority string must match the provider entry, or getUriForFile throws.
        return FileProvider.getUriForFile(context, "com.fenlevan.videomaker.provider", file);
    }

    /**
     * Sends the file through a chooser. With an empty or null packageName every matching app is
     * offered; otherwise only that package is. Any failure to start shows a generic error toast
     * instead of throwing.
     */
    public static void shareVideo(Context context, String packageName, File videoFile) {
        try {
            Uri uri = getContentUri(context, videoFile);
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Target apps receive this fixed text alongside the stream.
            intent.putExtra(Intent.EXTRA_TEXT, "Some text you would like to share...");
            // These flags pass URI access to whichever app the chooser starts.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent,
                    context.getString(R.string.label_share_video)));
        } catch (Exception ex) {
            // Covers failures such as getUriForFile rejecting the file or no activity handling the
            // chooser.
            ToastHelper.show(context, R.string.toast_error);
        }
    }

}
