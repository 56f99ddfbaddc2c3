/*
 * Records the slideshow held by SceneRenderer into an MP4 on a worker thread. If a music file
 * exists, it records to a cache file first, then has ffmpeg mux that file with the music into the
 * output file. The static start, isSaving and getRunningPath calls talk to the running service
 * only through three volatile fields. The saving flag is set by start and cleared by finishSave,
 * which is the one exit for every outcome. Progress and the finished path go out as VideoEvents on
 * the default EventBus.
 */
package com.fenlevan.videomaker.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.FFmpegRunner;
import unnamed.FfmpegProgressListener;
import unnamed.PickerConstants;
import unnamed.SceneRenderer;
import unnamed.StorageDirs;
import unnamed.VideoEvent;
import unnamed.VideoRecorder;

/**
 * Records the slideshow that SceneRenderer holds into the output folder, off the main thread, then
 * adds the music with ffmpeg when there is one. It posts VideoEvents: progress while recording and
 * while adding the sound, then the finished file's path, or null on failure.
 */
public class VideoMakerService extends Service {
    /**
     * Used only to turn the frame count into the duration ffmpeg reports progress against, so 90
     * frames give 3000 ms.
     */
    private static final int FRAME_RATE = 30;

    /**
     * The static fields are written by the main thread and the worker thread and read from any
     * caller, hence volatile.
     */
    private static volatile VideoMakerService instance;
    private static volatile boolean saving;
    private static volatile String completedPath;

    /**
     * A call while a job runs is ignored. path is the music to add (none when empty).
     */
    public static void start(Context context, String path, int size) {
        // The check and set are two steps, so this guard relies on start being called from one
        // thread.
        if (saving) {
            return;
        }
        saving = true;
        // This clears the previous job's path so getRunningPath cannot return it while this job
        // runs.
        completedPath = null;
        context.startService(new Intent(context, VideoMakerService.class)
                .putExtra("KEY_FILE_PATH", path).putExtra("KEY_INDEX", size));
    }

    public static boolean isRunning() {
        return instance != null;
    }

    public static boolean isSaving() {
        return saving;
    }

    /**
     * The saved file, only once it is complete. A finished file that no screen received is kept
     * until it is asked for here; the service then ends.
     */
    public static String getRunningPath() {
        // Both fields are read once into locals, so a concurrent onDestroy cannot null instance
        // between the check and stopSelf.
        VideoMakerService service = instance;
        String path = completedPath;
        if (service != null && path != null) {
            service.stopSelf();
        }
        return path;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gets no music and size 720. With START_NOT_STICKY the system does not
        // recreate the service after it is killed.
        final String musicPath = intent != null ? intent.getStringExtra("KEY_FILE_PATH") : null;
        final int size = intent != null ? intent.getIntExtra("KEY_INDEX", 720) : 720;
        new Thread(new Runnable() {
            @Override
            public void run() {
                save(musicPath, size);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void save(String musicPath, int size) {
        final String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        final File output = new File(StorageDirs.getOutputDir(this, PickerConstants.OUTPUT_DIR),
                "Video_" + stamp + ".mp4");
        // A path naming a missing file is treated like no music, and the recording then goes
        // straight to the output file.
        final boolean withMusic = !TextUtils.isEmpty(musicPath) && new File(musicPath).exists();
        final File video = withMusic ? new File(getCacheDir(), "slideshow.mp4") : output;
        // Each frame index from 0 to total-1 is drawn once, so total is the frame count.
        final int total = SceneRenderer.getInstance().getTotalWidth();
        try {
            VideoRecorder recorder = new VideoRecorder(video, size, size);
            recorder.start();
            int posted = -1;
            for (int frame = 0; frame < total; frame++) {
                recorder.drawFrame(frame);
                // Integer percent, posted only when it changes. With total 250, frames 0 and 1
                // give 0 and frame 2 gives 1, so at most 101 events are posted.
                int progress = (frame + 1) * 100 / total;
                if (progress != posted) {
                    posted = progress;
                    EventBus.getDefault().post(VideoEvent.progress(progress, false));
                }
            }
            recorder.stopRecording();
        } catch (Throwable e) {
            video.delete();
            finishSave(null);
            return;
        }
        if (withMusic) {
            addMusic(video, musicPath, output, total * 1000L / FRAME_RATE);
        } else {
            finishSave(output);
        }
    }

    private void addMusic(final File video, String musicPath, final File output, long durationMs) {
        try {
            String[] command = FFmpegActivity.buildMuxCommand(video.getPath(), musicPath, true,
                    output.getPath());
            FFmpegRunner.getInstance(this).execute(null, command,
                    new FfmpegProgressListener(durationMs) {
                        private boolean failed;
                        private int posted = -1;

                        @Override
                        public void onProgressChanged(float progressPercent, long positionMs) {
                            if ((int) progressPercent != posted) {
                                posted = (int) progressPercent;
                                EventBus.getDefault().post(VideoEvent.progress(posted, true));
                            }
                        }

                        @Override
                        public void onError(String message) {
                            failed = true;
                        }

                        @Override
                        public void onEnd() {
                            video.delete();
                            if (failed) {
                                output.delete();
                            }
                            finishSave(failed ? null : output);
                        }
                    });
        } catch (Throwable e) {
            video.delete();
            finishSave(null);
        }
    }

    /**
     * A file that a screen receives ends the service at once; otherwise it waits for
     * getRunningPath.
     */
    private void finishSave(File output) {
        // An existing but empty file also counts as a failure and reports null.
        boolean saved = output != null && output.length() > 0;
        completedPath = saved ? output.getPath() : null;
        // Subscribers are checked before posting, so "received" means a screen was listening when
        // the path went out.
        boolean received = EventBus.getDefault().hasSubscriberForEvent(VideoEvent.class);
        EventBus.getDefault().post(VideoEvent.finished(completedPath));
        if (!saved || received) {
            stopSelf();
        }
        // This is cleared last, so a new start cannot begin before completedPath and the event are
        // in place.
        saving = false;
    }
}
