/*
 * Hosts a sticker panel inside a titled screen with a native ad below it. The panel is an
 * IndicatorStickerView built with the index passed as KEY_INDEX, which defaults to 0 when the
 * intent or extra is missing. Both the toolbar arrow and the back key end the screen with
 * RESULT_OK.
 */
package com.fenlevan.videomaker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.appsupport.madnetwork.widget.FrameAdLayout;

import com.fenlevan.videomaker.R;
import com.fenlevan.videomaker.tabview.IndicatorStickerView;

import unnamed.AdViewBinder;
import unnamed.PremiumStore;

@Deprecated
public class StickerActivity extends SuperActivity {

    /**
     * Routes the toolbar arrow through onBackPressed so it sets the same result.
     */
    private final View.OnClickListener navigationClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bitmap_sticker);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.navigation_text_sticker);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black_24dp);
        }
        toolbar.setNavigationOnClickListener(navigationClickListener);

        int idx = 0;
        Intent intent = getIntent();
        if (intent != null) {
            idx = intent.getIntExtra("KEY_INDEX", 0);
        }

        LinearLayout contentView = findViewById(R.id.content_view);
        contentView.addView(new IndicatorStickerView(this, idx));

        final FrameAdLayout adLayout = findViewById(R.id.parent_ad_view);
        // The shimmer either starts or gets its default timeout, depending on premium status; the
        // ad is bound and loaded in both cases.
        if (PremiumStore.isPremium(this)) {
            adLayout.startShimmer();
        } else {
            adLayout.setDefaultShimmerTimeout();
        }
        AdViewBinder.bind(this, adLayout.getTemplateView(), true);
        loadNativeAd(adLayout.getMonetizeView());
    }

    @Override
    public void onBackPressed() {
        // The result is always RESULT_OK with no data, so callers cannot tell a choice from a
        // plain exit.
        setResult(Activity.RESULT_OK);
        finish();
    }

}
