/*
 * Shows stickers bundled as assets, one tab per folder under "sticker", with a grid of images in
 * each tab. The ViewPager gets a page for each group from StickerPagerAdapter. Each page lists its
 * folder's file names and decodes each one as its cell is shown. A tap decodes the chosen file
 * once more into an ItemFrame, adds it to SceneRenderer's item list, and leaves the screen through
 * onBackPressed.
 */
package com.fenlevan.videomaker.tabview;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.InputStream;

import unnamed.ItemFrame;
import unnamed.SceneRenderer;

/**
 * The stickers in tabs, one tab a folder of assets/sticker, opened at the given tab. A tapped
 * sticker is added to the renderer's items and the activity goes back.
 */
public class IndicatorStickerView extends LinearLayout {

    private static final String ROOT = "sticker";
    /**
     * The order here sets both the tab order and the index the constructor argument selects.
     */
    private static final String[] GROUPS = {"faces", "shapes"};

    private final Activity activity;

    public IndicatorStickerView(Activity activity, int index) {
        super(activity);
        this.activity = activity;
        setOrientation(VERTICAL);
        TabLayout tabLayout = new TabLayout(activity);
        ViewPager viewPager = new ViewPager(activity);
        viewPager.setAdapter(new StickerPagerAdapter());
        tabLayout.setupWithViewPager(viewPager);
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 lets the pager fill whatever the tab row leaves.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        // The requested tab is clamped into range, so 5 opens tab 1 and -1 opens tab 0.
        viewPager.setCurrentItem(Math.max(0, Math.min(index, GROUPS.length - 1)));
    }

    private void addSticker(String path) {
        try (InputStream in = activity.getAssets().open(path)) {
            ItemFrame item = new ItemFrame();
            item.setBitmap(BitmapFactory.decodeStream(in));
            SceneRenderer.getInstance().getItems().add(item);
            // Going back happens only after the item is added, so a failed open or decode leaves
            // the user on this screen.
            activity.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class StickerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return GROUPS.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return GROUPS[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the grid itself as the page key, so the key and the view are
            // the same object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final String dir = ROOT + "/" + GROUPS[position];
            String[] names;
            try {
                names = activity.getAssets().list(dir);
            } catch (Exception e) {
                // An unreadable folder yields an empty grid instead of failing the page.
                names = new String[0];
            }
            GridView grid = new GridView(activity);
            grid.setNumColumns(4);
            // The layout resource passed is 0, but getView is overridden and builds its own
            // ImageView, so the resource is never inflated.
            grid.setAdapter(new ArrayAdapter<String>(activity, 0, names) {
                @Override
                public View getView(int pos, View convertView, ViewGroup parent) {
                    // Recycled cells are reused only when they are ImageViews. The bitmap is
                    // decoded from the asset again every time a cell is bound.
                    ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(activity);
                    image.setAdjustViewBounds(true);
                    try (InputStream in = activity.getAssets().open(dir + "/" + getItem(pos))) {
                        image.setImageBitmap(BitmapFactory.decodeStream(in));
                    } catch (Exception ignored) {
                    }
                    return image;
                }
            });
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // The clicked item is the file name, so joining it to dir gives the full asset
                    // path.
                    addSticker(dir + "/" + parent.getItemAtPosition(pos));
                }
            });
            container.addView(grid);
            return grid;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // This removes the same grid that instantiateItem added, since that grid was returned
            // as the key.
            container.removeView((View) object);
        }
    }
}
