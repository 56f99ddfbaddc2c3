/*
 * Builds a tabbed, horizontally scrolling picker of video transitions and reports the item a user
 * taps to one TransitionItemListener. After an Activity is supplied and setup() runs, a ViewPager
 * backed by the tabs list shows a classic preset page, a 3D preset page and a placeholder page
 * that loads transition groups through JsonLoader and then replaces itself with one downloadable
 * page per group. Each page keeps its own selected row, and a tap on any page clears the selection
 * on every other live page found in the position-keyed views map. Callers then update the shown
 * page through markSelectedDownloaded and unlockSelected, or every downloadable page through
 * unlockAll.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;

import unnamed.BaseRecyclerAdapter;
import unnamed.BrightnessTransition;
import unnamed.CacheDirs;
import unnamed.PushPullTransition;
import unnamed.AlternateColumnTransition;
import unnamed.CircleTransition;
import unnamed.CubeTransition;
import unnamed.ClockTransition;
import unnamed.SwingInTransition;
import unnamed.PushTransition;
import unnamed.ColumnTransition;
import unnamed.BlindTransition;
import unnamed.FadeTransition;
import unnamed.FileNameUtils;
import unnamed.FlipFadeTransition;
import unnamed.DiamondTransition;
import unnamed.FlipTransition;
import unnamed.MoveCubeTransition;
import unnamed.GifTransitionItem;
import unnamed.CubeMoveTransition;
import unnamed.DoubleWipeTransition;
import unnamed.PushMoveTransition;
import unnamed.JsonLoader;
import unnamed.WheelTransition;
import unnamed.ZoomTransition;
import unnamed.MosaicTransition;
import unnamed.HeartTransition;
import unnamed.PickerConstants;
import unnamed.PremiumStore;
import unnamed.PresetItem;
import unnamed.RecyclerAdapterBase;
import unnamed.BowtieTransition;
import unnamed.ShutterTransition;
import unnamed.CollapseTransition;
import unnamed.SliceFlipEffect;
import unnamed.SlideTransition;
import unnamed.MovePullTransition;
import unnamed.RectTransition;
import unnamed.FanTransition;
import unnamed.DissolveTransition;
import unnamed.CenterSeamTransition;
import unnamed.StripCubeTransition;
import unnamed.StripFlipTransition;
import unnamed.ThumbnailOptions;
import unnamed.TransitionItem;
import unnamed.TriangleTransition;
import unnamed.UrlBuilder;
import unnamed.ExpandTransition;
import unnamed.EdgeRectTransition;
import unnamed.CornerWipeTransition;
import unnamed.IrisTransition;

/**
 * The inner classes share three pieces of state directly: tabs (which pages exist, in what order),
 * views (the live page at each position) and currentPosition (the page shown). The inner adapters
 * reach transitionListener and resetOtherPages through the enclosing instance.
 */
public class NavigationTransitionView extends FrameLayout {

    // Transition tab type index
    private static final int TAB_CLASSIC = 0;
    /**
     * TAB_CLASSIC (0) is the classic preset tab and is also the fallback for unknown types.
     */
    private static final int TAB_3D_DESIGN = 1;
    /**
     * Type of the placeholder entry whose page loads the remote groups; that entry is removed from
     * tabs once they load.
     */
    private static final int TAB_ANIMATED = 2;
    /**
     * Type of each entry created from a loaded group; its page shows that group's items with
     * download and lock badges.
     */
    private static final int TAB_CUSTOM = 3;

    /**
     * Describes one pager page: type picks the page class in instantiateItem, title feeds the tab
     * strip through getPageTitle, and items is set only for entries built from loaded groups.
     */
    private class TabEntry {

        // Type of tab entry
        private int type;
        // Title of tab entry
        private String title;
        // Transition items of tab entry
        private ArrayList<TransitionItem> items;

        TabEntry(int type, String title, ArrayList<TransitionItem> items) {
            this.type = type;
            this.title = title;
            this.items = items;
        }

    }

    /**
     * Page listing built-in transitions whose thumbnails come from app assets. It builds its rows
     * in loadData, and once AbstractTabView hands them to onDataLoaded it adds a horizontal
     * RecyclerView of them to itself.
     */
    private class PresetTransitionTab extends AbstractTabView<PresetItem> {

