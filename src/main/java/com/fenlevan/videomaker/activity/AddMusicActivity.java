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

        findViewById(R.id.child_music_view).setVisibility(View.VISIBLE);
    }


    @Override
    protected CommandLine handleCampaignRef(String outputPath) {
        // Stays null when savedFile is null, so callers must handle a null command.
        CommandLine cmd = null;
        // Left null unless videoSeekBar.b() is true; both builders then receive a null range.
        TimeRange range = null;

        if (videoSeekBar.b()) {
            range = new TimeRange(mediaInfo.b(), mediaInfo.c());
        }

        if (savedFile != null) {
            // mediaInfo.e() selects between replacing the audio and mixing it.
            if (!mediaInfo.e()) {
                cmd = FfmpegCommands.buildReplaceAudioCommand(
                        mediaInfo.i(),
                        savedFile.getPath(),
                        range,
                        1.0f,
                        isBlacklistedDevice(),
                        hasAudio,
                        outputPath);
            } else {
                cmd = FfmpegCommands.buildMixAudioCommand(
                        mediaInfo.i(),
                        savedFile.getPath(),
                        range,
                        0.0f,
                        1.0f,
                        hasAudio,
                        outputPath);
            }
        }
        return cmd;
    }
}
