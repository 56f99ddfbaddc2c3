package com.fenlevan.videomaker.activity;

import android.os.Bundle;

import com.fenlevan.videomaker.tabview.PromoAppTabView;

/**
 * The promo apps of the home config as a list; a tap opens one through openPromo.
 */
public class PromoAppActivity extends SuperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new PromoAppTabView(this, false));
    }
}
