package unnamed;

import android.widget.Toast;

import com.fenlevan.videomaker.R;

import java.io.File;

/**
 * The page of online music: a tap on a track that is not on the device yet downloads it into
 * getDownloadDir() (under the last segment of its URL), then selects it; a downloaded track is
 * selected from there.
 */
public abstract class BaseMusicFragment extends MusicFragment {
    private MusicItem downloading;

    protected abstract File getDownloadDir();

    @Override
    protected void onItemClick(final MusicItem item, final int position) {
        String path = item.getLocalPath();
        if (path != null && new File(path).isFile()) {
            super.onItemClick(item, position);
            return;
        }
        if (downloading != null) {
            return;
        }
        downloading = item;
        select(position);
        executor.execute(() -> {
            final File target = new File(getDownloadDir(), new File(item.getUrl()).getName());
            final File file = FileUtils.download(item.getUrl(), target) ? target : null;
            handler.post(() -> {
                downloading = null;
                if (file != null) {
                    item.setLocalPath(file.getPath());
                    if (isAdded()) {
                        super.onItemClick(item, position);
                    }
                } else {
                    clearSelection();
                    if (appContext != null) {
                        Toast.makeText(appContext, R.string.music_download_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        });
    }

    @Override
    protected String getInfo(MusicItem item) {
        if (item == downloading) {
            return getString(R.string.music_downloading);
        }
        return item.getLocalPath() != null ? super.getInfo(item)
                : super.getInfo(item) + "  " + getString(R.string.music_download);
    }
}
