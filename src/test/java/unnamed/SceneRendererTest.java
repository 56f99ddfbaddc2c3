/*
 * Renders a slideshow of three solid photos onto a 120 x 120 bitmap and judges each frame by the
 * share of sampled pixels near a colour. The tests check what shows inside slots and transitions,
 * that every effect in TransitionManager animates in every mode, per-photo mode offsets, a frame
 * pattern folder, wipes on non-square frames, strip effects after a jump, and the motion of
 * animated items. setUp resets the static ScaleState before building a fresh renderer, so each
 * test starts from the same timing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Draws a slideshow of three solid photos (red, green, blue). At scale 4 slot 0 spans frames
 * 0..120, slot 1 90..210 and slot 2 180..300; the 0-to-1 transition runs over frames 90..120.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneRendererTest {
    private static final int SIZE = 120;
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SceneRenderer renderer;
    /**
     * One target for all draws; each draw replaces what the previous one left.
     */
    private final Bitmap target = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
    private final Canvas canvas = new Canvas(target);

    @Before
    public void setUp() throws Exception {
        // Scale is static state that outlives a test, so it is reset before the renderer is built.
        ScaleState.resetScale();
        renderer = new SceneRenderer();
        renderer.setSize(SIZE, SIZE);
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < COLORS.length; i++) {
            paths.add(solidPng(new File(tmp.getRoot(), "photo" + i + ".png"), COLORS[i]));
        }
        renderer.addImages(paths);
    }

    private static String solidPng(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** The share of pixels close to the given colour. */
    private float share(Bitmap bitmap, int color) {
        // Samples every fourth pixel in both directions: 120 / 4 = 30, so 900 samples. A sample
        // counts when all three channels are within 40 of the colour; alpha is ignored.
        int hits = 0, w = bitmap.getWidth(), h = bitmap.getHeight();
        for (int y = 0; y < h; y += 4) {
            for (int x = 0; x < w; x += 4) {
                int px = bitmap.getPixel(x, y);
                if (Math.abs(Color.red(px) - Color.red(color)) < 40 && Math.abs(Color.green(px) - Color.green(color)) < 40
                        && Math.abs(Color.blue(px) - Color.blue(color)) < 40) {
                    hits++;
                }
            }
        }
        return hits / (float) ((w / 4) * (h / 4));
    }

    @Test
    public void insideASlotOnlyItsPhotoShows() {
        // 45, 150 and 250 fall in the parts that only one slot covers: 0..90, 120..180 and
        // 210..300.
        int[] frames = {45, 150, 250};
        for (int i = 0; i < frames.length; i++) {
            renderer.draw(canvas, frames[i]);
            assertEquals("frame " + frames[i], 1f, share(target, COLORS[i]), 0.001f);
        }
    }

    @Test
    public void aTransitionBlendsBothPhotosAndMovesOn() {
        renderer.setEffectType(CollapseTransition.class);
        // Frame 100 is a third of the way through 90..120, so green has begun to show while red
        // still covers most of the frame. By 115 green has grown a lot, and at 125 the transition
        // is over.
        renderer.draw(canvas, 100);
        float early = share(target, Color.GREEN);
        assertTrue(early > 0.1f && share(target, Color.RED) > 0.4f);
        renderer.draw(canvas, 115);
        float late = share(target, Color.GREEN);
        assertTrue(late > early + 0.3f && share(target, Color.RED) > 0.05f);
        renderer.draw(canvas, 125);
        assertEquals(1f, share(target, Color.GREEN), 0.001f);
    }

    @Test
    public void jalousieTurnsItsStripsMidTransition() {
        renderer.setEffectType(SliceFlipEffect.class);
        renderer.draw(canvas, 100);
        // At 60 degrees each strip of the red photo shows about half of itself, black between.
        float red = share(target, Color.RED);
        assertTrue(red + "", red > 0.3f && red < 0.7f && share(target, Color.BLACK) > 0.3f);
    }

    @SuppressWarnings("unchecked")
    private List<ItemEffect> allEffects(TransitionManager manager) throws Exception {
        manager.init(renderer);
        Field field = TransitionManager.class.getDeclaredField("transitions");
        field.setAccessible(true);
        return (List<ItemEffect>) field.get(manager);
    }

    @Test
    public void everyEffectDrawsItsWindowInEachMode() throws Exception {
        // Drawing frame 100 first fills the renderer's bitmap cache, from which entry 2 is taken
        // as the incoming photo.
        renderer.draw(canvas, 100);
        Bitmap incoming = renderer.getCachedBitmap(2);
        List<ItemEffect> effects = allEffects(new TransitionManager());
        assertEquals(39, effects.size());
        Bitmap early = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        for (ItemEffect effect : effects) {
            for (int mode = 0; mode < effect.getModeCount(); mode++) {
                effect.setMode(mode);
                String name = effect.getClass().getSimpleName() + " mode " + mode;
                // 11 frames from 90 to 120. The canvas is cleared before each one, a snapshot is
                // taken at 93, and that snapshot is compared with the final frame 120, so an
                // effect that never changes fails.
                for (int frame = 90; frame <= 120; frame += 3) {
                    canvas.drawColor(0, android.graphics.PorterDuff.Mode.CLEAR);
                    // drawEffect, not drawFrame: a throw must fail here instead of falling back.
                    ((BasePageEffect) effect).drawEffect(canvas, new Matrix(), new Matrix(), incoming, new Paint(), 1, frame, SIZE, SIZE);
                    if (frame == 93) {
                        early = target.copy(Bitmap.Config.ARGB_8888, false);
                    }
                }
                assertFalse(name + " does not move", early.sameAs(target));
            }
        }
    }

    @Test
    public void getTransitionsOfPicksThatEffectForEveryPhoto() throws Exception {
        TransitionManager manager = new TransitionManager();
        for (ItemEffect effect : allEffects(manager)) {
            // For 3 photos the list has 4 entries: a PlainEffect first, then the same instance
            // once per photo.
            ArrayList<ItemEffect> chosen = manager.getTransitionsOf(effect.getClass(), 3);
            assertEquals(4, chosen.size());
            assertTrue(chosen.get(0) instanceof PlainEffect);
            for (int i = 1; i < 4; i++) {
                assertSame(effect, chosen.get(i));
            }
        }
    }

    @Test
    public void addedPhotosGetModesOfTheirOwnEffects() throws Exception {
        ArrayList<String> more = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            more.add("missing" + i + ".png");
        }
        renderer.addImages(more);
        // The same 40 missing paths are added twice, and neither duplicates nor unreadable files
        // are refused: 3 + 40 + 40 = 83 offsets.
        renderer.addImages(more);
        Field effectsField = SceneRenderer.class.getDeclaredField("effects");
        Field offsetsField = SceneRenderer.class.getDeclaredField("effectOffsets");
        effectsField.setAccessible(true);
        offsetsField.setAccessible(true);
        List<?> effects = (List<?>) effectsField.get(renderer);
        List<?> offsets = (List<?>) offsetsField.get(renderer);
        assertEquals(83, offsets.size());
        for (int i = 0; i < offsets.size(); i++) {
            // Each offset has to be a valid mode of the effect at the same index.
            assertTrue("photo " + i, (Integer) offsets.get(i) < ((ItemEffect) effects.get(i)).getModeCount());
        }
    }

    @Test
    public void patternFrameNShowsFileNPlusOne() throws Exception {
        File dir = tmp.newFolder("pattern");
        int[] colors = {Color.YELLOW, Color.CYAN, Color.MAGENTA};
        for (int i = 0; i < colors.length; i++) {
            solidPng(new File(dir, "d" + (i + 1) + ".png"), colors[i]);
        }
        // Files d1..d3 make the pattern, so frame 0 shows d1, frame 1 d2 and frame 2 d3.
        renderer.setFramePattern(dir.getPath());
        renderer.draw(canvas, 0);
        // Lets the prefetch of the next pattern frame finish.
        Thread.sleep(500);
        for (int frame = 0; frame < colors.length; frame++) {
            renderer.draw(canvas, frame);
            assertEquals("frame " + frame, 1f, share(target, colors[frame]), 0.001f);
        }
    }

    /** Draws the last frame of slot 1's window (red page, green photo) on a w x h frame. */
    private Bitmap endOfWindow(BasePageEffect effect, int mode, int w, int h) {
        // Frame 100 is drawn first so the renderer's state is that of slot 1's window, with the
        // red photo as the page.
        renderer.draw(canvas, 100);
        Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Bitmap green = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        effect.setMode(mode);
        effect.drawEffect(new Canvas(frame), new Matrix(), new Matrix(), green, new Paint(), 1, 120, w, h);
        return frame;
    }

    @Test
    public void wipesEndOnThePhotoInFramesThatAreNotSquare() {
        // The circle from the top-left corner of a portrait frame, the triangle from the top right
        // of a landscape one.
        assertEquals(1f, share(endOfWindow(new CircleTransition(renderer), 0, 60, 120), Color.GREEN), 0.001f);
        assertEquals(1f, share(endOfWindow(new TriangleTransition(renderer), 1, 120, 60), Color.GREEN), 0.001f);
    }

    @Test
    public void stripEffectsCutTheirOwnSlotsPages() {
        for (Class<? extends ItemEffect> type : Arrays.asList(StripFlipTransition.class, StripCubeTransition.class)) {
            renderer.setEffectType(type);
            renderer.draw(canvas, 100);
            // Slot 2's window (green to blue), as after a seek: slot 1's window never ended.
            renderer.draw(canvas, 190);
            assertEquals(type.getSimpleName(), 0f, share(target, Color.RED), 0.001f);
        }
    }

    /** A 60x40 yellow item from second 1 to 3, placed by the given matrix. */
    private void addItem(TransformType type, Matrix place) {
        AnimatedItem item = new AnimatedItem();
        Bitmap text = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        text.eraseColor(Color.YELLOW);
        item.setBitmap(text);
        item.setStartTime(1);
        item.setEndTime(3);
        item.setTransformType(type);
        item.setMatrix(place);
        renderer.getAnimatedItems().add(item);
    }

    @Test
    public void aGrowingItemGrowsAboutItsMiddle() {
        Matrix place = new Matrix();
        // The item then spans (30, 40)-(90, 80), with its middle at (60, 60).
        place.setTranslate(30, 40);
        addItem(TransformType.GROW, place);
        // Over halfway in: the item at (30, 40)-(90, 80) is squeezed to about rows 51 to 69.
        renderer.draw(canvas, 52);
        assertEquals(Color.YELLOW, target.getPixel(60, 60));
        // Row 45 is inside the placed item but outside the squeezed band, so the red photo shows
        // there.
        assertEquals(Color.RED, target.getPixel(60, 45));
    }

    @Test
    public void aFlyingItemIsRevealedFromTheLeftAsItEnters() {
        addItem(TransformType.FLY, new Matrix());

        renderer.draw(canvas, 25);
        // At frame 25 the item has not started yet.
        assertEquals(0f, share(target, Color.YELLOW), 0.001f);
        int[] frames = {40, 50, 70};
        // The expected right edge moves 2 px a frame from frame 30: 40 gives 20, 50 gives 40, and
        // by 70 the whole 60 px width is shown.
        int[] edges = {20, 40, 60};
        for (int i = 0; i < frames.length; i++) {
            renderer.draw(canvas, frames[i]);
            assertEquals(Color.YELLOW, target.getPixel(edges[i] - 4, 20));
            if (edges[i] < 60) {
                assertEquals(Color.RED, target.getPixel(edges[i] + 4, 20));
            }
        }
    }
}
