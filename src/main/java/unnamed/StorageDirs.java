package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Public folders where the app saves its videos.
 */
public final class StorageDirs {

    private StorageDirs() {
    }

    /**
     * The folder of the given name in the shared Movies folder, made when missing.
     */
    public static File getOutputDir(Context context, String name) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), name);
        dir.mkdirs();
        return dir;
    }
}
