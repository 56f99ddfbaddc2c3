/*
 * Adds a pick-count badge to the album grid. The parent binds each cell first, then the count for
 * the cell's path is looked up in the shared map.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlevan.videomaker.R;

import java.util.Map;

/**
 * The picker's photo grid. Each cell shows how many times its photo is picked, read from the
 * screen's map of counts by path.
 */
public class PhotoAdapter extends AlbumAdapter {

    /**
     * Owned by the screen and read only at bind time, so a changed count appears once that cell is
     * rebound.
     */
    private final Map<String, SelectionCounter> selectionCounts;

    public PhotoAdapter(Context context, Map<String, SelectionCounter> selectionCounts) {
        super(context);
        this.selectionCounts = selectionCounts;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.photo_item;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindItemViewHolder(holder, position);
        ImageItem item = getItem(position);
        // Only ImageHolder cells with a photo path get a badge; other holders are left as the
        // parent bound them.
        if (holder instanceof ImageHolder && item != null && item.getPath() != null) {
            SelectionCounter counter = selectionCounts.get(item.getPath());
            // A path missing from the map counts as 0, which hides the badge; a counter of 2 shows
            // "2".
            int count = counter != null ? counter.getCount() : 0;
            ((ImageHolder) holder).countView.setText(String.valueOf(count));
            ((ImageHolder) holder).countView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
