package unnamed;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Tells the media store about new files, so galleries and pickers list them.
 */
public class MediaStoreHelper {

    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
}
