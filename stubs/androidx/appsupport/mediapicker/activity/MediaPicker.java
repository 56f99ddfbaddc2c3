/*
 * Stand-in for the maker's media picker entry (androidx.appsupport.mediapicker): its Builder is
 * the one picker builder (MediaPickerBuilder) set to list audio files; close ends a screen that
 * the picker started.
 */
package androidx.appsupport.mediapicker.activity;

import android.app.Activity;

import androidx.appsupport.mediapicker.activity.picker.MediaPickerBuilder;

public class MediaPicker {

    public static class Builder extends MediaPickerBuilder {
        public Builder() {
            mediaType = "audio";
        }
    }

    public static void close(Activity activity) {
        activity.finish();
    }
}