        private class PresetAdapter extends BaseRecyclerAdapter<PresetItem> {

            /**
             * Caches the thumbnail and title views of navigation_transition_item so that binding
             * does not search the row each time.
             */
            private class PresetViewHolder extends RecyclerAdapterBase.BaseViewHolder {
                private ImageView thumbView;
                private TextView titleView;
                PresetViewHolder(View itemView) {
                    super(itemView);
                    thumbView = itemView.findViewById(R.id.image_thumb);
                    titleView = itemView.findViewById(R.id.text_title);
                }
            }

            /**
             * Adapter position of the highlighted row, or -1 for none; clearSelection restores -1
             * when another page takes the selection.
             */
            private int selectedPosition = -1;
            PresetAdapter(Context context, ArrayList<PresetItem> items) {
                super(context, items);
            }

            @Override
            public RecyclerAdapterBase.BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(PresetTransitionTab.this.getContext()).inflate(R.layout.navigation_transition_item, parent, false);
                return new PresetViewHolder(view);
            }

            @Override
            public void onBindItemViewHolder(RecyclerView.ViewHolder h, int position) {
                PresetItem item = getItem(position);
                if (item != null) {
                    PresetViewHolder holder = (PresetViewHolder) h;
                    holder.titleView.setText(item.titleRes);
                    GlideApp.with(PresetTransitionTab.this.getContext()).load(item.thumbPath).override(100).diskCacheStrategy(DiskCacheStrategy.NONE).apply(ThumbnailOptions.assetThumbOptions()).into(holder.thumbView);
                    // Selected state is recomputed on every bind, so after notifyItemChanged only
                    // the row matching selectedPosition shows as selected.
                    holder.rootView.setSelected(selectedPosition == position);
                }
            }

            @Override
            public void onItemClick(RecyclerView.ViewHolder h, View view, int position) {
                // Rebinds the old row, then the new one, so that only one row stays selected.
                // Unlike the downloadable adapter, tapping the row that is already selected
                // notifies the listener again.
                notifyItemChanged(selectedPosition);
                selectedPosition = position;
                notifyItemChanged(selectedPosition);
                // Clears the selections on the other pages. It skips currentPosition, which is the
                // page whose row was just tapped.
                resetOtherPages();

                if (transitionListener != null) {
                    // The listener receives the PresetItem itself; for the first row, that item
                    // was built with a null transition class.
                    transitionListener.onItemSelected(getItem(position));
                }
            }

            /**
             * Reached only through resetOtherPages when another page takes the selection, so it
             * never notifies the listener.
             */
            private void clearSelection() {
                notifyItemChanged(selectedPosition);
                selectedPosition = -1;
                notifyItemChanged(selectedPosition);
            }

        }

        private final ArrayList<PresetItem> presets = new ArrayList<>();
        private PresetAdapter adapter;

        public PresetTransitionTab(Activity activity) {
            super(activity);
            // Called after super(activity) returns, because only then have this class's field
            // initializers run, including the one that creates presets.
            getData();
        }

