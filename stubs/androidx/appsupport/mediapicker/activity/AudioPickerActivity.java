/*
 * Stand-in for the maker's audio picker screen (androidx.appsupport.mediapicker), which no registry
 * serves: a screen on the ad base (no ads) with tabs over a ViewPager that the subclass fills
 * (a(ViewPager)), and a "More" menu item that opens D() and hands the path it returns ("output")
 * to b(String). a(int, int) is the ad frequency check, a(AdCompletionListener, boolean) shows an
 * ad when asked and then goes on, a(Runnable) runs a task once the screen is in front.
 */
package androidx.appsupport.mediapicker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appsupport.internal.ads.app.BaseAdsActivity;
import androidx.viewpager.widget.ViewPager;

import com.fenlevan.videomaker.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import unnamed.AdCallback;
import unnamed.AdCompletionListener;
import unnamed.ViewContainer;

public abstract class AudioPickerActivity extends BaseAdsActivity {
    private static final int REQUEST_MORE = 7001;
    private final ArrayList<Runnable> pending = new ArrayList<>();
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TabLayout tabs = new TabLayout(this);
        ViewPager pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        root.addView(tabs, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        a(pager);
        tabs.setupWithViewPager(pager);
        String[] titles = getResources().getStringArray(R.array.audio_picker_tabs);
        for (int i = 0; i < tabs.getTabCount() && i < titles.length; i++) {
            tabs.getTabAt(i).setText(titles[i]);
        }
    }

    protected abstract void a(ViewPager viewPager);

    /** The screen that picks a file elsewhere ("More"), or null for none. */
    protected Intent D() {
        return null;
    }

    /** A file picked elsewhere. */
    protected void b(String path) {
    }

    /** Whether an ad may show now: see the ad base's canShowAd. */
    protected boolean a(int intervalSeconds, int placement) {
        return canShowAd(intervalSeconds, placement);
    }

    protected void a(final AdCompletionListener listener, boolean showAd) {
        showAdThen(new AdCallback() {
            @Override
            public void onAdResult(ViewContainer container) {
                listener.onAdClosed(container);
            }
        }, showAd);
    }

    protected void a(Runnable task) {
        if (resumed) {
            task.run();
        } else {
            pending.add(task);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        while (resumed && !pending.isEmpty()) {
            pending.remove(0).run();
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (D() != null) {
            menu.add(0, REQUEST_MORE, 0, R.string.audio_picker_more).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == REQUEST_MORE) {
            startActivityForResult(D(), REQUEST_MORE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<String> paths = data != null ? data.getStringArrayListExtra("output") : null;
        if (requestCode == REQUEST_MORE && resultCode == RESULT_OK && paths != null && !paths.isEmpty()) {
            b(paths.get(0));
        }
    }
}
