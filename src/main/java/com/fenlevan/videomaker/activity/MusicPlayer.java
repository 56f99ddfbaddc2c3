package com.fenlevan.videomaker.activity;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * One MediaPlayer for a music file. load prepares a file (and plays it once prepared when asked);
 * start, pause and seekTo act on a prepared file, and a start before then plays as soon as the
 * file is prepared.
 */
public class MusicPlayer implements MediaPlayer.OnPreparedListener {
    private MediaPlayer player;
    private boolean prepared;
    private boolean playWhenReady;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnErrorListener errorListener;

    public void load(String path, boolean playWhenReady) throws IOException {
        reset();
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnErrorListener(errorListener);
        }
        this.playWhenReady = playWhenReady;
        player.setDataSource(path);
        player.prepareAsync();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (preparedListener != null) {
            preparedListener.onPrepared(mp);
        }
        if (playWhenReady) {
            mp.start();
        }
    }

    public void reset() {
        prepared = false;
        playWhenReady = false;
        if (player != null) {
            player.reset();
        }
    }

    public void release() {
        prepared = false;
        playWhenReady = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void start() {
        if (prepared) {
            player.start();
        } else {
            playWhenReady = true;
        }
    }

    public void pause() {
        playWhenReady = false;
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void seekTo(int msec) {
        if (prepared) {
            player.seekTo(msec);
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
        if (player != null) {
            player.setOnErrorListener(listener);
        }
    }
}