        @Override
        protected ArrayList<PresetItem> loadData() {
            presets.add(new PresetItem(null, String.format("file:///android_asset/transition/transition_%s.png", "random"), R.string.title_transition_random));
            presets.add(new PresetItem(BlindTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "blind"), R.string.title_transition_blind));
            presets.add(new PresetItem(IrisTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "circle_a"), R.string.title_transition_circle_a));
            presets.add(new PresetItem(ZoomTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "zoom"), R.string.title_transition_zoom));
            presets.add(new PresetItem(DiamondTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "diamond"), R.string.title_transition_diamond));
            presets.add(new PresetItem(HeartTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "heart"), R.string.title_transition_heart));
            presets.add(new PresetItem(ClockTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "clock"), R.string.title_transition_clock));
            presets.add(new PresetItem(WheelTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "wheel"), R.string.title_transition_wheel));
            presets.add(new PresetItem(BowtieTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "bowtie"), R.string.title_transition_bowtie));
            presets.add(new PresetItem(FanTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "flowering"), R.string.title_transition_flowering));
            presets.add(new PresetItem(DissolveTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "dissolve"), R.string.title_transition_dissolve));
            presets.add(new PresetItem(FadeTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "fade"), R.string.title_transition_fade));
            presets.add(new PresetItem(BrightnessTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "flash"), R.string.title_transition_flash));
            presets.add(new PresetItem(MosaicTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "grid"), R.string.title_transition_grid));
            presets.add(new PresetItem(RectTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "rect"), R.string.title_transition_rect));
            presets.add(new PresetItem(CenterSeamTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "center_seam"), R.string.title_transition_center_seam));
            presets.add(new PresetItem(ShutterTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "slide_a"), R.string.title_transition_slide_a));
            presets.add(new PresetItem(DoubleWipeTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "slide_b"), R.string.title_transition_slide_b));
            presets.add(new PresetItem(CircleTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "circle_b"), R.string.title_transition_circle_b));
            presets.add(new PresetItem(AlternateColumnTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "column2"), R.string.title_transition_column2));
            presets.add(new PresetItem(ColumnTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "column1"), R.string.title_transition_column1));
            presets.add(new PresetItem(SlideTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "translate"), R.string.title_transition_translate));
            presets.add(new PresetItem(TriangleTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "triangle"), R.string.title_transition_triangle));
            presets.add(new PresetItem(CornerWipeTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "square"), R.string.title_transition_square));
            presets.add(new PresetItem(EdgeRectTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "rotate"), R.string.title_transition_rotate));
            presets.add(new PresetItem(ExpandTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "expand"), R.string.title_transition_expand));
            presets.add(new PresetItem(CollapseTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "collapse"), R.string.title_transition_collapse));
            return presets;
        }

        @Override
        protected void onDataLoaded(ArrayList<PresetItem> items) {
            super.onDataLoaded(items);
            // The list is created only once data arrives, so the page is empty until onDataLoaded
            // runs.
            final RecyclerView recyclerView = new RecyclerView(hostActivity);
            // Horizontal, non-reversed layout. setHasFixedSize tells RecyclerView that its own
            // size does not depend on adapter contents.
            recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setHasFixedSize(true);
            adapter = new PresetAdapter(hostActivity, items);
            recyclerView.setAdapter(adapter);

            // Full width and wrapped height, centred within this page.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            addView(recyclerView, params);
        }

        /**
         * Null-guarded because resetOtherPages can reach a page whose data has not loaded yet and
         * so has no adapter.
         */
        private void clearSelection() {
            if (adapter != null) {
                adapter.clearSelection();
            }
        }

    }

    /**
     * Uses the same list and adapter as the classic page but a different loadData list;
     * instantiateItem builds it for the TAB_3D_DESIGN entry.
     */
    private class EffectTransitionTab extends PresetTransitionTab {

        public EffectTransitionTab(Activity activity) {
            super(activity);
        }

        @Override
        protected ArrayList<PresetItem> loadData() {
            // Builds a fresh local list rather than filling the inherited presets field.
            ArrayList<PresetItem> presets = new ArrayList<>();
            // This list also starts with a random row built with a null class, so position 0 means
            // random on both preset pages.
            presets.add(new PresetItem(null, String.format("file:///android_asset/transition/transition_%s.png", "random"), R.string.title_transition_random));
            presets.add(new PresetItem(SliceFlipEffect.class, String.format("file:///android_asset/transition/transition_%s.png", "jalousie"), R.string.title_transition_jalousie));
            presets.add(new PresetItem(StripCubeTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "separtcombine"), R.string.title_transition_combine));
            presets.add(new PresetItem(StripFlipTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "rollinturn"), R.string.title_transition_rollinturn));
            presets.add(new PresetItem(PushTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "roll2d"), R.string.title_transition_roll2d));
            presets.add(new PresetItem(CubeTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "whole3d"), R.string.title_transition_whole3d));
            presets.add(new PresetItem(SwingInTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "flip3d"), R.string.title_transition_flip3d));
            presets.add(new PresetItem(FlipTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "flip3d_2"), R.string.title_transition_flip3d_2));
            presets.add(new PresetItem(FlipFadeTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "ripple"), R.string.title_transition_ripple));
            presets.add(new PresetItem(CubeMoveTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "cubemove"), R.string.title_transition_cubemove));
            presets.add(new PresetItem(MoveCubeTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "movecube"), R.string.title_transition_movecube));
            presets.add(new PresetItem(MovePullTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "movepull"), R.string.title_transition_movepull));
            presets.add(new PresetItem(PushMoveTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "pushmove"), R.string.title_transition_pushmove));
            presets.add(new PresetItem(PushPullTransition.class, String.format("file:///android_asset/transition/transition_%s.png", "pushpull"), R.string.title_transition_pushpull));
            return presets;
        }

    }

    /**
     * Page for one loaded group. It copies the group's items, sets each item's downloaded and
     * locked flags from the cache folder and the premium status, puts a random row first, and
     * shows download, lock and highlight badges on each row.
     */
    private class DownloadableTransitionTab extends AbstractTabView<TransitionItem> {

        /**
         * Adds download, lock and highlight badge views to the same row layout that the preset
         * pages use.
         */
        private class TransitionViewHolder extends RecyclerAdapterBase.BaseViewHolder {
            private ImageView thumbView;
            private TextView titleView;
            private View downloadView;
            private LockImageView lockView;
            private View highlightView;
            TransitionViewHolder(View itemView) {
                super(itemView);
                thumbView = itemView.findViewById(R.id.image_thumb);
                titleView = itemView.findViewById(R.id.text_title);
                downloadView = itemView.findViewById(R.id.image_download);
                lockView = itemView.findViewById(R.id.image_lock);
                highlightView = itemView.findViewById(R.id.highlight);
            }
        }

        private class TransitionAdapter extends BaseRecyclerAdapter<TransitionItem> {
            /**
             * -1 means no row is selected. markDownloaded and unlockSelected then look up position
             * -1.
             */
            private int selectedPosition = -1;
            TransitionAdapter(Context context, ArrayList<TransitionItem> items) {
                super(context, items);
            }

            @Override
            public RecyclerAdapterBase.BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(DownloadableTransitionTab.this.getContext()).inflate(R.layout.navigation_transition_item, parent, false);
                return new TransitionViewHolder(view);
            }

            @Override
            public void onBindItemViewHolder(RecyclerView.ViewHolder h, int position) {
                TransitionItem item = getItem(position);
                if (item != null) {
                    TransitionViewHolder holder = (TransitionViewHolder) h;
                    GlideApp.with(DownloadableTransitionTab.this.getContext()).asBitmap().load(item.getThumbnail()).apply(ThumbnailOptions.remoteThumbOptions()).into(holder.thumbView);
                    holder.titleView.setText(item.getTitle());
                    // Row 0 is the random entry inserted by loadData, so it never shows the
                    // download badge; every other row shows the badge until its item is marked
                    // downloaded.
                    holder.downloadView.setVisibility((position == 0 || item.isDownloaded()) ? View.GONE : View.VISIBLE);
                    // The lock shows only when both conditions hold; for example, an item with
                    // lockType 0 and its locked flag still true shows as unlocked.
                    holder.lockView.setLocked(item.getLockType() > 0 && item.isLocked());
                    holder.highlightView.setVisibility(item.isHighlighted() ? View.VISIBLE : View.GONE);
                    holder.rootView.setSelected(selectedPosition == position);
                }
            }

            @Override
            public void onItemClick(RecyclerView.ViewHolder h, View view, int position) {
                // Tapping the row that is already selected does nothing, so the listener fires
                // only when the selection changes.
                if (position != selectedPosition) {
                    notifyItemChanged(selectedPosition);
                    selectedPosition = position;
                    notifyItemChanged(selectedPosition);
                    resetOtherPages();

                    if (transitionListener != null) {
                        // The listener receives the TransitionItem; for row 0 this is the random
                        // item built in loadData.
                        transitionListener.onItemSelected(getItem(position));
                    }
                }
            }

            /**
             * Reached through markSelectedDownloaded. A downloaded item is also unlocked, which
             * matches the rule loadData applies when a cached folder is found.
             */
            private void markDownloaded() {
                TransitionItem item = getItem(selectedPosition);
                if (item != null) {
                    item.setDownloaded(true);
                    item.setLocked(false);
                    notifyItemChanged(selectedPosition);
                }
            }

            /**
             * Unlocks the selected item and leaves its highlight flag unchanged.
             */
            private void unlockSelected() {
                TransitionItem item = getItem(selectedPosition);
                if (item != null) {
                    item.setLocked(false);
                    notifyItemChanged(selectedPosition);
                }
            }

            /**
             * Clears the lock on every row, including the random row, then rebinds the whole list
             * because any row may have changed.
             */
            private void unlockAll() {
                int size = getItemCount();
                for (int i = 0; i < size; i++) {
                    TransitionItem item = getItem(i);
                    if (item != null) {
                        item.setLocked(false);
                    }
                }
                notifyDataSetChanged();
            }

            /**
             * Drops the highlight without calling the listener; reached through resetOtherPages.
             */
            private void resetSelection() {
                notifyItemChanged(selectedPosition);
                selectedPosition = -1;
                notifyItemChanged(selectedPosition);
            }

        }

        /**
         * This page's own list. The TransitionItem objects in it are the same ones held by the
         * TabEntry, so flag changes made here also show through that entry.
         */
        private final ArrayList<TransitionItem> items = new ArrayList<>();
        private TransitionAdapter adapter;

        public DownloadableTransitionTab(Activity activity, ArrayList<TransitionItem> items) {
            super(activity);

            // A null or empty group leaves items empty; loadData then adds no random row, so the
            // page shows no rows.
            if (items != null && items.size() > 0) {
                this.items.addAll(items);
            }
            // Runs after the copy, because loadData reads this.items.
            getData();
        }

        @Override
        protected ArrayList<TransitionItem> loadData() {
            if (items.size() > 0) {
                // Read once per load. With premium, every item is unlocked whatever its download
                // state.
                boolean premium = PremiumStore.isPremium(hostActivity);
                File file = CacheDirs.getDir(hostActivity, PickerConstants.DIR_TRANSITION);

                for (TransitionItem item : items) {
                    // A failure on one item is swallowed and leaves that item's flags as they
                    // were, so the remaining items are still checked.
                    try {
                        boolean downloaded = isDownloaded(file, item.getUrl());
                        item.setDownloaded(downloaded);
                        // Premium users and downloaded items are never locked
                        if (premium || downloaded) {
                            item.setLocked(false);
                        }
                    } catch (Throwable ignored) {
                    }
                }

                // Inserted after the loop, so the random row is never checked against the cache.
                // It sits at position 0, which onBindItemViewHolder relies on to hide its download
                // badge.
                items.add(0, new TransitionItem(-128, false, hostActivity.getString(R.string.title_transition_random), "file:///android_asset/transition/transition_random.png", null, false));
            }
            return items;
        }

        @Override
        protected void onDataLoaded(ArrayList<TransitionItem> items) {
            super.onDataLoaded(items);
            final RecyclerView recyclerView = new RecyclerView(hostActivity);
            recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setHasFixedSize(true);
            // Same horizontal list setup as the preset pages, with the adapter built over the list
            // that loadData returned.
            adapter = new TransitionAdapter(hostActivity, items);
            recyclerView.setAdapter(adapter);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            addView(recyclerView, params);
        }

        // An item counts as downloaded when its folder holds more than two entries
        private boolean isDownloaded(File dir, String url) {
            // For a URL ending in /b.zip, File.getName gives b.zip, and the folder checked is dir
            // plus the base name FileNameUtils derives from it. If the folder does not exist,
            // list() returns null and the answer is false; an empty or null url is also false.
            if (!TextUtils.isEmpty(url)) {
                String name = FileNameUtils.getBaseName(new File(url).getName());
                File output = new File(dir, name);
                String[] filenames = output.list();
                return filenames != null && filenames.length > 2;
            }
            return false;
        }

        /**
         * Null-guarded because the adapter exists only after onDataLoaded; the wrappers below
         * follow the same rule.
         */
        private void markDownloaded() {
            if (adapter != null) {
                adapter.markDownloaded();
            }
        }

        private void unlockSelected() {
            if (adapter != null) {
                adapter.unlockSelected();
            }
        }

        /**
         * The outer unlockAll reaches every stored downloadable page through this wrapper, not
         * only the current one.
         */
        private void unlockAll() {
            if (adapter != null) {
                adapter.unlockAll();
            }
        }

        private void resetSelection() {
            if (adapter != null) {
                adapter.resetSelection();
            }
        }

    }

    /**
     * Page for the TAB_ANIMATED placeholder. It loads the list of transition groups and rewrites
     * the outer tabs list from them; unlike the other pages, it adds no RecyclerView of its own.
     */
    private class GifTransitionTab extends AbstractTabView<GifTransitionItem> {

        public GifTransitionTab(Activity activity) {
            super(activity);
            getData();
        }

        @Override
        protected ArrayList<GifTransitionItem> loadData() {
            // UrlBuilder builds the request URL and JsonLoader is given gif_transition.json along
            // with it; the result is cast unchecked to a list of groups.
            String url = UrlBuilder.build(hostActivity, 1007);
            JsonLoader loader = new JsonLoader(hostActivity, "gif_transition.json");
            return (ArrayList<GifTransitionItem>) loader.load(url);
        }

        @Override
        protected void onDataLoaded(ArrayList<GifTransitionItem> items) {
            super.onDataLoaded(items);
            // Replace the placeholder tab with one tab per loaded group
            tabs.remove(tabs.size() - 1);
            // Requires the placeholder to still be the last entry. Each group becomes a TAB_CUSTOM
            // entry, so with two groups, tabs goes from Classic, 3D, ... to Classic, 3D, then the
            // first and second group titles.
            for (GifTransitionItem transitionItem : items) {
                tabs.add(new TabEntry(TAB_CUSTOM, transitionItem.getTitle(), transitionItem.getItems()));
            }
        }

    }

    /**
     * Pager adapter over tabs: the page count and titles come straight from that list, each page
     * is created from its TabEntry type, and instantiated pages are recorded in views by position
     * so that the outer methods can find them.
     */
    private class TransitionPagerAdapter extends PagerAdapter {

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).title;
        }

        @Override
        public int getCount() {
            // Read live, so after the groups replace the placeholder, notifyDataSetChanged makes
            // the pager and tab strip pick up the new count.
            return tabs.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // The placeholder page is recreated on data change, every other page stays unchanged
            return object instanceof GifTransitionTab ? POSITION_NONE : POSITION_UNCHANGED;
        }

        /**
         * The page is removed both from the container and from views, so the methods that walk
         * views skip pages that no longer exist.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            removeViewAt(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            TabEntry tabEntry = tabs.get(position);
            if (tabEntry.type == TAB_3D_DESIGN) {
                // activity is non-null here because setup() checks it before installing this
                // adapter.
                view = new EffectTransitionTab(activity);
            } else if (tabEntry.type == TAB_ANIMATED) {
                // Calling notifyDataSetChanged() after super.onDataLoaded means the tabs list already holds the
                // loaded groups when the pager is told.
                view = new GifTransitionTab(activity) {
                    @Override
                    protected void onDataLoaded(ArrayList<GifTransitionItem> items) {
                        super.onDataLoaded(items);
                        // Because getItemPosition returns POSITION_NONE for this page, the pager
                        // destroys it and instantiates whatever entry now sits at its position,
                        // which is the first loaded group.
                        TransitionPagerAdapter.this.notifyDataSetChanged();
                    }
                };
            } else if (tabEntry.type == TAB_CUSTOM) {
                // Passes the group's own list; the page copies it before loading.
                view = new DownloadableTransitionTab(activity, tabEntry.items);
            } else {
                view = new PresetTransitionTab(activity);
            }
            // The page is added to the pager container and recorded by position; destroyItem
            // undoes both steps.
            container.addView(view);
            storeView(position, view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the views themselves, so an identity comparison is enough.
            return view == object;
        }

        private void removeViewAt(int position) {
            try {
                // Any failure is swallowed, so this pager callback never throws from here.
                views.remove(position);
            } catch (Throwable ignored) {
            }
        }

        private void storeView(int position, View view) {
            try {
                views.put(position, view);
            } catch (Throwable ignored) {
            }
        }

    }

    /**
     * Set from an Activity context in init or once through setActivity; every page is built with
     * it.
     */
    private Activity activity;

    /**
     * The order of entries defines page positions. setup adds the first three entries, and
     * GifTransitionTab later replaces the last one.
     */
    private final ArrayList<TabEntry> tabs = new ArrayList<>();
    /**
     * Live page for each pager position, filled by instantiateItem and cleared by destroyItem;
     * get() returns null for a position with no page.
     */
    private final SparseArray<View> views = new SparseArray<>();
    private int currentPosition;
    public NavigationTransitionView(Context context) {
        this(context, null);
    }

    public NavigationTransitionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationTransitionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public NavigationTransitionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // A non-Activity context leaves activity null, so setActivity must then be called before
        // setup.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
        // Inflates the layout into this view; setup later finds view_pager and tabLayout inside
        // it.
        inflate(context, R.layout.navigation_transition_view, this);
    }

    public void clearListener() {
        // Later taps still update selections, but no listener is called, because every call site
        // checks for null.
        transitionListener = null;
    }

    public void setActivity(Activity activity) {
        // The first value wins: an Activity taken from the constructor context or set by an
        // earlier call is never replaced.
        if (this.activity == null) {
            this.activity = activity;
        }
    }
    /**
     * Makes setup configure the tabs and pager only once; later calls only repeat the activity
     * check.
     */
    private boolean initialized;
    public void setup() {
        if (this.activity == null) {
            throw new NullPointerException("mActivity is null. Call method setActivity() before use this method");
        }

        if (!initialized) {
            initialized = true;

            // Add tab item "Classic"
            tabs.add(new TabEntry(TAB_CLASSIC, "Classic", null));
            // Add tab item "3D"
            tabs.add(new TabEntry(TAB_3D_DESIGN, "3D", null));
            // Placeholder tab, replaced once the GIF transitions are loaded
            tabs.add(new TabEntry(TAB_ANIMATED, "...", null));

            ViewPager viewPager = findViewById(R.id.view_pager);
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // currentPosition starts at 0 and changes only through this callback. It is
                    // the key used by markSelectedDownloaded, unlockSelected and resetOtherPages to
                    // find the live page in views.
                    currentPosition = position;
                }
            });
            // Keeps pages within six positions of the current one instantiated, so with a few tabs
            // every page stays in views and keeps its selection while the user swipes.
            viewPager.setOffscreenPageLimit(6);
            // Installed after the entries are added, since the adapter reads tabs for its count
            // and titles.
            viewPager.setAdapter(new TransitionPagerAdapter());

            TabLayout tabLayout = findViewById(R.id.tabLayout);
            // The tab strip takes its labels from getPageTitle and is rebuilt when the adapter
            // reports a data change.
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    /**
     * Acts only on the page at currentPosition, and only when it is a downloadable page with a
     * selected row; otherwise nothing happens.
     */
    public void markSelectedDownloaded() {
        try {
            View view = views.get(currentPosition);
            if (view instanceof DownloadableTransitionTab) {
                ((DownloadableTransitionTab) view).markDownloaded();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Same lookup as markSelectedDownloaded, but this one only clears the lock and leaves the
     * download flag as it is.
     */
    public void unlockSelected() {
        try {
            View view = views.get(currentPosition);
            if (view instanceof DownloadableTransitionTab) {
                ((DownloadableTransitionTab) view).unlockSelected();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Walks every stored page rather than just the current one, so all loaded groups are unlocked.
     */
    public void unlockAll() {
        int size = views.size();
        for (int i = 0; i < size; i++) {
            try {
                View view = views.valueAt(i);
                if (view instanceof DownloadableTransitionTab) {
                    ((DownloadableTransitionTab) view).unlockAll();
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Iterates tab positions rather than views keys and looks each one up; a position with no live
     * page gives null and fails both instanceof checks. EffectTransitionTab pages match the
     * PresetTransitionTab branch because they are a subclass of it.
     */
    private void resetOtherPages() {
        int size = tabs.size();
        for (int i = 0; i < size; i++) {
            if (i != currentPosition) {
                try {
                    View v = views.get(i);
                    if (v instanceof PresetTransitionTab) {
                        ((PresetTransitionTab) v).clearSelection();
                    } else if (v instanceof DownloadableTransitionTab) {
                        ((DownloadableTransitionTab) v).resetSelection();
                    }
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * The single receiver for taps from every page; each setOnTransitionItemListener call replaces
     * it.
     */
    private TransitionItemListener transitionListener;
    public void setOnTransitionItemListener(TransitionItemListener listener) {
        this.transitionListener = listener;
    }

    public interface TransitionItemListener {
        /**
         * item is a PresetItem from the preset pages or a TransitionItem from the downloadable
         * pages.
         */
        void onItemSelected(Object item);
    }

}
