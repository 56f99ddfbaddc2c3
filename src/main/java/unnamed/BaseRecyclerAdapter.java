package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Adapter over a list of items. Subclasses build and bind rows in onCreateItemViewHolder and
 * onBindItemViewHolder; a tap on a row goes to onItemClick, which hands it to the listener.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerAdapterBase {

    private final Context context;
    private final ArrayList<T> items;

    public BaseRecyclerAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    /**
     * The list itself is kept, not a copy: changes made through the adapter show in it.
     */
    public BaseRecyclerAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        this.items = items != null ? items : new ArrayList<T>();
    }

    public Context getContext() {
        return context;
    }

    public ArrayList<T> getItems() {
        return items;
    }

    /**
     * Null for a position outside the list.
     */
    public T getItem(int position) {
        return position > -1 && position < items.size() ? items.get(position) : null;
    }

    public T removeItem(int position) {
        T item = getItem(position);
        if (item != null) {
            items.remove(position);
            notifyRemoved(position);
        }
        return item;
    }

    public void addItems(Collection<? extends T> newItems) {
        items.addAll(newItems);
    }

    public void clearItems() {
        items.clear();
    }

    public void refreshAll() {
        notifyDataSetChanged();
    }

    /**
     * Redraws one row; a position outside the list (such as -1 for "none") is ignored.
     */
    public void refreshItem(int position) {
        if (position > -1 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }

    public void notifyRemoved(int position) {
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder = onCreateItemViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    onItemClick(holder, v, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION || onItemClickListener == null) {
                    return false;
                }
                onItemClickListener.onItemLongClick(v, position);
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindItemViewHolder(holder, position);
    }

    /**
     * The row for a view type. Subclasses that override onCreateViewHolder itself need not give it.
     */
    public BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        throw new UnsupportedOperationException("onCreateItemViewHolder");
    }

    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(view, position);
        }
    }
}
