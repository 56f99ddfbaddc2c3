/*
 * Chooses a row type per item: an entry that is an AdItemMarker gets an empty full-width
 * FrameLayout, and every other entry inflates getItemLayout. On bind, an ad entry is handed that
 * FrameLayout and the adapter's item count to fill. An image entry gets its path loaded
 * center-cropped into the thumbnail, and its name shown as the title.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appsupport.mediapicker.glide.GlideImageLoader;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlevan.videomaker.R;

/**
 * The picker's album list: one row per folder with its first image and its name. An entry that is
 * an AdItemMarker gets a full-width row that it fills with its ad.
 */
public class AlbumAdapter extends BaseRecyclerAdapter<ImageItem> {

    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_AD = 1;

    /**
     * Holds the views of a folder row; a view missing from the layout is null, and onBind checks
     * for that case only on the title.
     */
    static class ImageHolder extends ItemHolder {
        final ImageView thumbView;
        final TextView titleView, countView;

        ImageHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.image_thumb);
            titleView = itemView.findViewById(R.id.text_title);
            countView = itemView.findViewById(R.id.text_count);
        }
    }

    public AlbumAdapter(Context context) {
        super(context);
    }

    protected int getItemLayout() {
        return R.layout.album_item;
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with onBindItemViewHolder, which casts the ad row's itemView to ViewGroup.
        return getItem(position) instanceof AdItemMarker ? TYPE_AD : TYPE_IMAGE;
    }

    @Override
    public BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            FrameLayout adContainer = new FrameLayout(getContext());
            // RecyclerView.LayoutParams makes the row span the list's width while its height
            // follows the ad.
            adContainer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ItemHolder(adContainer);
        }
        return new ImageHolder(LayoutInflater.from(getContext()).inflate(getItemLayout(), parent, false));
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageItem item = getItem(position);
        // A null item, from a position outside the list, matches neither branch and leaves the row
        // as it was.
        if (item instanceof AdItemMarker) {
            ((AdItemMarker) item).bindAd((ViewGroup) holder.itemView, getItemCount());
        } else if (item != null && holder instanceof ImageHolder) {
            ImageHolder imageHolder = (ImageHolder) holder;
            GlideImageLoader.with(getContext()).load(item.getPath()).centerCrop().into(imageHolder.thumbView);
            if (imageHolder.titleView != null) {
                imageHolder.titleView.setText(item.getName());
            }
        }
    }
}
