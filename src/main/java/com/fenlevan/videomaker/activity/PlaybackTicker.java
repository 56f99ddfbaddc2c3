package com.fenlevan.videomaker.activity;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls its listener on the main thread every TICK_MS from start until stop.
 */
public class PlaybackTicker implements Runnable {
    private static final long TICK_MS = 50;

    public interface Listener {
        void onTick();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        handler.removeCallbacks(this);
        handler.postDelayed(this, TICK_MS);
    }

    public void stop() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onTick();
        }
        handler.postDelayed(this, TICK_MS);
    }
}
