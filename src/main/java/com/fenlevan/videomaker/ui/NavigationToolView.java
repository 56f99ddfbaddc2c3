/*
 * Shows a fixed horizontal bar of eight editor tools and reports taps on them. setupItems(), run
 * by the three- and four-argument constructors (the shorter ones chain into the three-argument
 * one), fills toolItems and attaches a RecyclerView. Its NavigationAdapter binds each item, and
 * selectedIndex is shared between binding and the click handler to tint the chosen tool. Each tap
 * passes the item view's id, which binding sets to the tool's icon resource, to the listener
 * together with the constant 1. release() drops the listener and the items, after which the
 * adapter reports zero items.
 */
package com.fenlevan.videomaker.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlevan.videomaker.R;

import java.util.ArrayList;

/**
 * Thành phần video editor chứa các nút điều khiển chính
 */
public class NavigationToolView extends FrameLayout {

    /**
     * Read at tap time and null-checked, so taps after release() notify nobody.
     */
    private NavigationItemListener navigationListener;

    private ArrayList<NavigationItem> toolItems;
    /**
     * -1 means no tool is selected, so every icon starts with the normal tint.
     */
    private int selectedIndex = -1;


    public NavigationToolView(Context context) {
        this(context, null);
    }


    public NavigationToolView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public NavigationToolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupItems(context);
    }


    public NavigationToolView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupItems(context);
    }


    /**
     * After this, getItemCount() returns 0 and bindItem() binds nothing, since both check
     * toolItems for null.
     */
    public void release() {
        this.navigationListener = null;
        if (this.toolItems != null) {
            this.toolItems.clear();
            this.toolItems = null;
        }
    }


    /**
     * Hàm khởi tạo các nút lệnh
     */
    public void setupItems(Context context) {
        // The order of the adds fixes each tool's position in the bar; the click handler
        // identifies tools by icon resource, not by position.
        toolItems = new ArrayList<>();
        toolItems.add(new NavigationItem(R.drawable.ic_video_effect_48dp, context.getString(R.string.navigation_text_theme)));
        toolItems.add(new NavigationItem(R.drawable.ic_toys_black_24dp, context.getString(R.string.navigation_text_transition)));
        toolItems.add(new NavigationItem(R.drawable.ic_video_label_black_24dp, context.getString(R.string.navigation_text_frame)));
        toolItems.add(new NavigationItem(R.drawable.ic_play_music_48dp, context.getString(R.string.navigation_text_music)));
        toolItems.add(new NavigationItem(R.drawable.ic_text_editor_48dp, context.getString(R.string.navigation_text_subtitles)));
        toolItems.add(new NavigationItem(R.drawable.ic_tag_faces_black_48dp, context.getString(R.string.navigation_text_sticker)));
        toolItems.add(new NavigationItem(R.drawable.ic_stop_watch_48dp, context.getString(R.string.navigation_text_duration)));
        toolItems.add(new NavigationItem(R.drawable.ic_filter_black_24dp, context.getString(R.string.navigation_text_photo_editor)));


        RecyclerView recyclerView = new RecyclerView(context);
        // The bar is wrap-content and centred, so a short bar sits in the middle of this view.
        recyclerView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(new NavigationAdapter());
        addView(recyclerView);
    }


    //================================ PUBLIC METHOD

    /**
     * Set lắng nghe các thành phần của thanh công cụ
     */
    public void setOnNavigationItemListener(NavigationItemListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    //================================== NAVIGATION ITEM

    /**
     * Lớp lưu trữ dữ liệu cho các thành phần của thanh công cụ
     */
    private class NavigationItem {
        private int iconRes;
        private String title;

        NavigationItem(int iconRes, String title) {
            this.iconRes = iconRes;
            this.title = title;
        }
    }

    //================================== ITEM VIEW HOLDER

    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumb;
        private TextView titleView;

        ItemViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.image_thumb);
            titleView = itemView.findViewById(R.id.title);
        }
    }


    //================================== NAVIGATION ADAPTER

    /**
     * Adapter hiển thị các thành phần chính của thanh công cụ
     */
    private class NavigationAdapter extends RecyclerView.Adapter {

        /**
         * Tints for the selected and the other icons, read once when the adapter is created.
         */
        private ColorStateList selectedTint;
        private ColorStateList normalTint;

        NavigationAdapter() {
            this.selectedTint = ContextCompat.getColorStateList(getContext(), R.color.colorPrimary);
            this.normalTint = ContextCompat.getColorStateList(getContext(), R.color.color_second_light);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItem(parent, viewType);
        }

        public ItemViewHolder inflateItem(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(getContext())
                    .inflate(R.layout.navigation_action_item, parent, false));
        }

        public void bindItem(final ItemViewHolder holder, int position) {
            // Out-of-range positions, or a released list, give null, and the row is then left
            // unbound.
            final NavigationItem item = toolItems == null || position >= toolItems.size() ? null : toolItems.get(position);
            if (item != null) {
                holder.titleView.setText(item.title);
                holder.thumb.setImageResource(item.iconRes);
                // Only the tool at selectedIndex gets the primary tint; every other row is reset
                // to the normal tint, so a reused holder does not keep an old tint.
                if (selectedIndex == position) {
                    ImageViewCompat.setImageTintList(holder.thumb, selectedTint);
                } else {
                    ImageViewCompat.setImageTintList(holder.thumb, normalTint);
                }
                holder.itemView.setSelected(selectedIndex == position);
                // The icon resource doubles as the view id, and that id is what the listener
                // receives to tell which tool was tapped.
                holder.itemView.setId(item.iconRes);
                ClickUtils.setOnClickListener(holder.itemView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Duration, subtitles and the tag-faces icon never take the highlight, but
                        // they still notify the listener.
                        boolean canSetSelected = item.iconRes != R.drawable.ic_stop_watch_48dp
                                && item.iconRes != R.drawable.ic_tag_faces_black_48dp
                                && item.iconRes != R.drawable.ic_text_editor_48dp;
                        if (canSetSelected) {
                            notifyItemChanged(selectedIndex);
                            // Uses the holder's current adapter position rather than the bound
                            // position, so the index stays right if the row has moved since
                            // binding.
                            selectedIndex = holder.getAdapterPosition();
                            notifyItemChanged(selectedIndex);
                        }
                        if (navigationListener != null) {
                            // The first argument is always 1 here; the second is the icon resource
                            // set as the view id above.
                            navigationListener.onNavigationItemClick(1, v.getId());
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 once release() has cleared toolItems.
            return toolItems == null ? 0 : toolItems.size();
        }
    }

}
