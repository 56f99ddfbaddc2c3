/*
 * Lets the user choose background music from a local list or an online list, then optionally cuts
 * it or converts it to MP3 with ffmpeg, and returns the chosen path as a one-element "output"
 * string list in the activity result. onCreate reads the requested duration and starts loading
 * ffmpeg, and the load callbacks set ffmpegReady. That flag decides in onMusicSelected whether an
 * AudioTrimmer runs first or the path is returned at once. When trimming ends,
 * processSelectedAudio decides whether a cut or a transcode is needed, and trimAudioFile runs it
 * into outputFile. The successful and fallback paths end in returnAudioPath, which sets the result
 * and finishes.
 */
package com.fenlevan.videomaker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appsupport.mediapicker.activity.AudioPickerActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.appsupport.ffmpeg.exceptions.FFmpegNotSupportedException;
import com.fenlevan.videomaker.R;

import java.io.File;
import java.util.ArrayList;

import unnamed.ActivityStateChecker;
import unnamed.AdCompletionListener;
import unnamed.AudioTrimmer;
import unnamed.BaseLocalMusicFragment;
import unnamed.BaseMusicFragment;
import unnamed.BasePagerAdapter;
import unnamed.DialogManager;
import unnamed.FfmpegProgressListener;
import unnamed.FFmpegRunner;
import unnamed.FileUtils;
import unnamed.JsonLoader;
import unnamed.MusicFragment;
import unnamed.MusicItem;
import unnamed.PickerConstants;
import unnamed.QuitListener;
import unnamed.FFmpegLoadListener;
import unnamed.UrlBuilder;
import unnamed.ViewContainer;

public class BackgroundMusicActivity extends AudioPickerActivity implements MusicFragment.Listener, FFmpegLoadListener {

    /**
     * Destination of the latest cut or transcode, set by trimAudioFile. The ffmpeg callbacks read
     * it: they delete it on error and return it when it is larger than 10 KB.
     */
    private File outputFile;

    /**
     * Length passed to each AudioTrimmer. It is 0 when there is no intent or no "duration_ms"
     * extra.
     */
    private long durationMs;

    /**
     * A new trimmer is created for each selection while ffmpeg is ready; it is paused in onPause
     * and released in onDestroy. A null value makes processSelectedAudio return the path
     * unchanged.
     */
    private AudioTrimmer trimmer;

    private boolean ffmpegReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Negative extras are clamped below, so -500 becomes 0.
        durationMs = intent != null ? intent.getLongExtra("duration_ms", 0) : 0;
        if (durationMs < 0) {
            durationMs = 0;
        }

