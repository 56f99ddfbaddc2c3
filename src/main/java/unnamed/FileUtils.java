package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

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
        boolean done;
        try (OutputStream out = new FileOutputStream(part)) {
            done = JsonRequester.fetch(url, out);
        } catch (Throwable e) {
            done = false;
        }
        if (done && part.renameTo(file)) {
            return true;
        }
        part.delete();
        return false;
    }
}
