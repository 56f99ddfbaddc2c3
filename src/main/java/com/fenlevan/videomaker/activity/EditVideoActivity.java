/*
 * Lets the user trim a picked video, optionally attach a music track, preview the two together,
 * and export the selected range with FFmpeg. onCreate reads the first path from the "output"
 * extra, binds the views and starts ad setup. onAdsInitialized then loads VideoInfo and, on the
 * main thread, builds the player and both timelines. The timeline listeners write the start and
 * end into videoInfo, which buildCommand later reads. Touches on the controller toggle ExoPlayer
 * and the audio preview together, while a PlaybackTicker moves the seek bar and rewinds at the
 * range end; picked music passes through AudioTrimDialog and an FFmpeg job into a cache file
 * before showPreview loads it.
 */
package com.fenlevan.videomaker.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.WeakAlertDialog;
import androidx.appsupport.madnetwork.widget.FrameAdLayout;
import androidx.appsupport.mediapicker.activity.AudioPreviewPlayer;
import androidx.appsupport.mediapicker.activity.MediaPicker;

import com.android.appsupport.mediatimeline.BaseTimeline;
import com.android.appsupport.mediatimeline.TimelineButton;
import com.android.appsupport.mediatimeline.TimelineButtonSeekBar;
import com.android.appsupport.mediatimeline.TimelineSeekBar;
import com.android.appsupport.mediatimeline.TimelineThumbView;
import com.android.appsupport.mediatimeline.TimelineVideoSeekBar;
import com.fenlevan.videomaker.R;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.AdViewBinder;
import unnamed.AdCallback;
import unnamed.ActivityStateChecker;
import unnamed.FileNames;
import unnamed.MediaStoreHelper;
import unnamed.ListUtils;
import unnamed.StorageDirs;
import unnamed.StringUtils;
import unnamed.ToastHelper;
import unnamed.CommandLine;
import unnamed.FfmpegCommands;
import unnamed.TimeRange;
import unnamed.ProcessListenerAdapter;
import unnamed.FfmpegProgressListener;
import unnamed.DialogManager;
import unnamed.AudioTrimDialog;
import unnamed.PickerConstants;
import unnamed.VideoInfo;
import unnamed.ViewContainer;
import unnamed.AdConfig;

