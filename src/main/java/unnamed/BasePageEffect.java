package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import java.io.File;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shared effect base class that manages page bitmap access, overlay drawing, and a temporary cache.
 */
abstract class BasePageEffect implements ItemEffect {
    /**
     * Static, so one decoded overlay is shared by every effect instance and replaced on each
     * overlay frame.
     */
    private static Bitmap overlayBitmap;

    private final Map<String, Bitmap> cache = new ConcurrentHashMap<>();
    final Random random = new Random();
    /**
     * Subclasses change this paint's alpha and transfer mode, and those changes persist between
     * frames unless reset.
     */
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final SceneRenderer pageSource;

    /**
     * Creates the effect and keeps a reference to the page renderer that supplies cached bitmaps.
     */
    BasePageEffect(SceneRenderer pageSource) {
        this.pageSource = pageSource;
        ScaleState.ensureMinScale();
    }

    @Override
    public void setMode(int mode) {
        clearCache();
    }

    /**
     * Draws the frame through the selected effect and then renders the optional overlay sprite on top.
     */
    @Override
    public void drawFrame(Canvas canvas, Matrix pageMatrix, Matrix frameMatrix, Bitmap frameBitmap, Paint framePaint, int slotIndex, int frameIndex, int canvasWidth, int canvasHeight) {
        // Any Throwable, such as a failed allocation or a missing page bitmap, falls back to the
        // plain frame and skips the overlay. Errors in the fallback are ignored.
        try {
            drawEffect(canvas, pageMatrix, frameMatrix, frameBitmap, framePaint, slotIndex, frameIndex, canvasWidth, canvasHeight);
            drawOverlay(canvas, framePaint, slotIndex, frameIndex, canvasWidth, canvasHeight);
        } catch (Throwable ex) {
            try {
                // fallback: draw raw frame
                canvas.drawBitmap(frameBitmap, frameMatrix, framePaint);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Draws the configured overlay file for the current slot, if one exists for the destination page.
     */
    private void drawOverlay(Canvas canvas, Paint framePaint, int slotIndex, int frameIndex, int canvasWidth, int canvasHeight) {
        // The overlay belongs to the next slot and plays during the 30 frames before it starts; a
        // slot starting at 100 shows it on frames 70 to 99, localFrame 0 to 29.
        int destination = slotIndex + 1;
        String label = getPageName(destination);

        if (!TextUtils.isEmpty(label)) {
            int[] slot = SlotGeometry.slotBounds(destination);
            int startFrame = slot[0] - 30;
            int endFrame = slot[0];

            // Slots starting at frame 30 or earlier get no overlay.
            if (startFrame > 0 && frameIndex >= startFrame && frameIndex < endFrame) {
                int localFrame = frameIndex - startFrame;

                drawOverlayFile(canvas, localFrame, framePaint, canvasWidth, canvasHeight, label);
            }
        }
    }

    /**
     * Loads the next overlay frame from disk and stretches it across the full canvas.
     */
    void drawOverlayFile(Canvas canvas, int localFrame, Paint framePaint, int canvasWidth, int canvasHeight, String pageName) {
        if (localFrame >= 0 && !TextUtils.isEmpty(pageName)) {
            // Recycles the previous overlay before decoding the next, so only one is held.
            if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                try {
                    overlayBitmap.recycle();
                } catch (Throwable ignored) {
                }

                overlayBitmap = null;
            }

            // decodeFile returns null for a missing or undecodable file, and then nothing is
            // drawn. The number is incremented here and again in buildFilePath, so localFrame 0
            // reads "2.png".
            overlayBitmap = BitmapFactory.decodeFile(buildFilePath(localFrame + 1, pageName), null);

            if (overlayBitmap != null) {
                // Stretched to the full canvas without keeping the aspect ratio.
                canvas.drawBitmap(overlayBitmap, new Rect(0, 0, overlayBitmap.getWidth(), overlayBitmap.getHeight()), new Rect(0, 0, canvasWidth, canvasHeight), framePaint);
            }
        }
    }

    /**
     * Builds the overlay file path for a specific frame index.
     */
    private String buildFilePath(int frameNumber, String label) {
        // The path is relative to the label; for example, label "a" with frameNumber 1 gives
        // "a/2.png" using the platform separator.
        return label + File.separator + (frameNumber + 1) + ".png";
    }

    /**
     * Clears any effect-specific cache owned by this renderer.
     */
    private void clearCache() {
        try {
            cache.clear();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Delegates the actual page or slice composition to the concrete effect implementation.
     */
    abstract void drawEffect(Canvas canvas, Matrix pageMatrix, Matrix frameMatrix, Bitmap frameBitmap, Paint framePaint, int slotIndex, int frameIndex, int canvasWidth, int canvasHeight);

    @Override
    public void randomize() {
    }

    /**
     * Creates the bitmap used by the effect, retrying after a GC hint if the allocation fails.
     */
    Bitmap createBitmap(int width, int height) {
        // Up to three attempts with a GC hint between them; the third failure propagates to
        // drawFrame's catch.
        try {
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (Throwable error) {
            // GC may help reclaim memory on Android
            try {
                System.gc();
                return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (Throwable inner) {
                // last attempt; any error propagates
                return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
        }
    }

    /**
     * Returns a validated page bitmap from the renderer cache or throws when the source is unusable.
     */
    Bitmap getPageBitmap(int slotIndex) {
        // Throws instead of returning null; drawFrame catches this and draws the plain frame.
        Bitmap bitmap = pageSource != null ? pageSource.getCachedBitmap(slotIndex) : null;

        if (bitmap == null) {
            throw new NullPointerException("Can't draw a null bitmap");
        }

        if (bitmap.isRecycled()) {
            throw new IllegalStateException("Can't draw a recycled bitmap");
        }

        return bitmap;
    }

    /**
     * Looks up the label for a page index through the scene renderer.
     */
    String getPageName(int slotIndex) {
        return pageSource != null ? pageSource.getLabel(slotIndex) : null;
    }

    /**
     * Draws a bitmap with an alpha ramp that tracks how far the current frame is into its transition.
     */
    void drawWithAlpha(Canvas canvas, Bitmap pageBitmap, Matrix pageMatrix, int localFrame, int totalFrames) {
        // Alpha rises linearly; 15 of 30 frames gives 127 after truncation. It is not clamped past
        // totalFrames.
        int alpha = (int) lerp((float) localFrame / totalFrames, 0, 255);

        alphaPaint.setAlpha(alpha);
        canvas.drawBitmap(pageBitmap, pageMatrix, alphaPaint);
    }

    /**
     * Interpolates between two values for the fade/easing maths used by this class.
     */
    private float lerp(float value, float a, float b) {
        return a + (b - a) * value;
    }
}
