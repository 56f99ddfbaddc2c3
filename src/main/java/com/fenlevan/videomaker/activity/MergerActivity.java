package com.fenlevan.videomaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.WeakAlertDialog;

import com.fenlevan.videomaker.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.ActivityStateChecker;
import unnamed.AdCallback;
import unnamed.CommandLine;
import unnamed.DialogManager;
import unnamed.FfmpegCommands;
import unnamed.FfmpegProgressListener;
import unnamed.FileNames;
import unnamed.MediaClip;
import unnamed.MediaStoreHelper;
import unnamed.PickerConstants;
import unnamed.ProcessListenerAdapter;
import unnamed.StorageDirs;
import unnamed.TimeRange;
import unnamed.ToastHelper;
import unnamed.VideoInfo;
import unnamed.ViewContainer;

/**
 * Joins the videos chosen in the picker ("output"), in their order, into one video in the output
 * folder. Each clip is probed first; when only some clips have sound, the silent ones get a silent
 * track, and clips of another size are scaled and padded to the first one's.
 */
public class MergerActivity extends FFmpegActivity implements View.OnClickListener {

    private final List<VideoInfo> videos = new ArrayList<>();
    private View mergeButton;
    private int probed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<String> files = getIntent().getStringArrayListExtra("output");
        if (files == null || files.isEmpty()) {
            ToastHelper.show(this, R.string.toast_codec_not_supported);
            finish();
            return;
        }
        setContentView(R.layout.activity_merger);
        final List<String> names = new ArrayList<>();
        for (String file : files) {
            names.add(FileNames.getFileName(file));
        }
        ((ListView) findViewById(R.id.list_videos)).setAdapter(
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        mergeButton = findViewById(R.id.btn_merge);
        mergeButton.setOnClickListener(this);
        mergeButton.setEnabled(false);

        // The button is enabled once every clip is probed.
        for (String file : files) {
            final VideoInfo info = new VideoInfo();
            info.setPath(file);
            videos.add(info);
            info.load(new VideoInfo.Callback() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (++probed == videos.size()) {
                                mergeButton.setEnabled(true);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_merge) {
            // Clips that could not be probed are left out.
            final List<MediaClip> clips = new ArrayList<>();
            final List<VideoInfo> infos = new ArrayList<>();
            long durationMs = 0;
            for (VideoInfo info : videos) {
                if (info.hasError() || info.getDurationMs() <= 0) {
                    continue;
                }
                clips.add(new MediaClip(info.getPath(), 0, 0, info.getWidth(), info.getHeight(),
                        info.getFrameRate(), info.hasAudio()));
                infos.add(info);
                durationMs += info.getDurationMs();
            }
            mergeButton.setEnabled(false);
            final boolean mixedAudio = clips.size() > 1 && !FfmpegCommands.allSameAudio(clips);
            addSilentTrack(clips, infos, 0, mixedAudio, durationMs);
        }
    }

    /**
     * From clip index on, gives each silent clip a silent track when the clips differ in sound,
     * one ffmpeg job at a time, then joins them.
     */
    private void addSilentTrack(final List<MediaClip> clips, final List<VideoInfo> infos,
                                final int index, final boolean mixedAudio, final long durationMs) {
        if (index == clips.size()) {
            merge(clips, durationMs);
            return;
        }
        if (!mixedAudio || infos.get(index).hasAudio()) {
            addSilentTrack(clips, infos, index + 1, mixedAudio, durationMs);
            return;
        }
        final String path = infos.get(index).getPath();
        final File silent = new File(getCacheDir(), "silent-" + index + "." + FileNames.getExtension(path));
        final CommandLine cmd = FfmpegCommands.buildSilentAudioCommand(path, null, silent.getPath());
        runFfmpeg(cmd.toStringArray(), new ProcessListenerAdapter() {
            @Override
            public void onSuccess(String message) {
                if (ActivityStateChecker.isFinishingOrDestroyed(MergerActivity.this)) {
                    return;
                }
                clips.get(index).setPath(silent.getPath());
                clips.get(index).setHasAudio(true);
                addSilentTrack(clips, infos, index + 1, mixedAudio, durationMs);
            }

            @Override
            public void onError(String message) {
                if (ActivityStateChecker.isFinishingOrDestroyed(MergerActivity.this)) {
                    return;
                }
                ToastHelper.show(MergerActivity.this, R.string.toast_error);
                mergeButton.setEnabled(true);
            }
        });
    }

    private void merge(List<MediaClip> clips, long durationMs) {
        final String date = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        final File dir = StorageDirs.getOutputDir(this, PickerConstants.OUTPUT_DIR);
        final String path = FileNames.newOutputFile(dir, "Video_" + date + ".mp4").getPath();
        final CommandLine cmd;
        // The same file repeated can be joined by copying its streams.
        if (clips.size() > 1 && FfmpegCommands.allSamePath(clips)) {
            final String listPath = new File(getCacheDir(), "merge-concat.txt").getPath();
            FfmpegCommands.writeConcatList(new ArrayList<TimeRange>(clips), listPath);
            cmd = FfmpegCommands.buildConcatDemuxerCommand(listPath, path);
        } else {
            cmd = FfmpegCommands.buildConcatVideoCommand(clips, path);
        }
        if (cmd.isEmpty()) {
            ToastHelper.show(this, "No action");
            mergeButton.setEnabled(true);
            return;
        }
        DialogManager.showDownloadingWithMessage(this, getString(R.string.dialog_message_process_save_video)).show();
        runFfmpeg(cmd.toStringArray(), new FfmpegProgressListener(durationMs) {
            @Override
            public void onProgressChanged(float percent, long positionMs) {
                DialogManager.showDownloading(MergerActivity.this).setProgress((int) percent);
            }

            @Override
            public void onCompleted(long dur) {
                if (ActivityStateChecker.isFinishingOrDestroyed(MergerActivity.this)) {
                    return;
                }
                DialogManager.showDownloading(MergerActivity.this).dismiss();
                MediaStoreHelper.scanFile(MergerActivity.this, path);
                showSavedDialog(path);
            }

            @Override
            public void onError(String message) {
                if (ActivityStateChecker.isFinishingOrDestroyed(MergerActivity.this)) {
                    return;
                }
                DialogManager.showDownloading(MergerActivity.this).dismiss();
                ToastHelper.show(MergerActivity.this, R.string.toast_error);
                mergeButton.setEnabled(true);
            }
        });
    }

    /** OK leads, after an interstitial when one is due, to ShareActivity with the saved video. */
    private void showSavedDialog(final String path) {
        final View view = getLayoutInflater().inflate(R.layout.dialog_video_saved_view, null);
        final WeakAlertDialog dialog = new WeakAlertDialog.Builder(this)
                .setCancelable(false)
                .setView(view)
                .create();
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeakAlertDialog.dismiss(dialog);
                showAdThen(new AdCallback() {
                    @Override
                    public void onAdResult(ViewContainer container) {
                        if (ActivityStateChecker.isFinishingOrDestroyed(MergerActivity.this)) {
                            return;
                        }
                        startActivity(new Intent(MergerActivity.this, ShareActivity.class).putExtra("path", path));
                        finish();
                    }
                }, isAdDue());
            }
        });
        dialog.show();
    }
}
