package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Folders of the app: public ones in the device's shared storage (seen by other apps and the media
 * store), private ones in the app's own storage.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /** A folder in the shared storage; it may not exist yet (see ensureExists). */
    public static File getPublicDir(Context context, String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    /** A folder in the app's own storage, created when missing. */
    public static File getPrivateDir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        ensureExists(dir);
        return dir;
    }

    public static boolean ensureExists(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Downloads url into file through a ".part" file beside it; false, with nothing left behind,
     * on any error or a status other than 200. Call off the main thread.
     */
    public static boolean download(String url, File file) {
        File part = new File(file.getParentFile(), file.getName() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return part.renameTo(file);
        } catch (Throwable e) {
            part.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