        try {
            // The flag is set before loading, so selections go through the trimmer unless
            // onLoadFailed clears it first.
            ffmpegReady = true;
            FFmpegRunner.getInstance(this).load(null, this);
        } catch (FFmpegNotSupportedException e) {
            // On an unsupported device the failure and finish callbacks run right here, leaving
            // ffmpegReady false.
            onLoadFailed();
            onLoadFinished();
        }
    }

    @Override
    public void onLoadFailed() {
        // ffmpeg feature not supported
        ffmpegReady = false;
    }

    @Override
    public void onLoadSucceeded() {
        // ffmpeg feature supported
        ffmpegReady = true;
    }

    @Override
    public void onLoadFinished() {
    }

    /**
     * Local tab. A pick clears the list selection and then forwards the path. Nothing happens when
     * no listener is attached.
     */
    public static class LocalMusicFragment extends BaseLocalMusicFragment {

        static LocalMusicFragment create() {
            return new LocalMusicFragment();
        }

        @Override
        protected void onItemSelected(String audioPath) {
            MusicFragment.Listener listener = getListener();
            if (listener != null) {
                clearSelection();
                listener.onMusicSelected(audioPath);
            }
        }
    }

    public static class OnlineMusicFragment extends BaseMusicFragment {

        static OnlineMusicFragment create() {
            return new OnlineMusicFragment();
        }

         /**
          * Fetches the JSON list from the URL built with code 1006 and marks items already
          * downloaded with their local path. Any exception is swallowed, and the method returns
          * whatever list held at that point: the empty list if the failure came before the load,
          * otherwise the loaded list.
          */
         @Override
        protected ArrayList<MusicItem> loadItems() {
            ArrayList<MusicItem> list = new ArrayList<>();
            try {
                Context appContext = getContext();
                String url = UrlBuilder.build(appContext, 1006);
                JsonLoader loader = new JsonLoader(appContext, "background_music.json");
                // If load returns null, null is returned instead of an empty list.
                list = (ArrayList<MusicItem>) loader.load(url);

                if (list != null && list.size() > 0) {
                    File dir = getDownloadDir();
                    for (MusicItem m : list) {
                        // The local name is the last segment of the item URL. A track therefore
                        // counts as downloaded when a file of that name exists in the download
                        // directory.
                        String filename = new File(m.getUrl()).getName();
                        File file = new File(dir, filename);
                        if (file.exists()) {
                            m.setLocalPath(file.getPath());
                        }
                    }
                }
            } catch (Throwable e) {
            }

            return list;
        }

        @Override
        protected File getDownloadDir() {
            // Creates the public audio directory when needed, so existence checks in loadItems
            // have a real directory to look in.
            File dir = FileUtils.getPublicDir(appContext, PickerConstants.AUDIO_DIR);
            FileUtils.ensureExists(dir);
            return dir;
        }

        @Override
        protected void onItemSelected(String audioPath) {
            MusicFragment.Listener listener = getListener();
            if (listener != null) {
                clearSelection();
                listener.onMusicSelected(audioPath);
            }
        }
    }

    /**
     * Builds two pages: position 0 is the local list and every other position is the online list.
     * Each fragment gets the same listener.
     */
    private class MusicPagerAdapter extends BasePagerAdapter {
        private MusicFragment.Listener listener;

        MusicPagerAdapter(FragmentManager fm, MusicFragment.Listener listener) {
            super(fm, 1);
            this.listener = listener;
        }

        @Override
        public Fragment getItem(int position) {
            MusicFragment fragment;
            if (position == 0) {
                fragment = LocalMusicFragment.create();
            } else {
                fragment = OnlineMusicFragment.create();
            }
            fragment.setListener(listener);
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    @Override
    protected void a(ViewPager viewPager) {
        // The activity is the listener, so picks from either tab arrive at onMusicSelected.
        MusicPagerAdapter adapter = new MusicPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(adapter);
    }

    @Override
    protected Intent D() {
        return new Intent(this, CustomOptionPickerActivity.class).putExtra("MEDIA_TYPES", 3);
    }

    @Override
    protected void b(String audioPath) {
        // A path delivered here takes the same route as a pick from the lists.
        onMusicSelected(audioPath);
    }

    @Override
    protected void onPause() {
        if (trimmer != null) {
            trimmer.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (trimmer != null) {
            trimmer.release();
        }
        super.onDestroy();
    }

    @Override
    public void onMusicSelected(String audioPath) {
        if (ffmpegReady) {
            // When trimming finishes, the trimmer's path and its start, end and target times,
            // narrowed from long to int, go to processSelectedAudio.
            trimmer = new AudioTrimmer(this, new File(audioPath), durationMs) {
                @Override
                public void onTrimFinished() {
                    processSelectedAudio(getPath(), (int) getStartMs(), (int) getEndMs(), (int) getTargetMs());
                }
            };
            trimmer.start();
        } else {
            // Without ffmpeg the picked file is returned untouched.
            returnAudioPath(audioPath);
        }
    }

    private void processSelectedAudio(final String audioPath, int startMs, int endMs, int targetMs) {
        if (trimmer == null) {
            returnAudioPath(audioPath);  /* just return origin audio path when anything happens */
            return;
        }

        // An empty path stops here without setting a result, so the screen stays open.
        if (TextUtils.isEmpty(audioPath)) {
            return;
        }

        final File audioFile = new File(audioPath);

        // Cut when the selected span starts after 0 or is shorter than the target, e.g. start 0,
        // end 20000, target 30000 gives 20000 < 30000.
        boolean needCut = audioFile.exists() && targetMs > 0 && (startMs > 0 || endMs - startMs < targetMs);
        // Any name that does not end in "mp3" (case-insensitive) is converted. For example,
        // "song.wav" needs a transcode and "SONG.MP3" does not.
        boolean needTranscode = !audioFile.getName().toLowerCase().endsWith("mp3");

        if (needCut || needTranscode) {
            try {
                // Only exceptions thrown while building or starting the command reach this catch.
                // Failures inside ffmpeg arrive at the listener's onError instead.
                trimAudioFile(audioFile, needTranscode, startMs, endMs);
            } catch (Throwable e) {
                returnAudioPath(audioPath);  /* just return origin audio path when anything happens */
            }
        } else {
            returnAudioPath(audioPath);
        }
    }

    /**
     * The result is set only from the ad completion callback, and only while the activity is
     * neither finishing nor destroyed.
     */
    private void returnAudioPath(final String audioPath) {
        a(new AdCompletionListener() {
            @Override
            public void onAdClosed(ViewContainer container) {
                if (!ActivityStateChecker.isFinishingOrDestroyed(BackgroundMusicActivity.this)) {
                    try {
                        ArrayList<String> result = new ArrayList<>();
                        result.add(audioPath);
                        Intent resultIntent = new Intent();
                        resultIntent.putStringArrayListExtra("output", result);
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                    } catch (Throwable ignored) {
                    }
                }
            }
        }, a(100, 5));
    }

    private void trimAudioFile(final File audioFile, final boolean needTranscode, final int startMs, final int endMs) throws Exception {
        // Output is written to the private ".audio" directory under the input's name. A later job
        // on a file with the same name therefore overwrites the earlier output.
        File outputDir = FileUtils.getPrivateDir(this, ".audio");
        String filename = audioFile.getName();
        String cmd[];
        if (needTranscode) {
            // For example, "track.wav" becomes "track.wav.mp3", while a cut MP3 keeps its own
            // name.
            filename += ".mp3";
            outputFile = new File(outputDir, filename);
            cmd = FFmpegActivity.buildTranscodeCommand(audioFile.getPath(),
                    startMs, endMs, outputFile.getPath());
        } else {
            outputFile = new File(outputDir, filename);
            cmd = FFmpegActivity.buildCutCommand(audioFile.getPath(),
                    startMs, endMs, outputFile.getPath());
        }

        FFmpegRunner ffmpeg = FFmpegRunner.getInstance(this);
        // The progress listener gets the span length, so start 5000 and end 25000 give 20000.
        ffmpeg.execute(null, cmd, new FfmpegProgressListener(endMs - startMs) {
            @Override
            public void onStart() {
                DialogManager manager = DialogManager.showDownloadingWithMessage(
                        BackgroundMusicActivity.this, getString(R.string.dialog_message_process_audio));
                // Only a transcode offers a cancel button. Pressing it quits ffmpeg and routes to
                // onError, which deletes the partial output.
                if (needTranscode) {
                    manager.setPositiveButton(getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FFmpegRunner.getInstance(BackgroundMusicActivity.this).quit(new QuitListener() {
                                @Override
                                public void onQuitSignal(boolean abort) {
                                    onError("force quit the ffmpeg");
                                }
                            });
                        }
                    });
                }

                manager.show();
            }

            @Override
            public void onProgressChanged(float progress, long positionMs) {
                // The float progress is truncated to an int, so 42.9 shows as 42.
                DialogManager.showLoading(BackgroundMusicActivity.this).setProgress((int) progress);
            }

            @Override
            public void onError(String error) {
                // Failure only removes the partial file. No result is set and the activity stays
                // open.
                try {
                    if (outputFile != null && outputFile.exists()) {
                        outputFile.delete();
                    }
                } catch (Throwable ignored) {
                }
            }

            @Override
            public void onEnd() {

                // Stops here if the activity is closing, so no dialog or result is touched after
                // it is gone.
                if (ActivityStateChecker.isFinishingOrDestroyed(BackgroundMusicActivity.this)) {
                    return;
                }

                DialogManager.showLoading(BackgroundMusicActivity.this).dismiss();
                BackgroundMusicActivity.this.a(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Output counts as usable only above 10240 bytes. A missing or smaller
                            // file falls back to the original input path.
                            if (outputFile != null && outputFile.exists() && outputFile.length() > 10240) { /* greater than 10KB*/
                                returnAudioPath(outputFile.getPath());
                            } else {
                                returnAudioPath(audioFile.getPath());
                            }
                        } catch (Throwable e) {
                        }
                    }
                });
            }
        });
    }
}
