package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Root of the app's list adapters: the item click listener that the screens set, and the view
 * holders that the rows extend.
 */
public abstract class RecyclerAdapterBase extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     * A row; rootView is its item view.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;

        public BaseViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
        }
    }

    public static class ViewHolder extends BaseViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemHolder extends BaseViewHolder {
        public ItemHolder(View itemView) {
            super(itemView);
        }
    }

    protected OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
