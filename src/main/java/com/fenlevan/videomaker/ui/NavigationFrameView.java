/*
 * Shows a horizontal strip of frame choices: position 0 is a "none" entry and positions 1 up to
 * the configured count are numbered frames. The view starts as an empty vertical LinearLayout.
 * Once an Activity is known, from the constructor context or setActivity, addTabViewIfEmpty adds a
 * FrameTabView. That tab view loads the navigation config into the shared config field and, when
 * its data arrives, builds the RecyclerView and FrameAdapter. The config sets both the item count
 * and the URLs from formatFrameUrl and formatThumbnail. Clicks move selectedIndex and are reported
 * to the NavigationItemListener.
 */
package com.fenlevan.videomaker.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appsupport.mediapicker.glide.GlideApp;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlevan.videomaker.R;
import com.fenlevan.videomaker.activity.MainMenuActivity;
import com.fenlevan.videomaker.tabview.AbstractTabView;
import com.fenlevan.videomaker.widget.LockImageView;

import java.util.ArrayList;

import unnamed.ConfigHolder;
import unnamed.GlideOptions;
import unnamed.NavigationConfig;

/**
 * Strip of numbered frame entries preceded by a "none" entry. The RecyclerView and adapter
 * are built in the inner tab view's onDataLoaded, so recyclerView and frameAdapter stay null
 * until then.
 */
public class NavigationFrameView extends FrameLayout {
    /**
     * Needed by addTabViewIfEmpty, and used to build the tab view, load the config and create the
     * RecyclerView.
     */
    private Activity activity;
    /**
     * Holds the FrameTabView; the empty check in addTabViewIfEmpty keeps it to one child.
     */
    private LinearLayout container;
    private FrameAdapter frameAdapter;
    private RecyclerView recyclerView;
    /**
     * Written by FrameTabView.loadData. While null, getItemCount returns 0 and the format methods
     * return "" for any nonzero number.
     */
    private NavigationConfig config;
    private NavigationItemListener itemListener;
    /**
     * -1 means nothing is selected; read by bind and updated by the click handler in FrameAdapter.
     */
    private int selectedIndex = -1;

    public NavigationFrameView(Context context) {
        this(context, null);
    }

