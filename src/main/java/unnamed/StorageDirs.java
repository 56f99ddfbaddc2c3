package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Folders for the app's outputs.
 */
public class StorageDirs {

    /** The named folder under the shared Movies folder, created if missing. */
    public static File getOutputDir(Context context, String name) {
        final File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), name);
        dir.mkdirs();
        return dir;
    }
}
