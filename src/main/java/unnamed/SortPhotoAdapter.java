/*
 * Binds each file path in the list to a centre-cropped thumbnail cell and attaches the drag touch
 * listener to each cell it creates. The screen does the reordering on the shared list, and this
 * adapter only relays the move to RecyclerView.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appsupport.mediapicker.glide.GlideImageLoader;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlevan.videomaker.R;

import java.util.ArrayList;

/**
 * The grid of picked photos to reorder. The screen moves entries in getItems() (the list it gave)
 * and then calls onItemMoved; a touch on a cell goes to the drag listener.
 */
public class SortPhotoAdapter extends BaseRecyclerAdapter<String> {

    /**
     * Read only in onCreateItemViewHolder, so cells created before setDragTouchListener keep the
     * earlier listener or none.
     */
    private View.OnTouchListener dragTouchListener;

    static class SortViewHolder extends ItemHolder {
        final ImageView thumbView;

        SortViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.image_thumb);
        }
    }

    public SortPhotoAdapter(Context context, ArrayList<String> filePaths) {
        super(context, filePaths);
    }

    public void setDragTouchListener(View.OnTouchListener dragTouchListener) {
        this.dragTouchListener = dragTouchListener;
    }

    public void onItemMoved(int fromPosition, int toPosition) {
        // Only animates the move; the list entry must already sit at toPosition, or rebound cells
        // show the wrong photo.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        SortViewHolder holder = new SortViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.sort_photo_item, parent, false));
        holder.itemView.setOnTouchListener(dragTouchListener);
        return holder;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItem(position) is a file path, which Glide loads into the cell's ImageView.
        GlideImageLoader.with(getContext()).load(getItem(position)).centerCrop().into(((SortViewHolder) holder).thumbView);
    }
}
