/*
 * Option picker that calls the parent's a(FrameAdLayout) only for users without premium status,
 * and overrides E so that it always returns true.
 */
package com.fenlevan.videomaker.activity;

import androidx.appsupport.madnetwork.widget.FrameAdLayout;
import androidx.appsupport.mediapicker.activity.OptionPickerActivity;

import unnamed.PremiumStore;

public class CustomOptionPickerActivity extends OptionPickerActivity {
    @Override
    protected void a(FrameAdLayout adLayout) {
        if (!PremiumStore.isPremium(this)) {
            super.a(adLayout);
        }
    }

    @Override
    protected boolean E() {
        return true;
    }
}
