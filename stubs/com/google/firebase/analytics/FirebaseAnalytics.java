// Stand-in for Firebase Analytics (not served here): keeps the collection switch, the current
// screen and the logged events in memory instead of sending them anywhere.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private boolean enabled = true;
    private String currentScreen;
    private final List<String> events = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        if (enabled) {
            currentScreen = screenName;
        }
    }

    public void logEvent(String name, Bundle params) {
        if (enabled) {
            events.add(name);
        }
    }

    public String getCurrentScreen() {
        return currentScreen;
    }

    public List<String> getEvents() {
        return events;
    }
}