    /**
     * The two shorter constructors chain down to the three-argument one, so every constructor ends
     * in initViews.
     */
    public NavigationFrameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public NavigationFrameView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        // Only an Activity context is kept; any other context leaves activity null until
        // setActivity supplies one.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        container = new LinearLayout(context);
        container.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
    }

    /**
     * Only the listener and view references are dropped; activity and config stay. Calling
     * addTabViewIfEmpty afterwards fails on the null container.
     */
    public void release() {
        itemListener = null;
        container = null;
        frameAdapter = null;
        recyclerView = null;
    }

    public void setActivity(Activity activity) {
        // The first non-null activity sticks, whether it came from the constructor or an earlier
        // call; later calls cannot replace it.
        if (this.activity == null) {
            this.activity = activity;
        }
    }

    public void setOnNavigationItemListener(NavigationItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void addTabViewIfEmpty() {
        // Precondition: an Activity must be known before the tab view can be built.
        if (activity == null) {
            throw new NullPointerException("mActivity is null. Call method setActivity() before use this method");
        }
        // Repeated calls add one FrameTabView at most.
        if (container.getChildCount() == 0) {
            FrameTabView tabView = new FrameTabView(activity);
            container.addView(tabView);
        }
    }

    /**
     * Number 0 is the "none" entry and yields null. Without a config the result is "". Otherwise
     * the number is formatted into the picture format as a string, so a format such as "f_%s.jpg"
     * with 3 gives "f_3.jpg".
     */
    public String formatFrameUrl(int number) {
        return number == 0 ? null : (config == null ? "" : String.format(config.getPictureFormat(), number + ""));
    }

    /**
     * Same rules as formatFrameUrl but uses the thumbnail format. The adapter uses the result as the
     * image source for each numbered entry.
     */
    public String formatThumbnail(int number) {
        return number == 0 ? null : (config == null ? "" : String.format(config.getThumbnailFormat(), number + ""));
    }

    /**
     * Holder for one strip entry; the lock icon is hidden for every frame.
     */
    private static class FrameViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbView;
        private TextView titleView;
        private LockImageView lockView;

        FrameViewHolder(View itemView) {
            super(itemView);
            thumbView =  itemView.findViewById(R.id.image_thumb);
            titleView = itemView.findViewById(R.id.text_title);
            lockView =  itemView.findViewById(R.id.image_lock);
            lockView.setVisibility(GONE);
        }
    }

    private class FrameTabView extends AbstractTabView<Object> {

        FrameTabView(Activity activity) {
            super(activity);
            // Data is requested as soon as the tab view is constructed; loadData supplies it and
            // onDataLoaded builds the list.
            getData();
        }

        // Falls back to the second config source when the first one has no usable frame data.
        @Override
        protected ArrayList<Object> loadData() {
            // The first source is read with the extra true flag; its config is accepted only if it
            // has a positive count and both formats are non-empty.
            ConfigHolder holder = MainMenuActivity.loadConfig(activity, true);
            NavigationFrameView.this.config = holder != null ? holder.getNavigationConfig() : null;
            if (NavigationFrameView.this.config == null || NavigationFrameView.this.config.getCount() <= 0
                    || TextUtils.isEmpty(NavigationFrameView.this.config.getPictureFormat())
                    || TextUtils.isEmpty(NavigationFrameView.this.config.getThumbnailFormat())) {
                holder = MainMenuActivity.loadConfig(activity);
            }
            // Re-read from whichever holder is current, so config comes from the second source
            // only when the first failed the check.
            NavigationFrameView.this.config = holder != null ? holder.getNavigationConfig() : null;
            if (NavigationFrameView.this.config != null && NavigationFrameView.this.config.getCount() > 0
                    && !TextUtils.isEmpty(NavigationFrameView.this.config.getPictureFormat())
                    && !TextUtils.isEmpty(NavigationFrameView.this.config.getThumbnailFormat())) {
                // The adapter never reads this list; it sizes itself from config. The single
                // placeholder only marks success, while null means no usable config from either
                // source.
                ArrayList<Object> items = new ArrayList<>();
                items.add(new Object());
                return items;
            }
            return null;
        }

        @Override
        protected void onDataLoaded(ArrayList<Object> items) {
            super.onDataLoaded(items);
            // The strip is built here, after loading, which is why recyclerView and frameAdapter
            // depend on this callback.
            NavigationFrameView.this.recyclerView = new RecyclerView(activity);
            NavigationFrameView.this.recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayout.HORIZONTAL, false));
            NavigationFrameView.this.recyclerView.setHasFixedSize(true);
            NavigationFrameView.this.frameAdapter = new FrameAdapter();
            NavigationFrameView.this.recyclerView.setAdapter(NavigationFrameView.this.frameAdapter);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            addView(NavigationFrameView.this.recyclerView, params);
        }
    }

    private class FrameAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only creates FrameViewHolder.
            onBindViewHolder((FrameViewHolder) holder, position);
        }

        // The first item is the "none" entry.
        @Override
        public int getItemCount() {
            // Position equals frame number. A count of 5 gives 6 rows, positions 0 to 5.
            return config == null ? 0 : config.getCount() + 1;
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FrameViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.navigation_transition_item,
                    parent, false));
        }

        public void onBindViewHolder(FrameViewHolder holder, int position) {
            // Position 0 loads the "none" drawable resource; any other position loads the
            // thumbnail URL for that number. Because 0 takes the drawable branch, formatThumbnail
            // does not return null here.
            Object data = position == 0 ? R.drawable.ic_none_photo : formatThumbnail(position);
            if (data != null) {
                GlideApp.with(getContext()).asBitmap().load(data).apply(GlideOptions.defaultOptions()).into(holder.thumbView);
            }
            if (position == 0) {
                holder.titleView.setText(R.string.text_animation_none);
            } else {
                holder.titleView.setText("No. " + position);
            }
            // Selection is reapplied on every bind so a recycled row does not keep an old
            // highlight.
            holder.itemView.setSelected(selectedIndex == position);
            holder.itemView.setOnClickListener(v -> {
                // The live adapter position is read at click time because the bound position may
                // be stale. A -1 result is skipped for selection.
                int selPos = holder.getAdapterPosition();
                if (selPos >= 0 && selPos != selectedIndex) {
                    // The old index is passed to notifyItemChanged even when it is -1, as on the
                    // first click.
                    notifyItemChanged(selectedIndex);
                    selectedIndex = selPos;
                    notifyItemChanged(selectedIndex);
                }
                // The listener hears every click, including repeats on the selected entry and a -1
                // position. The first argument is fixed at 2 for this view.
                if (itemListener != null) {
                    itemListener.onNavigationItemClick(2, selPos);
                }
            });
        }
    }
}
