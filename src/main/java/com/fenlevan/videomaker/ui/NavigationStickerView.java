/*
 * Shows a horizontal strip whose first entry is an add button; later entries would show images
 * loaded from the strings in items. initViews seeds items with a placeholder for position 0, which
 * the adapter draws as the add-photo icon, while other positions load items.get(position) and show
 * the edit icon. Each click moves selectedIndex and is reported to the NavigationItemListener.
 */
package com.fenlevan.videomaker.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appsupport.mediapicker.glide.GlideApp;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlevan.videomaker.R;

import java.util.ArrayList;

import unnamed.GlideOptions;

public class NavigationStickerView extends FrameLayout {
    /**
     * Index 0 is a placeholder reserved for the add entry, so list indexes line up with adapter
     * positions.
     */
    private final ArrayList<String> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private StickerAdapter adapter;
    private NavigationItemListener listener;
    /**
     * -1 means nothing is selected; set to the clicked position on each click.
     */
    private int selectedIndex = -1;

    public NavigationStickerView(Context context) {
        this(context, null);
    }

    public NavigationStickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationStickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public NavigationStickerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        // The placeholder makes getItemCount return 1 from the start, so the add entry is always
        // present.
        items.add("");
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayout.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        adapter = new StickerAdapter();
        recyclerView.setAdapter(adapter);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(recyclerView, params);
    }

    public void setOnNavigationItemListener(NavigationItemListener listener) {
        this.listener = listener;
    }

    private static class StickerViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbView;
        private ImageView editView;

        StickerViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.image_thumb);
            editView = itemView.findViewById(R.id.image_edit);
            // The edit icon shows the clear-photo drawable on every row; bind hides it for
            // position 0.
            editView.setImageResource(R.drawable.ic_menu_clear_photo);
        }
    }

    private class StickerAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            onBindViewHolder((StickerViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StickerViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.navigation_layout_item,
                    parent, false));
        }

        public void onBindViewHolder(StickerViewHolder holder, int position) {
            // Position 0 loads the add-photo drawable; other positions pass their string to Glide
            // using the application context.
            Object data = position == 0 ? R.drawable.ic_add_photo : items.get(position);
            if (data != null) {
                GlideApp.with(getContext().getApplicationContext()).asBitmap().load(data).apply(GlideOptions.defaultOptions()).into(holder.thumbView);
            }
            holder.editView.setVisibility(position == 0 ? GONE : VISIBLE);
            // Position 0 is never drawn as selected, even when selectedIndex is 0.
            holder.itemView.setSelected(position > 0 && selectedIndex == position);
            ClickUtils.setOnClickListener(holder.itemView, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every click updates the selection and calls the listener, including a repeat
                    // click on the same row or on position 0.
                    notifyItemChanged(selectedIndex);
                    // If the row is no longer bound, getAdapterPosition gives -1 and the selection
                    // clears.
                    selectedIndex = holder.getAdapterPosition();
                    notifyItemChanged(selectedIndex);
                    if (listener != null) {
                        // The first argument is fixed at 7 for this view; the position is read
                        // again at call time.
                        listener.onNavigationItemClick(7, holder.getAdapterPosition());
                    }
                }
            });
            // Consumes clicks on the edit icon so they do not reach the item.
            holder.editView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }
}
