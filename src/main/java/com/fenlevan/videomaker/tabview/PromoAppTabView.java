/*
 * Shows the promo apps from the loaded config as tappable rows, each with its title and an icon
 * that GlideApp loads from the icon URL. The constructor stores the orientation and then calls
 * getData. loadData reads the config, and onDataLoaded builds a LinearLayout of inflated rows,
 * wraps it in a horizontal or vertical scroller to match, and replaces the tab's content with it.
 * A tap passes the row's promo to the host's openPromo when the host is a SuperActivity.
 */
package com.fenlevan.videomaker.tabview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appsupport.mediapicker.glide.GlideApp;

import com.fenlevan.videomaker.R;
import com.fenlevan.videomaker.activity.MainMenuActivity;
import com.fenlevan.videomaker.activity.SuperActivity;

import java.util.ArrayList;

import unnamed.ConfigHolder;
import unnamed.GlideOptions;
import unnamed.PromoApp;

/**
 * The promo apps of the home config, in a row (horizontal) or a list. A tap opens the app or its
 * store page through the host's openPromo.
 */
public class PromoAppTabView extends AbstractTabView<PromoApp> {
    private final boolean horizontal;

    public PromoAppTabView(Activity activity, boolean horizontal) {
        super(activity);
        // Set before getData because onDataLoaded reads it to pick the orientation of both the
        // list and the scroller.
        this.horizontal = horizontal;
        getData();
    }

    @Override
    protected ArrayList<PromoApp> loadData() {
        ConfigHolder config = MainMenuActivity.loadConfig(hostActivity);
        // Gives a copy of the config's list, or null when no config could be loaded.
        return config != null ? new ArrayList<>(config.getPromoApps()) : null;
    }

    @Override
    protected void onDataLoaded(ArrayList<PromoApp> items) {
        super.onDataLoaded(items);
        LinearLayout list = new LinearLayout(hostActivity);
        list.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(hostActivity);
        for (final PromoApp promo : items) {
            // Inflated against the list with attachToRoot false so the row's layout params are
            // resolved; the row is added by hand once it is filled.
            View item = inflater.inflate(R.layout.item_promo_app, list, false);
            ImageView icon = item.findViewById(R.id.promo_icon);
            TextView title = item.findViewById(R.id.promo_title);
            title.setText(promo.getTitle());
            GlideApp.with(hostActivity).load(promo.getIconUrl()).apply(GlideOptions.defaultOptions()).into(icon);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A host that is not a SuperActivity ignores the tap.
                    if (hostActivity instanceof SuperActivity) {
                        ((SuperActivity) hostActivity).openPromo(promo);
                    }
                }
            });
            list.addView(item);
        }
        ViewGroup scroller = horizontal ? new HorizontalScrollView(hostActivity) : new ScrollView(hostActivity);
        scroller.addView(list);
        removeAllViews();
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
