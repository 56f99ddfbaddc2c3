/*
 * Lets the user build a list of up to five audio tracks, and drives one MusicPlayer with either a
 * theme sound or a user-chosen file. addMusic appends a MusicTrack with its duration from
 * getDurationMs, updates the "[n/5]" badge and hides the hint. A row's delete icon removes the
 * track and reports the new count through MusicActionListener. Tapping a row reports a start time
 * in seconds, summed from the earlier tracks. setThemeMediaPath and setUserMediaPath load a file
 * and toggle the theme-sound layout, and getCurrentMediaPath prefers the theme path over the user
 * path.
 */
package com.fenlevan.videomaker.ui;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlevan.videomaker.R;
import com.fenlevan.videomaker.activity.MusicPlayer;

import java.io.File;
import java.util.ArrayList;

import unnamed.MusicTrack;
import unnamed.NumberParser;

public class NavigationMusicView extends FrameLayout implements View.OnClickListener {
    private RecyclerView recyclerView;
    private TextView hintText;
    private TextView badgeText;
    /**
     * Its clicks are wired by setOnAddMusicListener, which applies the five-track cap.
     */
    private View addMusicView;
    private View audioLayout;
    /**
     * Shown after a theme path loads; hidden when a user path loads or hideThemeSound runs.
     */
    private View themeSoundLayout;
    private TextView percentText;
    /**
     * Capped at five entries by addMusic and by the add-music click handler.
     */
    private final ArrayList<MusicTrack> musicList = new ArrayList<>();

    private MusicAdapter adapter;
    private MusicActionListener musicListener;

    /**
     * Takes precedence in getCurrentMediaPath; setUserMediaPath and hideThemeSound clear it.
     */
    private String themeMediaPath;
    private String userMediaPath;
    /**
     * One player serves both theme and user audio, so each successful load targets the same
     * instance.
     */
    private final MusicPlayer player = new MusicPlayer();

    public NavigationMusicView(Context context) {
        this(context, null);
    }

