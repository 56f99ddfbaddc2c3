package unnamed;

import android.widget.Toast;

import com.fenlevan.videomaker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
            final File file = download(item.getUrl(), getDownloadDir());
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

    /** The file, or null when the download fails. */
    private static File download(String url, File dir) {
        File file = new File(dir, new File(url).getName());
        File part = new File(dir, file.getName() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return part.renameTo(file) ? file : null;
        } catch (Throwable e) {
            part.delete();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
