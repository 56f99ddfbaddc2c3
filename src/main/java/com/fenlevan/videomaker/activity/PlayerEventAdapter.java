package com.fenlevan.videomaker.activity;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;

/**
 * Player listener with empty callbacks: a(boolean, int) gets the play flag and playback state,
 * a(ExoPlaybackException) the player's errors.
 */
public class PlayerEventAdapter implements Player.Listener {

    public void a(boolean playWhenReady, int playbackState) {
    }

    public void a(ExoPlaybackException error) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        a(playWhenReady, playbackState);
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        if (error instanceof ExoPlaybackException) {
            a((ExoPlaybackException) error);
        }
    }
}
