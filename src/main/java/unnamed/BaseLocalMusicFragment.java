/*
 * Queries the external audio table of the media store, sorted by title, and makes a MusicItem of
 * each row whose path is an existing file.
 */
package unnamed;

import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

/**
 * The page of the music on the device: the audio files that the media store knows, by title.
 */
public abstract class BaseLocalMusicFragment extends MusicFragment {

    @Override
    protected ArrayList<MusicItem> loadItems() {
        ArrayList<MusicItem> list = new ArrayList<>();
        // Read back by index, so the order of path, title and duration must match the getString
        // and getInt calls.
        String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DURATION};
        try (Cursor cursor = appContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Audio.Media.TITLE)) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Skips rows whose file is gone from storage.
                if (path != null && new File(path).isFile()) {
                    MusicItem item = new MusicItem(cursor.getString(1), path, cursor.getInt(2));
                    item.setLocalPath(path);
                    list.add(item);
                }
            }
        } catch (Throwable ignored) {
        }
        // A failed query gives the rows read so far, and a null cursor gives an empty list.
        return list;
    }
}
