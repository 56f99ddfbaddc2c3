/*
 * Media picker that calls the parent's a(FrameAdLayout) only when PremiumStore reports that the
 * user is not premium.
 */
package com.fenlevan.videomaker.activity;

import androidx.appsupport.madnetwork.widget.FrameAdLayout;
import androidx.appsupport.mediapicker.activity.MediaPickerActivity;

import unnamed.PremiumStore;

public class CustomMediaPickerActivity extends MediaPickerActivity {
    @Override
    protected void a(FrameAdLayout adLayout) {
        if (!PremiumStore.isPremium(this)) {
            super.a(adLayout);
        }
    }
}
