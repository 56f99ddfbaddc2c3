/*
 * Shows progress while VideoMakerService renders a video, then hands the finished file to
 * ShareActivity. onCreate starts the service according to the launch extras. Progress and
 * completion arrive as VideoEvent messages on EventBus, registered in onStart and unregistered in
 * onStop. A finished file leads to a saved dialog, then an ad, then the share screen; a missing
 * file sends the user to the main menu. Back navigation is blocked while saving, and the home
 * action finishes after an ad.
 */
package com.fenlevan.videomaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.WeakAlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.appsupport.madnetwork.widget.FrameAdLayout;

import com.fenlevan.videomaker.R;
import com.github.lzyzsd.circleprogress.ArcProgress;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActivityStateChecker;
import unnamed.AdViewBinder;
import unnamed.AdCallback;
import unnamed.ToastHelper;
import unnamed.VideoEvent;
import unnamed.ViewContainer;

public class SaveVideoActivity extends FFmpegActivity {
    private boolean fromNotify;
    private boolean clearTask;
    private boolean titleUpdated;
    /**
     * Starts at 0, which equals View.VISIBLE, so the loading view counts as shown until the first
     * positive progress hides it.
     */
    private int loadingVisibility;
    private View loadingView;
    private ArcProgress progressView;
    /**
     * Set by the finished event or in onStart, and read by openShareScreen.
     */
    private String filePath;
    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_video);
        loadingView = findViewById(R.id.av_loading);
        progressView = findViewById(R.id.arc_progress);
        progressView.setText("");

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.dialog_message_process_save_video);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black_24dp);
        }

        toolbar.setNavigationOnClickListener(backClickListener);

        Intent intent = getIntent();
        // A missing intent or missing extras give false flags, a null path and a size of 720.
        clearTask = intent != null && intent.getBooleanExtra("clear_task", false);
        fromNotify = intent != null && intent.getBooleanExtra("from_notify", false);
        boolean fromMenu = intent != null && intent.getBooleanExtra("from_menu", false);
        boolean savingVideo = intent != null && intent.getBooleanExtra("saving_video", false);
        String path = intent != null ? intent.getStringExtra("KEY_FILE_PATH") : null;
        int size = intent != null ? intent.getIntExtra("KEY_INDEX", 720) : 720;
        // Launches from a notification or the menu start the service only when saving_video is
        // set; any other launch always starts it.
        if (fromNotify || fromMenu) {
            if (savingVideo) {
                VideoMakerService.start(this, path, size);
            }
        } else {
            VideoMakerService.start(this, path, size);
        }
        FrameAdLayout adLayout = findViewById(R.id.parent_ad_view);
        if (shouldShowAds()) {
            adLayout.startShimmer();
        } else {
            adLayout.setDefaultShimmerTimeout();
        }
        AdViewBinder.bind(this, adLayout.getTemplateView(), true);
        loadNativeAd(adLayout.getMonetizeView());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so events are received only between onStart and
        // onStop.
        EventBus.getDefault().register(this);
        // A running service with an existing output file goes straight to sharing and the screen
        // finishes; while the save runs, the screen stays and shows its progress.
        if (VideoMakerService.isRunning()) {
            // A path that does not exist on disk keeps the screen open to wait for events.
            String path = VideoMakerService.getRunningPath();
            if (path != null && (new File(path)).exists()) {
                filePath = path;
                openShareScreen();
                finish();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // While the service reports saving, back and the toolbar arrow (which calls this) only
        // show a wait toast.
        if (VideoMakerService.isSaving()) {
            ToastHelper.show(this, getString(R.string.dialog_message_process_save_video)
                    + " " + getString(R.string.dialog_message_wait));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        MenuItem item = menu.findItem(R.id.menu_action_home);
        // Clicks on a custom action view do not reach onOptionsItemSelected by themselves, so they
        // are routed there by hand.
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(item);
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_action_home) {
            goHome();
        }
        return super.onOptionsItemSelected(item);
    }

    private void goHome() {
        showAdThen(new AdCallback() {
            @Override
            public void onAdResult(ViewContainer container) {
                // Only a notification launch opens the main menu before finishing; otherwise
                // finishing returns to whatever screen is below.
                if (fromNotify) {
                    startActivity(new Intent(SaveVideoActivity.this, MainMenuActivity.class));
                }
                finish();
            }
        }, canShowAd(200, 2));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoMessageEvent(VideoEvent event) {
        try {
            // Events can arrive after the activity is finishing, and those are dropped. TYPE_PROGRESS
            // carries progress; TYPE_FINISHED means the save has ended.
            if (event == null || ActivityStateChecker.isFinishingOrDestroyed(this)) {
                return;
            }
            switch (event.getType()) {
                case VideoEvent.TYPE_PROGRESS:
                    // titleUpdated limits the title change to the first progress event that asks
                    // for it, and only once an action bar exists.
                    if (event.shouldUpdateTitle() && !titleUpdated) {
                        ActionBar bar = getSupportActionBar();
                        if (bar != null) {
                            bar.setTitle(R.string.dialog_message_add_sound_to_video);
                            titleUpdated = true;
                        }
                    }
                    int progress = event.getProgress();
                    if (progressView != null) {
                        progressView.setText(progress + "%");
                        progressView.setProgress(progress);
                    }
                    // The int progress is widened for the compare with 0.0f. For example, progress
                    // 1 hides the loading view and records GONE, so later events skip this step.
                    if (progress > 0.0f && loadingVisibility == View.VISIBLE) {
                        loadingView.setVisibility(View.GONE);
                        loadingVisibility = View.GONE;
                    }
                    break;
                case VideoEvent.TYPE_FINISHED:
                    filePath = event.getPath();
                    // Only a path that exists on disk counts as a successful save.
                    if (filePath != null && (new File(filePath)).exists()) {
                        ToastHelper.show(this, filePath);
                        showVideoSavedDialog();
                    } else {
                        // SINGLE_TOP reuses the main menu if it is already on top instead of
                        // stacking another.
                        startActivity(new Intent(this, MainMenuActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        finish();
                    }
                    break;
            }
        } catch (Throwable ignored) {
        }
    }

    private void showVideoSavedDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_video_saved_view, null);
        final WeakAlertDialog dialog = new WeakAlertDialog.Builder(this)
                .setCancelable(false)
                .setView(view)
                .create();
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_ok) {
                    WeakAlertDialog.dismiss(dialog);
                    showAdThen(new AdCallback() {
                        @Override
                        public void onAdResult(ViewContainer container) {
                            // The ad result can arrive after the activity has started finishing,
                            // and in that case the share screen is not opened.
                            if (!ActivityStateChecker.isFinishingOrDestroyed(SaveVideoActivity.this)) {
                                openShareScreen();
                                finish();
                            }
                        }
                    }, true);
                }
            }
        };
        view.findViewById(R.id.btn_ok).setOnClickListener(clickListener);
        dialog.show();
    }

    private void openShareScreen() {
        // Passes on clear_task from the launch intent along with the saved file path, under
        // request code 1005.
        startActivityForResult(new Intent(this, ShareActivity.class)
                .putExtra("path", filePath).putExtra("clear_task", clearTask), 1005);
    }
}