public class EditVideoActivity extends FFmpegActivity implements View.OnClickListener,
        View.OnTouchListener, TimelineButtonSeekBar.OnButtonChangedListener,
        TimelineSeekBar.OnTimelineChangedListener {

    private View processButton;
    /**
     * The running PlaybackTicker, or null when none runs; stopTicker stops and clears it, and
     * onTouch creates a new one only after that call.
     */
    private PlaybackTicker ticker;

    // Views
    private PlayerView playerView;

    private View playButton;
    private View addMusicButton;
    private TextView titleText;
    private View closeButton;
    private View progressBar;

    /**
     * Both seek bars show the same range; the listener callbacks copy a change made in one bar
     * into the other bar and into videoInfo.
     */
    TimelineButtonSeekBar buttonSeekBar;
    TimelineVideoSeekBar videoSeekBar;
    TimelineThumbView thumbView;

    ExoPlayer player;
    private AudioTrimDialog trimDialog;

    /**
     * Set by the player listeners in initPlayer. While true, timeline changes skip the player
     * seeks, and a touch shows the unsupported toast instead of playing.
     */
    private boolean playerError;
    /**
     * Holds isOptionChecked() from the trim dialog, recorded when the user confirms it.
     */
    boolean optionChecked;
    /**
     * Wall-clock milliseconds at which the export's FFmpeg run started. showSavedDialog compares
     * it with AdConfig.MIN_PROCESS_TIME_MS, and 0 means it was reset after an ad request.
     */
    private long processStartTime;

    /**
     * Plays the attached music beside the video; it is sought wherever the video player is sought
     * so the two stay in step.
     */
    private final AudioPreviewPlayer audioPlayer = new AudioPreviewPlayer();
    /**
     * Shared state for the screen: path, duration, the selected start and end, and the video size
     * reported by the player.
     */
    final VideoInfo videoInfo = new VideoInfo();

    /**
     * The music file being previewed, or null when none is attached; showPreview sets it and the
     * close button clears it.
     */
    File audioFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent i = getIntent();
        // A missing intent or an empty first path shows the unsupported toast and finishes before
        // any layout is set, so no view fields get assigned.
        if (i == null) {
            ToastHelper.show(this, R.string.toast_codec_not_supported);
            finish();
            return;
        }

        // Only the first entry of the list is used; any further paths are ignored.
        List<String> files = i.getStringArrayListExtra("output");

        String file = null;
        if (files != null && !files.isEmpty()) {
            file = files.get(0);
        }
        if (StringUtils.isEmpty(file)) {
            ToastHelper.show(this, R.string.toast_codec_not_supported);
            finish();
            return;
        }
        videoInfo.setPath(file);

        setContentView(R.layout.activity_edit_video);
        playerView = findViewById(R.id.video_view);

        buttonSeekBar = findViewById(R.id.mtl_button_preview);
        videoSeekBar = findViewById(R.id.video_seek_bar);
        thumbView = findViewById(R.id.time_line_view);

        playButton = findViewById(R.id.exo_play_button);
        closeButton = findViewById(R.id.btn_close);
        progressBar = findViewById(R.id.progress_bar);
        addMusicButton = findViewById(R.id.btn_add_music);
        titleText = findViewById(R.id.text_title);

        closeButton.setOnClickListener(this);
        addMusicButton.setOnClickListener(this);

        processButton = findViewById(R.id.btn_process);
        processButton.setOnClickListener(this);

        // The controller overlay's touches drive play and pause through onTouch.
        findViewById(R.id.exo_controller_view).setOnTouchListener(this);

        // Loading continues in onAdsInitialized, which loads the video once ad setup reports back.
        initAds();
    }

    @Override
    protected void onAdsInitialized(boolean rewardedLoaded) {
        super.onAdsInitialized(rewardedLoaded);

        // The ad slot is set up only when the ads loaded; the video is loaded either way.
        if (rewardedLoaded) {
            final FrameAdLayout parentAdView = findViewById(R.id.parent_ad_view);
            final boolean showAds = shouldShowAds();
            if (showAds) {
                parentAdView.startShimmer();
            } else {
                parentAdView.setDefaultShimmerTimeout();
            }
            AdViewBinder.bind(this, parentAdView.getTemplateView(), true);
            loadNativeAd(parentAdView.getMonetizeView());
        }

        // The callback may run off the main thread; it then re-posts itself with runOnUiThread, so
        // the checks and setupTimeline always run on the main thread.
        videoInfo.load(new VideoInfo.Callback() {
            @Override
            public void run() {
                // Checked on every run, including the re-posted one, so a screen closed in between
                // gets no player.
                if (ActivityStateChecker.isFinishingOrDestroyed(EditVideoActivity.this)) {
                    return;
                }
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    // A load error, an empty path or a duration of 0 or less means the video
                    // cannot be edited, so the picker is closed instead of building the timeline.
                    if (videoInfo.hasError() || StringUtils.isEmpty(videoInfo.getPath()) ||
                            videoInfo.getDurationMs() <= 0) {
                        ToastHelper.show(EditVideoActivity.this, R.string.toast_codec_not_supported);
                        MediaPicker.close(EditVideoActivity.this); // Unsupported codec
                        return;
                    }
                    setupTimeline();
                } else {
                    runOnUiThread(this);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the video, the music and the ticker together keeps them in step when the screen
        // returns; any Throwable is ignored.
        if (player != null) {
            try {
                player.setPlayWhenReady(false);
                audioPlayer.pause();
                stopTicker();
            } catch (Throwable ignore) {
            }
        }
        // trimDialog exists only after music was picked, hence the null check.
        if (trimDialog != null) {
            trimDialog.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // releasePlayer drops the player reference and stops the audio preview before the trim
        // dialog is released and super.onDestroy runs.
        releasePlayer();
        if (trimDialog != null) {
            trimDialog.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ActivityStateChecker.isFinishingOrDestroyed(this)) {
            return;
        }
        // 1001 is the request code used when the add-music picker is started in onClick.
        if (requestCode == 1001) {
            String path = null;
            if (data != null) {
                final List<String> list = data.getStringArrayListExtra("output");
                if (ListUtils.isNotEmpty(list)) {
                    path = list.get(0);
                }
            }
            // A picked file that does not exist is ignored; if trimAudio throws, the file is
            // previewed untrimmed under its own name.
            if (!StringUtils.isEmpty(path)) {
                final File file = new File(path);
                try {
                    if (file.exists()) {
                        trimAudio(file);
                    }
                } catch (Throwable ignore) {
                    showPreview(file, file.getName());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            // Detaching the music restores the video to full volume, which showPreview had muted,
            // and stops the audio preview.
            case R.id.btn_close:
                closeButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                titleText.setVisibility(View.INVISIBLE);
                addMusicButton.setVisibility(View.VISIBLE);
                player.setVolume(1.f);
                audioPlayer.stop();
                audioFile = null;
                break;
            case R.id.btn_add_music:
                // Opens the picker for a single file; its result comes back through
                // onActivityResult with request code 1001.
                new MediaPicker.Builder()
                        .setMaxCount(1)
                        .setOptionActivity(CustomOptionPickerActivity.class)
                        .setPickerActivity(CustomMediaPickerActivity.class)
                        .start(this, 1001);
                break;
            case R.id.btn_process:
                processVideo();
                break;
        }
    }

    /**
     * pos 0 is the start handle and pos 1 the end handle; any other value only moves the playhead.
     * The video is then paused at the handle position with the music sought to match.
     */
    @Override
    public void onButtonChanged(TimelineButtonSeekBar seekBar, TimelineButton timeline, int pos) {
        final long positionMs = timeline.getPositionMs();
        videoSeekBar.setPositionMs(positionMs);
        switch (pos) {
            case 0:
                videoSeekBar.setStartMs(positionMs);
                videoInfo.setStartMs(positionMs);
                break;
            case 1:
                videoSeekBar.setEndMs(positionMs);
                videoInfo.setEndMs(positionMs);
                break;
        }
        // Seeking is skipped when no player exists yet or it reported an error; the ticker is
        // still stopped.
        if (player != null && !playerError) {
            player.seekTo(positionMs);
            player.setPlayWhenReady(false);
            audioPlayer.seekTo(positionMs);
        }
        stopTicker();
    }

    @Override
    public void onTimelineChanged(BaseTimeline timeline, int type, int action) {
        // Types 0 and TYPE_MOVE move the whole range, so both start and end are copied. Other
        // types go to setTimelineBound, which acts only on TYPE_START and TYPE_END.
        switch (type) {
            case 0:
            case TimelineSeekBar.TYPE_MOVE: // move timeline
                setTimelineBound(timeline, TimelineSeekBar.TYPE_START);
                setTimelineBound(timeline, TimelineSeekBar.TYPE_END);
                break;
            default:
                // change timeline start or end
                setTimelineBound(timeline, type);
                break;
        }
        // After an error only the bounds are copied; the players are left untouched.
        if (playerError) {
            return;
        }
        player.seekTo(timeline.getPositionMs());
        audioPlayer.seekTo(timeline.getPositionMs());
        // For ACTION_MOVE the method returns right after the seek, leaving the play state, the
        // audio preview and the ticker as they are.
        if (action == MotionEvent.ACTION_MOVE) {
            return;
        }
        if (player.getPlayWhenReady()) {
            player.setPlayWhenReady(false);
        }
        if (audioPlayer.isPlaying()) {
            audioPlayer.pause();
        }

        stopTicker();
    }

    /**
     * Copies one bound from the timeline into buttonSeekBar and videoInfo: TYPE_START is the start,
     * TYPE_END the end, other types do nothing.
     */
    private void setTimelineBound(BaseTimeline timeline, int type) {
        if (type == TimelineSeekBar.TYPE_START) {
            final long startMs = timeline.getStartMs();
            buttonSeekBar.setStartPositionMs(startMs);
            videoInfo.setStartMs(startMs);
        } else if (type == TimelineSeekBar.TYPE_END) {
            final long endMs = timeline.getEndMs();
            buttonSeekBar.setEndPositionMs(endMs);
            videoInfo.setEndMs(endMs);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN acts, toggling play and pause. false is returned in every case, so the
        // touch is not consumed.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (playerError) {
                    ToastHelper.show(this, R.string.toast_codec_not_supported);
                    break;
                }
                // Touches before setupTimeline has built the player do nothing.
                if (player == null) {
                    return false;
                }
                final boolean startPlaying = !player.getPlayWhenReady();
                // When startPlaying is true and player.getCurrentPosition() is at or past endMs, both
                // players are first set to endMs - 1000; with an 8000 ms end that is 7000 ms.
                if (startPlaying && player.getCurrentPosition() >= videoSeekBar.getEndMs()) {
                    player.seekTo(videoSeekBar.getEndMs() - 1000);
                    audioPlayer.seekTo(videoSeekBar.getEndMs() - 1000);
                }
                player.setPlayWhenReady(startPlaying);
                // stopTicker stops any earlier ticker before a new one may start below,
                // so at most one ticker runs.
                stopTicker();

                if (startPlaying) {
                    audioPlayer.play();
                } else {
                    audioPlayer.pause();
                }

                // Read back after stopTicker, so a ticker is started only when playback was just
                // turned on.
                if (player.getPlayWhenReady()) {
                    ticker = new PlaybackTicker();
                    ticker.setListener(new PlaybackTicker.Listener() {
                        @Override
                        public void onTick() {
                            // At or past the range end the playhead returns to the start and both
                            // players pause there. With a range of 2000 to 8000 ms, a tick at 8010
                            // ms puts both back at 2000 ms, paused.
                            if (player != null) {
                                final long current = player.getCurrentPosition();
                                if (current >= videoSeekBar.getEndMs()) {
                                    videoSeekBar.setPositionMs(videoSeekBar.getStartMs());
                                    player.seekTo(videoSeekBar.getStartMs());
                                    player.setPlayWhenReady(false);
                                    stopTicker();

                                    audioPlayer.pause();
                                    audioPlayer.seekTo(videoSeekBar.getStartMs());
                                } else {
                                    videoSeekBar.setPositionMs(current);
                                }
                            }
                        }
                    });
                    ticker.start();
                }
                break;
        }
        return false;
    }

    /**
     * Runs once the video loaded with a positive duration. initPlayer must come first because the
     * seek below uses the player, and both timelines take the same minimum, total duration and
     * range from videoInfo.
     */
    private void setupTimeline() {
        initPlayer();
        player.seekTo(videoInfo.getStartMs());
        thumbView.setVideoPath(videoInfo.getPath());

        buttonSeekBar.setColorR(R.color.unselected_color, R.color.selected_color);
        buttonSeekBar.setMinDurationMs(videoInfo.getMinDurationMs());
        buttonSeekBar.setMaxDurationMs(videoInfo.getDurationMs());
        buttonSeekBar.setTimeMs(videoInfo.getStartMs(), videoInfo.getEndMs());
        buttonSeekBar.setOnTimelineChanged(this);

        videoSeekBar.setMinRangeDurationMs(videoInfo.getMinDurationMs());
        videoSeekBar.setTotalDurationMs(videoInfo.getDurationMs());
        videoSeekBar.setTimeMs(videoInfo.getStartMs(), videoInfo.getEndMs(), true);
        videoSeekBar.setPositionMs(videoInfo.getStartMs());
        videoSeekBar.setMaxSegmentSize(3);
        videoSeekBar.setOnTimelineChanged(this);
    }

    /**
     * The player is built only on the first call. Every call sets the player on the view, loads
     * the local file again through a file URI, prepares it and leaves it paused.
     */
    private void initPlayer() {
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);
        if (player == null) {
            player = new ExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
            player.addListener(new Player.Listener() {
                // playerError follows the latest state: true only for the idle state and cleared by
                // any other state. The error callback below also sets it.
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    playerError = playbackState == Player.STATE_IDLE;
                }

                @Override
                public void onPlayerError(PlaybackException error) {
                    playerError = true;
                }
            });
            player.addListener(new Player.Listener() {
                @Override
                public void onRenderedFirstFrame() {
                }

                @Override
                public void onVideoSizeChanged(VideoSize videoSize) {
                    // The reported video size is stored in videoInfo each time it changes.
                    videoInfo.setWidth(videoSize.width);
                    videoInfo.setHeight(videoSize.height);
                }
            });
        }
        playerView.setPlayer(player);

        // The data source is built fresh on each call and reads the file from local storage.
        final String userAgent = Util.getUserAgent(this, "exo-player");
        final DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(this, userAgent);
        final ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                .createMediaSource(MediaItem.fromUri(Uri.fromFile(new File(videoInfo.getPath()))));
        player.setMediaSource(mediaSource);
        player.prepare();
        player.setPlayWhenReady(false);
        stopTicker();
    }

    /**
     * Can run again after player is null: the player block is skipped but audio stop and
     * stopTicker still run. A Throwable from the player call is ignored so the reference
     * is always cleared.
     */
    protected void releasePlayer() {
        if (player != null) {
            try {
                player.release();
            } catch (Throwable ignore) {
            }
            player = null;
        }
        audioPlayer.stop();
        stopTicker();
    }

    /**
     * Stops and drops the current ticker, then shows playButton only when player.getPlayWhenReady() is false. All
     * Throwables are ignored.
     */
    protected void stopTicker() {
        try {
            if (ticker != null) {
                ticker.stop();
                ticker = null;
            }
            if (player != null &&
                    playButton != null) {
                playButton.setVisibility(player.getPlayWhenReady() ? View.GONE : View.VISIBLE);
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Uses the input's file name inside the picker output folder. If FileNames.newOutputFile
     * returns null or throws, the fallback is "Video_" plus a yyyyMMdd_HHmmss timestamp and the
     * input's extension.
     */
    protected File getOutputFile(final String input) {
        final String name = FileNames.getFileName(input);
        final File dir = StorageDirs.getOutputDir(this, PickerConstants.OUTPUT_DIR);
        try {
            final File file = FileNames.newOutputFile(dir, name);
            if (file != null) {
                return file;
            }
        } catch (Throwable ignore) {
        }
        final String date = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        final String extension = FileNames.getExtension(name);
        return new File(dir, "Video_" + date + "." + extension);
    }

    /**
     * range stays null when the video seek bar has no selection, so FfmpegCommands.buildTranscodeCommand gets no
     * time range.
     */
    protected CommandLine buildCommand(final String output) {
        TimeRange range = null;
        if (videoSeekBar.hasSelection()) {
            // videoInfo holds the bounds last copied in by the timeline listeners, so they match
            // what the seek bars show.
            range = new TimeRange(videoInfo.getStartMs(), videoInfo.getEndMs());
        }

        return FfmpegCommands.buildTranscodeCommand(videoInfo.getPath(),
                range, videoInfo.isCopyMode(), output);
    }

    /**
     * Serves as the total for the export's progress listener, so the percentage is measured
     * against the selected range rather than the whole video.
     */
    protected long getRangeDurationMs() {
        return videoSeekBar.getRangeDurationMs();
    }

    /**
     * Does nothing before the button is bound; any Throwable from the view is ignored.
     */
    private void setProcessEnabled(boolean enabled) {
        if (processButton != null) {
            try {
                processButton.setEnabled(enabled);
            } catch (Throwable ignore) {
            }
        }
    }

    private void processVideo() {
        final File file = getOutputFile(videoInfo.getPath());
        final String path = file.getPath();
        final CommandLine cmd = buildCommand(path);
        // A null or empty command ends here with a toast, before the button is disabled or the
        // dialog shown.
        if (cmd == null || cmd.isEmpty()) {
            ToastHelper.show(this, "No action");
            return;
        }
        // The button is disabled before the run starts so a second tap cannot start another
        // export; only onError turns it back on.
        setProcessEnabled(false);
        DialogManager.showDownloadingWithMessage(this, getString(R.string.dialog_message_process_save_video)).show();
        runFfmpeg(cmd.toStringArray(), new FfmpegProgressListener(getRangeDurationMs()) {
            @Override
            public void onStart() {
                processStartTime = System.currentTimeMillis();
            }

            @Override
            public void onProgressChanged(final float percent, final long positionMs) {
                // The percent is truncated to an int, so 42.7 becomes 42.
                DialogManager.showDownloading(EditVideoActivity.this).setProgress((int) percent);
            }

            @Override
            public void onCompleted(long dur) {
                if (ActivityStateChecker.isFinishingOrDestroyed(EditVideoActivity.this)) {
                    return;
                }
                // On success the progress dialog closes, the new file is scanned into the media
                // store, and the saved dialog takes over; the process button stays disabled.
                DialogManager.showDownloading(EditVideoActivity.this).dismiss();
                MediaStoreHelper.scanFile(EditVideoActivity.this, path);

                showSavedDialog(path);
            }

            @Override
            public void onError(String message) {
                if (ActivityStateChecker.isFinishingOrDestroyed(EditVideoActivity.this)) {
                    return;
                }
                DialogManager.showDownloading(EditVideoActivity.this).dismiss();
                ToastHelper.show(EditVideoActivity.this, R.string.toast_error);

                setProcessEnabled(true);
            }
        });
    }

    private void trimAudio(final File file) {
        // The dialog receives the video duration so the music range can be measured against it.
        // useOriginal previews the untouched file, and a playback error falls back to it before
        // returning the dialog's own result.
        trimDialog = new AudioTrimDialog(this, file, videoInfo.getDurationMs()) {
            @Override
            public void useOriginal() {
                showPreview(file, file.getName());
            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                useOriginal();
                return super.onError(mp, what, extra);
            }

            @Override
            public void onConfirm() {
                // Every job writes to the same cache file, "a-tmp0." plus the music's extension,
                // so each new job targets that one path.
                optionChecked = isOptionChecked();
                String prefix = "a-tmp0.";
                final String extension = FileNames.getExtension(file.getName());
                final long start = getStartMs();
                final long end = getEndMs();
                final long justRange = end - start;
                final boolean useRepeat = isRepeat();
                final File tmpFile = new File(EditVideoActivity.this.getCacheDir(), prefix + extension);

                // Without repeat, only a trimmed selection is transcoded to the temp file; an
                // untrimmed one is previewed as is.
                if (!useRepeat) {
                    if (isTrimmed()) {
                        // trim file to single file
                        final CommandLine cmd = FfmpegCommands.buildTranscodeCommand(
                                file.getPath(), new TimeRange(start, end), true, tmpFile.getPath());

                        executeJob(cmd, file, tmpFile);
                    } else {
                        useOriginal();
                    }
                } else {
                    // The segment length is the selected range, or the whole music duration when
                    // the range is 0 or less; a length still 0 or less stops with an error toast.
                    long rangeDuration = getDurationMs();
                    if (justRange > 0) rangeDuration = justRange;
                    if (rangeDuration <= 0) {
                        ToastHelper.show(EditVideoActivity.this, R.string.toast_error);
                        return;
                    }
                    // repeats + 1 segments are listed, the last one shortened to the time left
                    // plus 1000 ms. For a 25000 ms video and a 0 to 10000 ms range, repeats is 2,
                    // next runs 10000, 20000, 30000, and the third segment ends at 10000 - 5000 +
                    // 1000 = 6000.
                    final int repeats = (int) (videoInfo.getDurationMs() / rangeDuration);
                    long next = 0;
                    final List<TimeRange> ranges = new ArrayList<>();
                    for (int i = 0; i < repeats + 1; i++) {
                        if ((next += justRange) > videoInfo.getDurationMs()) {
                            ranges.add(new TimeRange(file.getPath(),
                                    start, (end - (next - videoInfo.getDurationMs())) + 1000));
                        } else {
                            ranges.add(new TimeRange(file.getPath(),
                                    start, end));
                        }
                    }
                    // Repeat the audio to cover the video duration

                    final File concatFile = new File(EditVideoActivity.this.getCacheDir(), "a-concat.txt");
                    final String concatPath = concatFile.getPath();
                    FfmpegCommands.writeConcatList(ranges, concatPath);

                    // When the list file was written it drives the concat, cut at the video duration
                    // in whole seconds, rounded up; otherwise the ranges are passed directly.
                    if (concatFile.exists()) {
                        // Example: a 25400 ms video gives a 26 s cut.
                        final CommandLine cmd = FfmpegCommands.buildConcatDemuxerCommand(concatPath,
                                (int) Math.ceil(videoInfo.getDurationMs() / 1000.0), tmpFile.getPath());
                        executeJob(cmd, file, tmpFile);
                    } else {
                        final CommandLine cmd = FfmpegCommands.buildConcatAudioCommand(ranges, tmpFile.getPath());
                        executeJob(cmd, file, tmpFile);
                    }
                }
            }
        };
        trimDialog.show();
    }

    /**
     * The progress bar replaces the add-music button while the job runs. Success previews newOne
     * under the original file's name, failure previews the original, so the UI reaches showPreview
     * either way.
     */
    private void executeJob(CommandLine cmd, File oldOne, File newOne) {
        runFfmpeg(cmd.toStringArray(), new ProcessListenerAdapter() {
            @Override
            public void onStart() {
                try {
                    progressBar.setVisibility(View.VISIBLE);
                    addMusicButton.setVisibility(View.GONE);
                } catch (Throwable ignore) {
                }
            }

            @Override
            public void onSuccess(String logMessage) {
                if (!ActivityStateChecker.isFinishingOrDestroyed(EditVideoActivity.this)) {
                    try {
                        showPreview(newOne, oldOne.getName());
                    } catch (Throwable ignore) {
                    }
                }
            }

            @Override
            public void onError(String logError) {
                if (!ActivityStateChecker.isFinishingOrDestroyed(EditVideoActivity.this)) {
                    try {
                        showPreview(oldOne, oldOne.getName());
                    } catch (Throwable ignore) {
                    }
                }
            }
        });
    }

    /**
     * Switches the UI to the music-attached state and keeps file as audioFile. Once prepared, the
     * audio is sought to the value of player.getCurrentPosition().
     */
    private void showPreview(File file, String title) {
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        addMusicButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        audioFile = file;
        audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (player != null) {
                    // The video is muted once the music is ready so only the music is heard;
                    // closing the music restores volume 1.
                    player.setVolume(0f);
                    audioPlayer.seekTo(player.getCurrentPosition());
                }
            }
        });
        audioPlayer.load(file.getPath(), false, false);
    }

    /**
     * Not cancelable, so OK is the only way on. An interstitial is requested when isAdDue() or
     * when at least AdConfig.MIN_PROCESS_TIME_MS passed since onStart; requesting it resets
     * processStartTime. ShareActivity opens, and this screen finishes, only in onAdResult.
     */
    private void showSavedDialog(final String path) {
        final View view = getLayoutInflater().inflate(R.layout.dialog_video_saved_view, null);
        final WeakAlertDialog dialog = new WeakAlertDialog.Builder(this)
                .setCancelable(false)
                .setView(view)
                .create();
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_ok) {
                    WeakAlertDialog.dismiss(dialog);

                    boolean shouldShowAds = isAdDue();
                    if (!shouldShowAds) {
                        // check time since processing started
                        if (processStartTime > 0 && System.currentTimeMillis() - processStartTime >= AdConfig.MIN_PROCESS_TIME_MS) {
                            shouldShowAds = true;
                        }
                    }
                    // Resetting to 0 makes the elapsed-time test fail until the next export's
                    // onStart sets the time again.
                    if (shouldShowAds) processStartTime = 0;

                    // showAdThen runs whether or not an ad is due; the flag only decides whether
                    // an interstitial is shown before onAdResult.
                    showAdThen(new AdCallback() {
                        @Override
                        public void onAdResult(ViewContainer container) {
                            if (ActivityStateChecker.isFinishingOrDestroyed(EditVideoActivity.this)) {
                                return;
                            }

                            // Video saved
                            startActivity(new Intent(EditVideoActivity.this,
                                    ShareActivity.class).putExtra("path", path));
                            finish();
                        }
                    }, shouldShowAds);
                }
            }
        };

        view.findViewById(R.id.btn_ok).setOnClickListener(clickListener);

        dialog.show();
    }
}
