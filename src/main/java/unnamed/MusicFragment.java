/*
 * Keeps a list of tracks and one marked row for a page of the picker. onCreateView queues
 * loadItems on the shared background thread and posts the result back to the main thread, where
 * the list contents are replaced and the adapter is refreshed. The adapter builds each row from
 * items and the selected index. A tap goes through onItemClick, which marks the row and hands its
 * path on. Subclasses supply both abstract methods and may use appContext once the fragment is
 * attached.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlevan.videomaker.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A page of tracks to pick from: loadItems runs off the main thread when the page is made, the
 * tracks are listed, and a tap on one selects it (onItemClick; by default the track's file goes to
 * onItemSelected). The chosen file is reported to the Listener by the subclasses.
 */
public abstract class MusicFragment extends Fragment {
    /**
     * Static, so every page shares this one thread, and their loads run one after another, never
     * at the same time.
     */
    protected static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Brings load results back to the main thread, where items and the adapter are changed.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Application context taken in onAttach, so it outlives the activity; it is null before the
     * fragment is attached.
     */
    protected Context appContext;
    protected final ArrayList<MusicItem> items = new ArrayList<>();
    protected final RecyclerView.Adapter<ItemHolder> adapter = new MusicAdapter();
    private TextView emptyText;
    private Listener listener;
    /**
     * Adapter position of the marked row; -1 means no row is activated.
     */
    private int selected = -1;

    public interface Listener {
        void onMusicSelected(String audioPath);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Listener getListener() {
        return listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_list, container, false);
        RecyclerView list = view.findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        list.setAdapter(adapter);
        emptyText = view.findViewById(R.id.text_empty);
        executor.execute(() -> {
            final ArrayList<MusicItem> loaded = loadItems();
            handler.post(() -> {
                // The list is replaced here, on the main thread, so the adapter never sees it
                // change from the background thread. A null result leaves the list empty and shows
                // the empty text.
                items.clear();
                if (loaded != null) {
                    items.addAll(loaded);
                }
                emptyText.setText(R.string.music_list_empty);
                emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
            });
        });
        return view;
    }

    protected abstract ArrayList<MusicItem> loadItems();

    protected abstract void onItemSelected(String audioPath);

    protected void onItemClick(MusicItem item, int position) {
        select(position);
        // Passes the path stored on the item, which is null until setLocalPath has been called on
        // it.
        onItemSelected(item.getLocalPath());
    }

    protected void select(int position) {
        selected = position;
        // Redraws every row, because both the previously marked row and the new one need their
        // activated state changed.
        adapter.notifyDataSetChanged();
    }

    public void clearSelection() {
        select(-1);
    }

    /** What the second line of a track shows: its length. */
    protected String getInfo(MusicItem item) {
        // Milliseconds are cut to whole seconds first: 125900 ms gives 125 s, shown as 02:05.
        return DateUtils.formatElapsedTime(item.getDuration() / 1000);
    }

    protected static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView info;

        ItemHolder(View view) {
            super(view);
            title = view.findViewById(R.id.music_title);
            info = view.findViewById(R.id.text_info);
        }
    }

    private class MusicAdapter extends RecyclerView.Adapter<ItemHolder> {
        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.music_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final ItemHolder holder, int position) {
            MusicItem item = items.get(position);
            holder.title.setText(item.getTitle());
            holder.info.setText(getInfo(item));
            holder.itemView.setActivated(position == selected);
            holder.itemView.setOnClickListener(v -> {
                // Reads the position at click time rather than the bound position, because rows
                // may have moved since binding. A holder no longer in the list gives -1, which the
                // range check drops.
                int pos = holder.getAdapterPosition();
                if (pos >= 0 && pos < items.size()) {
                    onItemClick(items.get(pos), pos);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
