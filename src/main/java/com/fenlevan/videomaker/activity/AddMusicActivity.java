package com.fenlevan.videomaker.activity;

import android.os.Bundle;
import android.view.View;

import com.fenlevan.videomaker.R;

import unnamed.CommandLine;
import unnamed.FfmpegCommands;
import unnamed.TimeRange;

/**
 * Music editing screen that builds its ffmpeg command from the shared video editing flow.
 */
public class AddMusicActivity extends EditVideoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing video has already finished the screen, before any view was set.
        if (isFinishing()) {
            return;
        }

        findViewById(R.id.child_music_view).setVisibility(View.VISIBLE);
    }


    @Override
    protected CommandLine buildCommand(String outputPath) {
        // Stays null when audioFile is null, so callers must handle a null command.
        CommandLine cmd = null;
        // Left null unless videoSeekBar.hasSelection() is true; both builders then receive a null range.
        TimeRange range = null;

        if (videoSeekBar.hasSelection()) {
            range = new TimeRange(videoInfo.getStartMs(), videoInfo.getEndMs());
        }

        if (audioFile != null) {
            // videoInfo.hasAudio() selects between replacing the audio and mixing it.
            if (!videoInfo.hasAudio()) {
                cmd = FfmpegCommands.buildReplaceAudioCommand(
                        videoInfo.getPath(),
                        audioFile.getPath(),
                        range,
                        1.0f,
                        isBlacklistedDevice(),
                        optionChecked,
                        outputPath);
            } else {
                cmd = FfmpegCommands.buildMixAudioCommand(
                        videoInfo.getPath(),
                        audioFile.getPath(),
                        range,
                        0.0f,
                        1.0f,
                        optionChecked,
                        outputPath);
            }
        }
        return cmd;
    }
}
