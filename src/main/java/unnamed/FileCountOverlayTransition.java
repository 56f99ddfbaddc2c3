/*
 * Draws the current page, then across a 60-frame window centred on a slot's first frame adds an
 * overlay frame chosen from the slot's page name, which is used as a directory path. The PNG count
 * of that directory, cached per path, decides whether frames are picked forward or reversed;
 * drawOverlayFile renders the chosen index.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Deprecated
public class FileCountOverlayTransition extends BasePageEffect {
    /**
     * Maps a directory path to its nonzero PNG count; a concurrent map tolerates draws from more
     * than one thread.
     */
    private final Map<String, Integer> fileCountCache = new ConcurrentHashMap<String, Integer>();

    public FileCountOverlayTransition(SceneRenderer renderer) {
        super(renderer);
    }

    @Override
    void drawEffect(Canvas canvas, Matrix baseMatrix, Matrix matrix, Bitmap bitmap, Paint paint, int slot, int frame, int width, int height) {
        drawOverlay(canvas, matrix, bitmap, paint, slot, frame, width, height);
    }

    void drawOverlay(Canvas canvas, Matrix matrix, Bitmap bitmap, Paint paint, int slot, int frame, int width, int height) {
        canvas.drawBitmap(bitmap, matrix, paint);

        int[] p = SlotGeometry.slotBounds(slot);
        // The window is [p0 − 30, p0 + 30); it is skipped whenever start is 0 or below, which
        // includes every slot whose first frame is at or before 30.
        int start = p[0] - 30;
        int end = p[0] + 30;
        if (start > 0 && frame >= start && frame < end) {
            String path = getPageName(slot);
            if (!TextUtils.isEmpty(path)) {
                int index = frame - start;
                int pngCount = countPngFiles(path);
                // 文件数不多于 36 时倒序取帧
                if (pngCount <= (int) (30 * 1.2F)) {
                    // At 36 files or fewer the index is mirrored: frame start gives 59, and frame
                    // start + 59 gives 0.
                    index = 60 - index - 1;
                }
                drawOverlayFile(canvas, index, paint, width, height, path);
            }
        }
    }

    /**
     * Returns 0 for an empty path, a missing or unreadable directory, or any thrown error, which
     * is swallowed.
     */
    private int countPngFiles(final String path) {
        int std = 0;
        try {
            if (TextUtils.isEmpty(path)) {
                return std;
            }
            Integer cur = 0;
            if (fileCountCache.containsKey(path)) {
                cur = fileCountCache.get(path);
            }
            // Zero results are never cached, so a directory with no PNGs is listed again on every
            // call.
            if (cur != null && cur != 0) {
                std = cur;
            } else {
                File file = new File(path);
                String[] files = file.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        // Matches any name ending in the letters png, with or without a dot before
                        // them.
                        return filename.endsWith("png");
                    }
                });
                if (files != null) {
                    std = files.length;
                }
                if (std > 0) {
                    fileCountCache.put(path, std);
                }
            }
        } catch (Throwable t) {
        }
        return std;
    }

    @Override
    public int getModeCount() {
        return 1;
    }
}
