package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Dissolve: the outgoing page falls apart in a 12 by 12 grid of cells, cleared one after another
 * in an order shuffled by randomize, until the incoming page shows everywhere.
 */
public class SpiralTransition extends BasePageEffect {
    private static final int CELLS = 12;
    private final int[] order = new int[CELLS * CELLS];

    public SpiralTransition(SceneRenderer renderer) {
        super(renderer);
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        randomize();
    }

    @Override
    public void randomize() {
        for (int i = order.length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int cell = order[i];
            order[i] = order[j];
            order[j] = cell;
        }
    }

    @Override
    void drawEffect(Canvas canvas, Matrix pageMatrix, Matrix frameMatrix, Bitmap frameBitmap, Paint framePaint, int slotIndex, int frameIndex, int canvasWidth, int canvasHeight) {
        canvas.drawBitmap(frameBitmap, frameMatrix, framePaint);
        if (SlotGeometry.isInSlotStart(slotIndex, frameIndex) && slotIndex != 0) {
            float progress = (frameIndex - SlotGeometry.slotBounds(slotIndex)[0]) / 30f;
            canvas.drawBitmap(createMask(getPageBitmap(slotIndex), progress, canvasWidth, canvasHeight), pageMatrix, framePaint);
        }
    }

    private Bitmap createMask(Bitmap page, float progress, int width, int height) {
        Bitmap mask = createBitmap(page.getWidth(), page.getHeight());
        Canvas canvas = new Canvas(mask);
        canvas.drawBitmap(page, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        float cellW = (float) width / CELLS, cellH = (float) height / CELLS;
        int cleared = Math.round(progress * order.length);
        for (int i = 0; i < cleared; i++) {
            int col = order[i] % CELLS, row = order[i] / CELLS;
            canvas.drawRect(col * cellW, row * cellH, (col + 1) * cellW, (row + 1) * cellH, paint);
        }
        paint.setXfermode(null);
        return mask;
    }

    @Override
    public int getModeCount() {
        return 1;
    }
}
