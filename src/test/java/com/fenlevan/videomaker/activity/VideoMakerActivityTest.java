/*
 * Drives the slideshow editor under Robolectric with native graphics. open writes four
 * solid-colour PNGs to a temporary folder, launches the activity with the first three, and idles
 * the main looper. Each test then performs clicks, menu items, dialog choices or faked activity
 * results, and checks the outcome through the SceneRenderer.getInstance() object, through private
 * fields read by reflection, or through the started intents. idle and waitFor move the main
 * looper's clock forward so that posted and background work can finish before the assertions. Only
 * the download test starts a ContentServer, and tearDown stops it.
 */
package com.fenlevan.videomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;


import com.fenlevan.videomaker.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import contentserver.ContentServer;
import unnamed.FileCountOverlayTransition;
import unnamed.ZoomTransition;
import unnamed.SceneRenderer;
import unnamed.SliceFlipEffect;

/**
 * The editor opened as the main menu opens it, with three solid photos (red, green, blue); at the
 * default 3 s a photo the slideshow has 300 frames, photo 1 taking over during frames 90..120. The
 * screen is wide enough for the whole tool bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w560dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoMakerActivityTest {
    /**
     * Only the first three colours go to the editor at open; the fourth, yellow, is the photo that
     * the add test appends later.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The renderer is read through the same getInstance() call that rendererList uses, so
     * assertions see the state the UI actions left behind.
     */
    private final SceneRenderer renderer = SceneRenderer.getInstance();
    /**
     * Holds the four PNG paths in COLORS order; it stays empty until open fills it.
     */
    private final ArrayList<String> photos = new ArrayList<>();
    private VideoMakerActivity activity;
    /**
     * Null in every test but the download test, so tearDown has to check before stopping it.
     */
    private ContentServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * setup() takes the activity through create, start and resume to visible; the extra 100 ms
     * idle then runs work the activity posted while starting.
     */
    private VideoMakerActivity open() throws Exception {
        for (int i = 0; i < COLORS.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(COLORS[i]);
            File file = tmp.newFile("photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            photos.add(file.getPath());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoMakerActivity.class)
                .putStringArrayListExtra("KEY_DATA_RESULT", new ArrayList<>(photos.subList(0, 3)));
        activity = Robolectric.buildActivity(VideoMakerActivity.class, intent).setup().get();
        idle(100);
        return activity;
    }

    /**
     * Advances the paused main looper's clock by ms and runs every task that falls due within it.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Polls up to 500 times. Each round sleeps 20 ms of real time so background threads can
     * progress, then advances the looper 50 ms. A condition still false after about 10 s of real
     * time fails at the final assertTrue.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            idle(50);
        }
        assertTrue(condition.call());
    }

    private int previewPixel() {
        return previewPixel(360, 360);
    }

    /**
     * Expects the preview to hold a BitmapDrawable; any other drawable type throws
     * ClassCastException.
     */
    private int previewPixel(int x, int y) {
        ImageView preview = activity.findViewById(R.id.image_preview);
        return ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(x, y);
    }

    /**
     * Reads a private list of the renderer by field name, so renaming that field fails here with
     * NoSuchFieldException.
     */
    private static List<?> rendererList(String name) throws Exception {
        Field field = SceneRenderer.class.getDeclaredField(name);
        field.setAccessible(true);
        return (List<?>) field.get(SceneRenderer.getInstance());
    }

    /** effects holds the first photo's entry plus one per photo; the others one per photo. */
    private void assertAligned(List<String> expected) throws Exception {
        assertEquals(expected, renderer.getImagePaths());
        // With three photos this means 4 effects, 3 offsets and 3 styles.
        assertEquals(expected.size() + 1, rendererList("effects").size());
        assertEquals(expected.size(), rendererList("effectOffsets").size());
        assertEquals(expected.size(), rendererList("itemStyles").size());
    }

    /**
     * Starts at index 1 to skip the leading entry, and compares the exact class, so a subclass of
     * type fails.
     */
    private void assertEffectForEveryPhoto(Class<?> type) throws Exception {
        List<?> effects = rendererList("effects");
        for (int i = 1; i <= renderer.getImagePaths().size(); i++) {
            assertEquals(type, effects.get(i).getClass());
        }
    }

    /**
     * The tool bar's views carry the drawable ids as their view ids, so an icon id finds its tool.
     */
    private void clickTool(int iconId) {
        activity.findViewById(iconId).performClick();
        idle(100);
    }

    /**
     * Depth-first search returning the first RecyclerView, in child order, whose adapter has
     * exactly count items, or null. Two lists of the same size cannot be told apart.
     */
    private static RecyclerView findList(View view, int count) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null
                && ((RecyclerView) view).getAdapter().getItemCount() == count) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i), count);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The list appears in the transition panel only after its items load, so the search is
     * repeated until a list of that size exists.
     */
    private RecyclerView waitForList(final int count) throws Exception {
        final View panel = activity.findViewById(R.id.navigation_transition);
        waitFor(() -> findList(panel, count) != null);
        return findList(panel, count);
    }

    private static void clickRow(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out, so
        // position must be on screen.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(100);
    }

    @Test
    public void previewPlaysTheSlideshowAndSaveHandsItOn() throws Exception {
        open();
        // 3 photos at 3 s each: 3 * 4 * 30 - 2 * 30 = 300, by the formula used in the duration
        // test.
        assertEquals(300, renderer.getTotalWidth());
        assertEquals(Color.RED, previewPixel());

        TextView play = activity.findViewById(R.id.btn_play);
        play.performClick();
        idle(300);
        play.performClick();
        // frame is private, so reflection reads the playback position.
        Field frameField = VideoMakerActivity.class.getDeclaredField("frame");
        frameField.setAccessible(true);
        int frame = frameField.getInt(activity);
        assertTrue(frame >= 5);
        idle(500);
        // The frame is unchanged after a further 500 ms, which shows that the second click paused
        // playback.
        assertEquals(frame, frameField.getInt(activity));
        // The preview shows what the renderer draws at that frame.
        Bitmap expected = Bitmap.createBitmap(720, 720, Bitmap.Config.ARGB_8888);
        renderer.draw(new Canvas(expected), frame);
        assertEquals(expected.getPixel(100, 100), previewPixel(100, 100));

        shadowOf(activity).clickMenuItem(R.id.menu_action_save);
        Intent save = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveVideoActivity.class.getName(), save.getComponent().getClassName());
        // No music was added, so no audio file path is handed on.
        assertNull(save.getStringExtra("KEY_FILE_PATH"));
        assertEquals(720, save.getIntExtra("KEY_INDEX", 0));
    }

    @Test
    public void presetsSetTheirEffectForEveryPhotoAndSurviveARebuild() throws Exception {
        open();
        // The toys icon opens the transition panel. A 27-row list is shown first, and a 14-row
        // list is used after it.
        clickTool(R.drawable.ic_toys_black_24dp);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navigation_transition).getVisibility());

        clickRow(waitForList(27), 3);
        assertEffectForEveryPhoto(ZoomTransition.class);
        clickRow(waitForList(14), 1);
        assertEffectForEveryPhoto(SliceFlipEffect.class);

        clickTool(R.drawable.ic_filter_black_24dp);
        // The expected paths 1..3 show that photo 0 is the one removed; the preset must still
        // cover the remaining photos.
        activity.findViewById(R.id.btn_delete_photo).performClick();
        assertAligned(photos.subList(1, 3));
        assertEffectForEveryPhoto(SliceFlipEffect.class);
    }

    @Test
    public void durationChoiceChangesTheLength() throws Exception {
        open();
        clickTool(R.drawable.ic_stop_watch_48dp);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // 6 s a photo: 3 * 7 * 30 - 2 * 30 frames.
        dialog.getListView().performItemClick(null, 4, 4);
        idle(100);
        // Picking an item dismisses the dialog without a separate confirm.
        assertFalse(dialog.isShowing());
        assertEquals(570, renderer.getTotalWidth());
    }

    @Test
    public void addingSortingAndDeletingPhotosKeepTheRendererAligned() throws Exception {
        open();
        clickTool(R.drawable.ic_filter_black_24dp);
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.btn_add_photo).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(PickImageActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(7, pick.intent.getIntExtra("KEY_MAX_IMAGE", 0));
        assertEquals(photos.subList(0, 3), pick.intent.getStringArrayListExtra("KEY_FILE_PATH"));
        // receiveResult hands the picker's result straight to the activity, which appends the one
        // new path to the three already there.
        shadow.receiveResult(pick.intent, VideoMakerActivity.RESULT_OK,
                new Intent().putStringArrayListExtra("KEY_DATA_RESULT", new ArrayList<>(photos.subList(3, 4))));
        assertAligned(photos);

        activity.findViewById(R.id.btn_edit_photo).performClick();
        ShadowActivity.IntentForResult sort = shadow.getNextStartedActivityForResult();
        assertEquals(SortPhotoActivity.class.getName(), sort.intent.getComponent().getClassName());
        // The reverse of all four photos, given back as the sort screen's result.
        ArrayList<String> sorted = new ArrayList<>(Arrays.asList(photos.get(3), photos.get(2), photos.get(1), photos.get(0)));
        shadow.receiveResult(sort.intent, VideoMakerActivity.RESULT_OK,
                new Intent().putStringArrayListExtra("KEY_DATA_RESULT", sorted));
        assertAligned(sorted);

        activity.findViewById(R.id.btn_delete_photo).performClick();
        assertAligned(sorted.subList(1, 4));
        // After the sort, photo 3 (yellow) was first and has been deleted, so photo 2 (blue) now
        // leads at frame 0.
        assertEquals(Color.BLUE, previewPixel());
    }

    @Test
    public void downloadedTransitionPlaysItsFramesOverEachTransition() throws Exception {
        server = ContentServer.start(new File("stubs/server"), 0);
        // The URL is stored before open so that the activity can read it when it builds the
        // transition panel.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("server_url", server.getBaseUrl()).commit();
        open();
        clickTool(R.drawable.ic_toys_black_24dp);
        // The third tab becomes the server's group: the random entry, Sparkle, and the locked Glow.
        RecyclerView list = waitForList(3);
        File cache = new File(activity.getCacheDir(), "transitions");

        clickRow(list, 2);
        // Choosing the locked entry shows a dialog and downloads nothing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new File(cache, "glow").exists());

        clickRow(list, 1);
        final File sparkle = new File(cache, "sparkle");
        // The download runs in the background. Slot 1's label becoming the cache folder path marks
        // that it has finished.
        waitFor(() -> sparkle.getPath().equals(renderer.getLabel(1)));
        assertEquals(30, sparkle.list().length);
        assertEquals(FileCountOverlayTransition.class, rendererList("effects").get(1).getClass());

        Bitmap frame = Bitmap.createBitmap(720, 720, Bitmap.Config.ARGB_8888);
        renderer.draw(new Canvas(frame), 100);
        // Frame 100 lies inside the 90..120 transition, so the downloaded overlay's colour covers
        // the centre. Frame 130 lies past it, where the green photo 1 shows.
        assertEquals(Color.MAGENTA, frame.getPixel(360, 360));
        renderer.draw(new Canvas(frame), 130);
        assertEquals(Color.GREEN, frame.getPixel(360, 360));
    }

    @Test
    public void musicPanelAddsPlaysAndRemovesTracks() throws Exception {
        open();
        clickTool(R.drawable.ic_play_music_48dp);
        ShadowActivity shadow = shadowOf(activity);
        TextView badge = activity.findViewById(R.id.text_badge);
        String[] tracks = {new File("stubs/server/files/music/calm_tone.mp3").getAbsolutePath(),
                new File("stubs/server/files/music/bright_tone.mp3").getAbsolutePath()};
        for (String track : tracks) {
            activity.findViewById(R.id.layout_add_music).performClick();
            ShadowActivity.IntentForResult music = shadow.getNextStartedActivityForResult();
            assertEquals(BackgroundMusicActivity.class.getName(), music.intent.getComponent().getClassName());
            // 300 frames at 30 a second give a 10 s video.
            assertEquals(10000L, music.intent.getLongExtra("duration_ms", 0));
            shadow.receiveResult(music.intent, VideoMakerActivity.RESULT_OK,
                    new Intent().putStringArrayListExtra("output", new ArrayList<>(Arrays.asList(track))));
            // Removes the activity started after the result, so the next loop's
            // getNextStartedActivityForResult finds the new music picker.
            shadow.getNextStartedActivity();
            idle(100);
        }
        // Two tracks out of a limit of five.
        assertEquals("[2/5]", badge.getText().toString());

        // The second track starts where the first (4.2 s) ends: at 4 s, frame 120.
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(100);
        assertEquals(activity.getString(R.string.button_pause), ((TextView) activity.findViewById(R.id.btn_play)).getText().toString());
        // The player is a private field of the music panel view's own class.
        Field player = activity.findViewById(R.id.navigation_music).getClass().getDeclaredField("player");
        player.setAccessible(true);
        assertTrue(((MusicPlayer) player.get(activity.findViewById(R.id.navigation_music))).isPlaying());

        // Two tracks are joined and cut to the video's 10 s.
        shadow.clickMenuItem(R.id.menu_action_save);
        // Save runs asynchronously here because the tracks are joined first, unlike the first
        // test, where the intent is started at once.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent save = shadow.getNextStartedActivity();
        assertEquals(SaveVideoActivity.class.getName(), save.getComponent().getClassName());
        String joined = save.getStringExtra("KEY_FILE_PATH");
        assertNotNull(joined);
        assertTrue(new File(joined).length() > 0);

        // The list shifts after each removal, so position 0 is closed twice to remove both tracks.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_close).performClick();
        idle(100);
        assertEquals("[1/5]", badge.getText().toString());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_close).performClick();
        idle(100);
        assertEquals("[0/5]", badge.getText().toString());
        // With no tracks left, the hint is shown again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_hint).getVisibility());
    }
}
