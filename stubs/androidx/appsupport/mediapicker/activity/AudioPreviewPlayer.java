/*
 * Stand-in for the maker's audio preview player (androidx.appsupport.mediapicker): one
 * MediaPlayer that loads a file, tells when it is prepared, and plays, pauses, seeks and stops it.
 */
package androidx.appsupport.mediapicker.activity;

import android.media.MediaPlayer;

public class AudioPreviewPlayer {
    private MediaPlayer player;
    private boolean prepared;
    private MediaPlayer.OnPreparedListener preparedListener;

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    /** Replaces what was loaded; playWhenReady starts it once prepared, looping repeats it. */
    public void load(String path, final boolean playWhenReady, boolean looping) {
        stop();
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setLooping(looping);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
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
            });
            player.prepareAsync();
        } catch (Exception e) {
            stop();
        }
    }

    public void play() {
        if (prepared && !player.isPlaying()) {
            player.start();
        }
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
        }
    }

    public void seekTo(long positionMs) {
        if (prepared) {
            player.seekTo((int) positionMs);
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }
}
