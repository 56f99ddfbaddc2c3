package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Folders in the app's cache storage.
 */
public final class CacheDirs {

    private CacheDirs() {
    }

    /**
     * The folder of the given name, made when missing.
     */
    public static File getDir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        dir.mkdirs();
        return dir;
    }
}
