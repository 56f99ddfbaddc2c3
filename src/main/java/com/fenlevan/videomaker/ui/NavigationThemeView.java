/*
 * Shows theme groups as tabs, each page being a horizontal list of themes, and reports each theme
 * the user picks to a listener. showThemeView() needs an Activity, taken from the constructor
 * context or from setActivity(). It builds one ThemeTabView, which loads the groups and sets up a
 * ViewPager with a TabLayout. ThemePagerAdapter creates a ThemeListTab per page and records it in
 * pageViews by position. currentPage, updated by the pager, decides which page
 * markSelectedDownloaded() and unlockSelected() act on, while unlockAll() walks every recorded
 * page. A tap in one list clears the selection on the other recorded pages.
 */
package com.fenlevan.videomaker.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appsupport.mediapicker.glide.GlideApp;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenlevan.videomaker.R;
import com.fenlevan.videomaker.tabview.AbstractTabView;
import com.fenlevan.videomaker.widget.LockImageView;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;

import unnamed.BaseRecyclerAdapter;
import unnamed.FileNameUtils;
import unnamed.GlideOptions;
import unnamed.JsonLoader;
import unnamed.PickerConstants;
import unnamed.PremiumStore;
import unnamed.RecyclerAdapterBase;
import unnamed.FileUtils;
import unnamed.ThemeGroup;
import unnamed.ThemeItem;
import unnamed.UrlBuilder;

public class NavigationThemeView extends FrameLayout {

    /**
     * Page views keyed by pager position, filled in instantiateItem and emptied in destroyItem, so
     * the public actions only reach pages the pager currently holds.
     */
    private final SparseArray<View> pageViews = new SparseArray<>();

    /**
     * Kept from the constructor context when that is an Activity, otherwise from setActivity(); it
     * must be set before showThemeView() is called.
     */
    private Activity activity;
    private ThemeItemListener themeItemListener;

    private ThemeTabView themeTabView;
    /**
     * Number of theme groups from the last load; it bounds the loop in resetOtherPages() and is
     * used as the pager's offscreen limit.
     */
    private int pageCount;
    /**
     * Pager position last reported by onPageSelected; it stays 0 until the user changes page.
     */
    private int currentPage;

    public NavigationThemeView(Context context) {
        this(context, null);
    }


