package com.fenlevan.videomaker.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class VideoMakerService extends Service {
    private static volatile boolean running;

    public static boolean isRunning() {
        return running;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
