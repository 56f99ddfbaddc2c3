package com.fenlevan.videomaker.activity;

import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.fenlevan.videomaker.R;

import unnamed.AdConsent;

/**
 * The user's settings: consent to personalised ads.
 */
public class SettingsActivity extends SuperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        SwitchCompat consent = findViewById(R.id.switch_ad_consent);
        consent.setChecked(AdConsent.isGranted(this));
        consent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                AdConsent.setGranted(SettingsActivity.this, checked);
            }
        });
    }
}
