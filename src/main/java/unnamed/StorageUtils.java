package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Folders of downloaded content in the app's private storage.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    /**
     * The folder of the given name, made when missing.
     */
    public static File getDirectory(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }
}
