package unnamed;

import android.graphics.Canvas;

/**
 * Dissolve: the outgoing page falls apart in a 12 by 12 grid of cells, cleared one after another
 * in an order shuffled by randomize, until the incoming page shows everywhere.
 */
public class DissolveTransition extends MaskTransition {
    private static final int CELLS = 12;
    private final int[] order = new int[CELLS * CELLS];

    public DissolveTransition(SceneRenderer renderer) {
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
    void clearMask(Canvas canvas, float progress, int width, int height) {
        float cellW = (float) width / CELLS, cellH = (float) height / CELLS;
        int cleared = Math.round(progress * order.length);
        for (int i = 0; i < cleared; i++) {
            int col = order[i] % CELLS, row = order[i] / CELLS;
            canvas.drawRect(col * cellW, row * cellH, (col + 1) * cellW, (row + 1) * cellH, paint);
        }
    }

    @Override
    public int getModeCount() {
        return 1;
    }
}