    public NavigationMusicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationMusicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public NavigationMusicView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.navigation_music_view, this);

        recyclerView = findViewById(R.id.recycler_view);
        hintText = findViewById(R.id.text_hint);
        badgeText = findViewById(R.id.text_badge);
        addMusicView = findViewById(R.id.layout_add_music);
        audioLayout = findViewById(R.id.layout_audio_view);
        percentText = findViewById(R.id.text_percent);
        themeSoundLayout = findViewById(R.id.layout_theme_sound);
        findViewById(R.id.image_close).setOnClickListener(this);

        // Matches the empty list; the 5 is the same cap used in addMusic.
        badgeText.setText("[0/5]");
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new MusicAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_close && musicListener != null) {
            musicListener.onCloseClicked();
        }
    }

    /**
     * Clears the listener and tracks and releases the player; the stored paths and the badge text
     * are left unchanged.
     */
    public void reset() {
        musicListener = null;
        musicList.clear();
        player.release();
    }

    /**
     * Returns the live list itself, so changes made through it skip the adapter and the badge.
     */
    public ArrayList<MusicTrack> getMusicList() {
        return musicList;
    }

    public void setOnAddMusicListener(final OnClickListener listener) {
        addMusicView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener only fires while fewer than five tracks exist; at five the
                // click does nothing.
                if (musicList.size() < 5 && listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void hideThemeSound() {
        // The theme path is cleared even if the layout is already hidden. Only when the layout was
        // visible is the user path reloaded, and setUserMediaPath resets the player if that file
        // is gone.
        themeMediaPath = null;
        if (themeSoundLayout.getVisibility() != GONE) {
            themeSoundLayout.setVisibility(GONE);
            setUserMediaPath(userMediaPath);
        }
    }

    public void setThemeMediaPath(String path) {
        try {
            // A missing or empty path resets the player and leaves themeMediaPath and the layout
            // as they were. Any exception during loading is swallowed, so themeMediaPath may keep
            // its old value.
            if (isFileExisting(path)) {
                player.load(path, false);
                themeMediaPath = path;
                themeSoundLayout.setVisibility(VISIBLE);
            } else {
                player.reset();
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Clears both paths but leaves the theme layout's visibility unchanged.
     */
    public void clearMedia() {
        themeMediaPath = null;
        userMediaPath = null;
        player.reset();
    }

    public void setUserMediaPath(String path) {
        try {
            // On success the user file wins: the theme path is cleared and its layout hidden.
            if (isFileExisting(path)) {
                player.load(path, false);
                themeMediaPath = null;
                userMediaPath = path;
                themeSoundLayout.setVisibility(GONE);
            } else {
                player.reset();
            }
        } catch (Throwable ignored) {}
    }

    public boolean hasThemeMedia() {
        return isFileExisting(themeMediaPath);
    }

    public String getCurrentMediaPath() {
        // File existence is checked again on each call. If the theme file has been deleted the
        // user path is returned, and null if neither exists.
        return isFileExisting(themeMediaPath) ? themeMediaPath : (isFileExisting(userMediaPath) ? userMediaPath : null);
    }

    public void addMusic(String filePath) {
        // A track is added only if the file exists and fewer than five are listed. Its duration is
        // read first and is 0 when unreadable. The same path may be added more than once.
        if (isFileExisting(filePath) && musicList.size() < 5 && musicList.add(new MusicTrack(filePath,
                getDurationMs(filePath)))) {
            // The new track is last; adding a third track gives size 3 and position 2.
            int size = musicList.size(), position = size - 1;
            adapter.notifyItemInserted(position);
            if (size > 0 && hintText.getVisibility() == VISIBLE) {
                hintText.setVisibility(GONE);
            }
            // Unlike deletion, adding does not call onMusicListChanged.
            badgeText.setText("[" + size + "/5]");
            recyclerView.scrollToPosition(position);
        }
    }

    private static class MusicViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private ImageView deleteButton;

        MusicViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.music_title);
            deleteButton = itemView.findViewById(R.id.image_close);
        }
    }

    private class MusicAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            onBindViewHolder((MusicViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return musicList.size();
        }

        @Override
        public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MusicViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.navigation_music_item, parent, false));
        }

        public void onBindViewHolder(MusicViewHolder holder, int position) {
            // Only the file name is shown, not the full path.
            File file = new File(musicList.get(position).getPath());
            holder.titleText.setText(file.getName());
            holder.deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The live position is re-read and range-checked so a tap on a row already
                    // removed or unbound is ignored.
                    int position = holder.getAdapterPosition();
                    if (position >= 0 && position < musicList.size()) {
                        musicList.remove(position);
                        int size = musicList.size();
                        badgeText.setText("[" + size + "/5]");
                        // The hint comes back once the last track is deleted.
                        hintText.setVisibility(size == 0 ? VISIBLE : GONE);
                        adapter.notifyItemRemoved(position);
                        if (musicListener != null) {
                            musicListener.onMusicListChanged(size);
                        }
                    }
                }
            });
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (musicListener != null) {
                        // Start time is the total duration of all tracks before this one.
                        int duration = 0, position = holder.getAdapterPosition();
                        // Durations of rows 0 to position-1 are added, so position 0 or -1 gives
                        // 0. Tracks of 90500 ms and 120000 ms before row 2 sum to 210500.
                        if (position > 0) {
                            for (int i = 0; i < position; i++) {
                                // The bounds check skips an index past the end of the list.
                                MusicTrack track = (i < musicList.size() ? musicList.get(i) : null);
                                if (track != null) {
                                    duration += track.getDuration();
                                }
                            }
                        }
                        // Integer division reports whole seconds, so 210500 ms becomes 210.
                        musicListener.onPlayClicked(duration / 1000, holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Reads the duration in milliseconds from the file's metadata. It returns 0 for a missing
     * file, a failed read or an unparsable value, using 0 as the parse fallback. The retriever is
     * released in finally on every path.
     */
    public int getDurationMs(String filePath) {
        if (isFileExisting(filePath)) {
            MediaMetadataRetriever retriever = null;
            try {
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(filePath);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                return NumberParser.parseInt(duration, 0);
            } catch (Throwable ignored) {
            } finally {
                if (retriever != null) {
                    try {
                        retriever.release();
                    } catch (Throwable ignored) {}
                }
            }
        }
        return 0;
    }

    private boolean isFileExisting(String filePath) {
        try {
            // Null or empty paths count as missing, and any exception from the check also yields
            // false.
            return !TextUtils.isEmpty(filePath) && new File(filePath).exists();
        } catch (Throwable ignored) {
        }
        return false;
    }

    public void setOnNavigationMusicListener(MusicActionListener musicListener) {
        this.musicListener = musicListener;
    }

    public void setPreparedListener(MediaPlayer.OnPreparedListener listener) {
        player.setOnPreparedListener(listener);
    }

    public void setErrorListener(MediaPlayer.OnErrorListener listener) {
        player.setOnErrorListener(listener);
    }

    /**
     * These playback calls act on the shared player, whichever file was loaded into it.
     */
    public void startPlayback() {
        player.start();
    }

    public void seekTo(int msec) {
        player.seekTo(msec);
    }

    public void pausePlayback() {
        player.pause();
    }

    /**
     * startTime is in seconds and position is the adapter position. Here onMusicListChanged fires
     * only after a deletion.
     */
    public interface MusicActionListener {
        void onCloseClicked();
        void onPlayClicked(int startTime, int position);
        void onMusicListChanged(int musicCount);
    }
}