    public NavigationThemeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public NavigationThemeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only a context that is itself an Activity is kept; any other context leaves activity
        // null until setActivity() is called.
        captureActivity(context);
    }


    public NavigationThemeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        captureActivity(context);
    }


    private void captureActivity(Context context) {
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /**
     * Drops the listener and removes the tab view, so a later showThemeView() builds a new tab
     * view.
     */
    public void release() {
        this.themeItemListener = null;
        removeView(this.themeTabView);
        this.themeTabView = null;
    }


    /**
     * Takes effect only while activity is still null, so an Activity taken from the constructor
     * context is never replaced.
     */
    public void setActivity(Activity activity) {
        if (this.activity == null) {
            this.activity = activity;
        }
    }


    public void setOnThemeItemListener(ThemeItemListener themeItemListener) {
        this.themeItemListener = themeItemListener;
    }


    /**
     * Builds the tab view only once, and further calls do nothing while it exists; after release()
     * a new ThemeTabView is built and its data is loaded again.
     */
    public void showThemeView() {
        if (activity == null) {
            throw new NullPointerException("mActivity is null. Call method setActivity() before use this method");
        }
        if (themeTabView == null) {
            themeTabView = new ThemeTabView(activity);
            addView(themeTabView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }


    /**
     * Acts only on the page at currentPage; if that position has no recorded view or it is not a
     * ThemeListTab, nothing happens, and any Throwable is swallowed.
     */
    public void markSelectedDownloaded() {
        try {
            View pageView = pageViews.get(currentPage);
            if (pageView instanceof ThemeListTab) {
                ((ThemeListTab) pageView).markSelectedDownloaded();
            }
        } catch (Throwable ignored) {

        }
    }


    /**
     * Like markSelectedDownloaded() but only clears the lock flag, leaving the downloaded flag
     * untouched.
     */
    public void unlockSelected() {
        try {
            View pageView = pageViews.get(currentPage);
            if (pageView instanceof ThemeListTab) {
                ((ThemeListTab) pageView).unlockSelected();
            }
        } catch (Throwable ignored) {
        }
    }


    /**
     * Walks pageViews by storage index through valueAt() rather than by page position, so every
     * recorded page is reached even if some positions are missing.
     */
    public void unlockAll() {
        final int pageCount = pageViews.size();
        View pageView;
        for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
            try {
                pageView = pageViews.valueAt(pageIndex);
                if (pageView instanceof ThemeListTab) {
                    ((ThemeListTab) pageView).unlockAll();
                }
            } catch (Throwable ignored) {
            }
        }
    }


    /**
     * Runs after a tap in a list, clearing the selection on every position from 0 to pageCount - 1
     * except currentPage; positions without a recorded view give null and are skipped by the
     * instanceof check.
     */
    private void resetOtherPages() {
        View pageView;
        for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
            if (pageIndex != currentPage) {
                try {
                    pageView = pageViews.get(pageIndex);
                    if (pageView instanceof ThemeListTab) {
                        ((ThemeListTab) pageView).clearSelection();
                    }
                } catch (Throwable ignored) {
                }
            }
        }
    }


    //================================== THEME TAB VIEW

    private class ThemeTabView extends AbstractTabView<ThemeGroup> {

        public ThemeTabView(Activity activity) {
            super(activity);
            // Starts the load that ends in onDataLoaded(), where the pager is built.
            getData();
        }

        @Override
        protected ArrayList<ThemeGroup> loadData() {
            // The request URL is built for the code 1005, and the loader's result is cast
            // unchecked to a list of ThemeGroup.
            String url = UrlBuilder.build(activity, 1005);
            return (ArrayList<ThemeGroup>) new JsonLoader(activity, "theme.json").load(url);
        }


        @Override
        protected void onDataLoaded(ArrayList<ThemeGroup> themes) {
            super.onDataLoaded(themes);
            // Set before the pager is built, so setOffscreenPageLimit() and resetOtherPages() both
            // see the group count.
            NavigationThemeView.this.pageCount = themes.size();
            View rootView = activity.getLayoutInflater().inflate(R.layout.navigation_transition_view, this, false);
            ViewPager viewPager = rootView.findViewById(R.id.view_pager);
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Keeps currentPage in step with the visible tab so the single-page actions
                    // target the page the user sees.
                    currentPage = position;
                }
            });
            // Using the group count as the limit keeps every page alive once created; with 5
            // groups all 5 lists stay in pageViews, so unlockAll() and resetOtherPages() reach
            // each of them.
            viewPager.setOffscreenPageLimit(NavigationThemeView.this.pageCount);
            viewPager.setAdapter(new ThemePagerAdapter(themes));
            TabLayout tabLayout = rootView.findViewById(R.id.tabLayout);
            // The tab titles come from ThemePagerAdapter.getPageTitle().
            tabLayout.setupWithViewPager(viewPager);
            setContentView(rootView);
        }
    }


    //================================== THEME PAGER ADAPTER

    private class ThemePagerAdapter extends PagerAdapter {

        /**
         * Copy of the groups; a null or empty argument leaves it empty, so getCount() returns 0.
         */
        private final ArrayList<ThemeGroup> themes = new ArrayList<>();

        ThemePagerAdapter(ArrayList<ThemeGroup> themes) {
            if (themes != null && themes.size() > 0) {
                this.themes.addAll(themes);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return themes.get(position).getTitle();
        }

        @Override
        public int getCount() {
            return themes.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem() returns the page view itself as the key, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Drops the destroyed page from pageViews so the public actions no longer target it.
            removePageView(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ThemeGroup group = themes.get(position);
            // Each page gets its own ThemeListTab, which loads and flags the items of its group.
            ThemeListTab themesView = new ThemeListTab(activity, group.getItems());
            container.addView(themesView);
            registerPageView(position, themesView);
            return themesView;
        }

        private void removePageView(int pageIndex) {
            try {
                NavigationThemeView.this.pageViews.remove(pageIndex);
            } catch (Throwable ignored) {
            }
        }


        private void registerPageView(int pageIndex, View view) {
            try {
                NavigationThemeView.this.pageViews.put(pageIndex, view);
            } catch (Throwable ignored) {
            }
        }
    }


    //======================================= THEME LIST VIEW

    /**
     * Hàm thể hiện danh sách các theme
     */
    private class ThemeListTab extends AbstractTabView<ThemeItem> {

        /**
         * Copy of the group's items; loadData() flags each one and puts a "none" entry in front.
         */
        private final ArrayList<ThemeItem> items = new ArrayList<>();
        /**
         * Null until onDataLoaded(); every action method checks it, so calls made before loading
         * finishes do nothing.
         */
        private ThemeAdapter adapter;

        ThemeListTab(Activity activity, ArrayList<ThemeItem> items) {
            super(activity);
            if (items != null && items.size() > 0) {
                this.items.addAll(items);
            }
            // The items are copied before getData() so that loadData() sees them.
            getData();
        }

        @Override
        protected ArrayList<ThemeItem> loadData() {
            // An empty group gets no "none" entry, so an empty list is returned.
            if (items.size() > 0) {
                boolean isPaid = PremiumStore.isPremium(activity);
                File resources = FileUtils.getPrivateDir(activity, PickerConstants.DIR_THEME);
                boolean downloaded;
                for (ThemeItem item : items) {
                    try {
                        // A theme is unlocked when the user is premium or its files are present;
                        // otherwise the locked flag from the data is kept, and a failure on one
                        // item does not stop the rest.
                        downloaded = hasResources(resources, item.getPath());
                        item.setDownloaded(downloaded);
                        if (isPaid || downloaded) {
                            item.setLocked(false);
                        }
                    } catch (Throwable ignored) {
                    }
                }

                // Extra first entry named with the text_animation_none string; the adapter never
                // shows a download or lock marker at position 0.
                ThemeItem none = new ThemeItem(
                        -128, false, activity.getString(R.string.text_animation_none), "__",
                        null, false
                );
                items.add(0, none);
            }
            return items;
        }

        @Override
        protected void onDataLoaded(ArrayList<ThemeItem> items) {
            super.onDataLoaded(items);
            RecyclerView recyclerView = new RecyclerView(activity);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Centres the horizontal list inside the tab.
            layoutParams.gravity = Gravity.CENTER;
            adapter = new ThemeAdapter(activity, items);
            recyclerView.setAdapter(adapter);
            addView(recyclerView, layoutParams);
        }

        // A theme counts as present when its unpacked folder holds more than two entries
        private boolean hasResources(File parent, String url) {
            if (!TextUtils.isEmpty(url)) {
                String outFileName = FileNameUtils.getBaseName(new File(url).getName());
                // File.list() returns null when the folder is missing or is not a directory, which
                // makes the result false; for example, 3 entries gives true and 2 gives false.
                String[] files = new File(parent, outFileName).list();
                return files != null && files.length > 2;
            }
            return false;
        }

        private void markSelectedDownloaded() {
            if (adapter != null) {
                adapter.markSelectedDownloaded();
            }
        }

        private void unlockSelected() {
            if (adapter != null) {
                adapter.unlockSelected();
            }
        }


        //================================== PRIVATE METHOD

        private void clearSelection() {
            if (adapter != null) {
                adapter.resetSelection();
            }
        }

        private void unlockAll() {
            if (adapter != null) {
                adapter.unlockAll();
            }
        }

        //================================== THEME VIEW HOLDER

        /**
         * Lớp thể hiện 1 item của danh sách
         */
        private class ThemeViewHolder extends RecyclerAdapterBase.ItemHolder {

            private ImageView thumb;
            private TextView title;
            private View download;
            private LockImageView lockImageView;
            private View highlight;

            ThemeViewHolder(View itemView) {
                super(itemView);
                thumb = itemView.findViewById(R.id.image_thumb);
                title = itemView.findViewById(R.id.text_title);
                download = itemView.findViewById(R.id.image_download);
                lockImageView = itemView.findViewById(R.id.image_lock);
                highlight = itemView.findViewById(R.id.highlight);
            }
        }

        //=================================== THEME

        /**
         * Adapter của danh sách
         */
        private class ThemeAdapter extends BaseRecyclerAdapter<ThemeItem> {

            /**
             * -1 means no selection; onBindItemViewHolder compares it with each position to set
             * the selected state.
             */
            private int selectedIndex = -1;


            ThemeAdapter(Context context, ArrayList<ThemeItem> items) {
                super(context, items);
            }


            /**
             * Sets downloaded and clears the lock, so after rebinding the row shows neither the
             * download nor the lock marker.
             */
            private void markSelectedDownloaded() {
                ThemeItem theme = getItem(selectedIndex);
                if (theme != null) {
                    theme.setDownloaded(true);
                    theme.setLocked(false);
                    notifyItemChanged(selectedIndex);
                }
            }


            private void unlockSelected() {
                ThemeItem theme = getItem(selectedIndex);
                if (theme != null) {
                    theme.setLocked(false);
                    notifyItemChanged(selectedIndex);
                }
            }


            /**
             * Clears the lock on every item, then rebinds the whole list with one
             * notifyDataSetChanged() instead of one call per row.
             */
            private void unlockAll() {
                ThemeItem theme;
                final int size = getItemCount();
                for (int i = 0; i < size; i++) {
                    theme = getItem(i);
                    if (theme != null) {
                        theme.setLocked(false);
                    }
                }
                notifyDataSetChanged();
            }


            // Unselect item hiện tại
            private void resetSelection() {
                // The old index is passed to notifyItemChanged before it is replaced by -1. This
                // runs on pages other than the one tapped.
                notifyItemChanged(selectedIndex);
                selectedIndex = -1;
                notifyItemChanged(selectedIndex);
            }


            @Override
            public RecyclerAdapterBase.ItemHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
                return new ThemeViewHolder(LayoutInflater.from(ThemeListTab.this.getContext())
                        .inflate(R.layout.navigation_theme_item, parent, false));
            }


            @Override
            public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
                ThemeItem theme = getItem(position);
                if (theme != null) {
                    // A thumbnail starting with "__" loads the bundled ic_none_photo drawable by
                    // resource id; any other thumbnail string is handed to Glide as is.
                    Object resource = theme.getThumbnail().startsWith("__") ? Integer.valueOf(R.drawable.ic_none_photo) : theme.getThumbnail();
                    ThemeViewHolder themeViewHolder = ((ThemeViewHolder) holder);
                    GlideApp.with(ThemeListTab.this.getContext()).asBitmap().load(resource).apply(GlideOptions.defaultOptions()).into(themeViewHolder.thumb);
                    themeViewHolder.title.setText(theme.getName());
                    // Position 0 is the "none" entry, so its download marker stays hidden whatever
                    // its flags say, and the lock check below skips it too.
                    themeViewHolder.download.setVisibility((position != 0 && !theme.isDownloaded()) ? View.VISIBLE : View.GONE);
                    themeViewHolder.lockImageView.setLocked(position > 0 && theme.isLocked());
                    themeViewHolder.highlight.setVisibility(theme.isHighlighted() ? View.VISIBLE : View.GONE);
                    themeViewHolder.itemView.setSelected(selectedIndex == position);
                }
            }

            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                // Tapping the item that is already selected does nothing, so the listener is not
                // called twice for the same pick.
                if (position != selectedIndex) {
                    // Rebinds the old and the new row so the highlight moves, then clears the
                    // other pages, then tells the listener.
                    notifyItemChanged(selectedIndex);
                    selectedIndex = position;
                    notifyItemChanged(selectedIndex);
                    resetOtherPages();
                    if (themeItemListener != null) {
                        themeItemListener.onThemeSelected(getItem(position));
                    }
                }
            }

        }
    }


    //========================================INTERFACE


    public interface ThemeItemListener {
        void onThemeSelected(ThemeItem theme);
    }

}
