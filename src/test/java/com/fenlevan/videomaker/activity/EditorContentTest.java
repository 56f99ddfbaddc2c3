/*
 * Drives the video editor under Robolectric with native graphics, checking what the editor's
 * content panels put on screen and into the rendered slideshow. Most tests start a ContentServer
 * over the stubs/server folder and save its base URL under the "server_url" preference. They then
 * open VideoMakerActivity on two solid red PNGs, open a tool, wait for its panel's RecyclerView to
 * fill, and click rows. Results are read from the preview ImageView's bitmap and from frames drawn
 * by the SceneRenderer singleton. Downloads and list loading run on other threads and post back to
 * the paused main looper, so the waits mix real sleeps with advancing the looper's clock.
 */
package com.fenlevan.videomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import contentserver.ContentServer;
import unnamed.SceneRenderer;

/**
 * The editor's content panels, opened as the editor opens them over two red photos (a 5 s, 150
 * frame slideshow), with the content server stand-in serving themes and frames.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorContentTest {
    // The first pictures of the served theme "hearts" and of frame 2 (stubs/server/files).
    private static final int HEARTS_1 = 0xFFE91E63, HEARTS_2 = 0xFFF48FB1, FRAME_2 = 0xFF795548;

    /**
     * Holds the generated photos; JUnit creates a new folder for each test and deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The tests read the scene from this getInstance() renderer after the editor and its child
     * activities have acted, so they rely on it being the instance those activities fill.
     */
    private final SceneRenderer renderer = SceneRenderer.getInstance();
    private VideoMakerActivity activity;
    private ContentServer server;

    @After
    public void tearDown() {
        // The check is needed because stickerOnTopIsDraggedAsideOnThePreview opens the editor
        // through the main menu and never starts a server.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The server must run and its URL must be saved before the activity is built, since setup()
     * creates the activity at once; commit() writes the preference before it returns.
     */
    private void open() throws Exception {
        server = ContentServer.start(new File("stubs/server"), 0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("server_url", server.getBaseUrl()).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoMakerActivity.class)
                .putStringArrayListExtra("KEY_DATA_RESULT", photos());
        // setup() takes the activity through create, start, resume and visible; the idle that
        // follows runs the work it posted.
        activity = Robolectric.buildActivity(VideoMakerActivity.class, intent).setup().get();
        idle(100);
    }

    /**
     * Every photo pixel is Color.RED, so any pixel that no theme, frame, text or sticker covers
     * can be asserted as red.
     */
    private ArrayList<String> photos() throws Exception {
        ArrayList<String> photos = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            File file = tmp.newFile("photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            photos.add(file.getPath());
        }
        return photos;
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every task due in that time,
     * including delayed ones such as playback steps.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Tries up to 300 rounds, about 6 s of real time and 15 s of looper time. The sleep lets
     * background threads make progress, and the idle runs the callbacks they posted. The final
     * assert checks the condition once more, so a timeout fails the test.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(20);
            idle(50);
        }
        assertTrue(condition.call());
    }

    /**
     * x and y are in the preview bitmap's pixels, not the view's. The call throws if the preview's
     * drawable is not a BitmapDrawable.
     */
    private int previewPixel(int x, int y) {
        ImageView preview = activity.findViewById(R.id.image_preview);
        return ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(x, y);
    }

    /**
     * At 150 frames over 5 s the slideshow runs 30 frames per second, so frame 30 is at 1 s, frame
     * 75 at 2.5 s and frame 120 at 4 s.
     */
    private Bitmap draw(int frame) {
        Bitmap bitmap = Bitmap.createBitmap(720, 720, Bitmap.Config.ARGB_8888);
        renderer.draw(new Canvas(bitmap), frame);
        return bitmap;
    }

    /**
     * The tool bar's views are found by their icon's drawable resource id. A tool that has not
     * been laid out yet gives null and a NullPointerException, which is why the sticker tests
     * scroll the bar first.
     */
    private void clickTool(int iconId) {
        activity.findViewById(iconId).performClick();
        idle(100);
    }

    /**
     * Depth-first search for the first RecyclerView whose adapter reports exactly count items.
     * Matching on the count skips a list that is still empty or only partly loaded.
     */
    private static RecyclerView findList(View view, int count) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter().getItemCount() == count) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = findList(((ViewGroup) view).getChildAt(i), count);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * There are two waits: the first until the list holds count items, the second until the last
     * row has a view holder, so row() can reach any position. count must be at least 1.
     */
    private RecyclerView waitForList(int panelId, final int count) throws Exception {
        final View panel = activity.findViewById(panelId);
        waitFor(() -> findList(panel, count) != null);
        RecyclerView list = findList(panel, count);
        waitFor(() -> list.findViewHolderForAdapterPosition(count - 1) != null);
        return list;
    }

    /**
     * Throws if that position has no view holder, that is, if it has not been laid out.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void clickRow(RecyclerView list, int position) {
        row(list, position).performClick();
        idle(100);
    }

    @Test
    public void downloadedThemeFramesThePreviewAndGivesItsSound() throws Exception {
        open();
        // The theme panel's tool.
        clickTool(R.drawable.ic_video_effect_48dp);
        // The first tab: "none", Hearts and the locked Stars.
        RecyclerView list = waitForList(R.id.navigation_theme, 3);
        // The download icon on Hearts shows that it is not yet stored on the device.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.image_download).getVisibility());

        // The first pick of Hearts downloads it, so the corner pixel only changes once the
        // download and unpacking have finished.
        clickRow(list, 1);
        waitFor(() -> previewPixel(10, 10) == HEARTS_1);
        // The download is unpacked into files/themes/hearts, which then holds four entries.
        assertEquals(4, new File(activity.getFilesDir(), "themes/hearts").list().length);
        // The theme covers the corner but leaves the photo showing at the centre.
        assertEquals(Color.RED, previewPixel(360, 360));
        // Frame 1 shows the theme's second picture, so the theme changes from frame to frame.
        assertEquals(HEARTS_2, draw(1).getPixel(10, 10));
        // A theme with sound makes the music panel report theme media.
        assertTrue(((com.fenlevan.videomaker.ui.NavigationMusicView) activity.findViewById(R.id.navigation_music)).hasThemeMedia());

        // Row 0 is "none", and picking it takes the theme off the preview straight away.
        clickRow(list, 0);
        assertEquals(Color.RED, previewPixel(10, 10));
        // Picked again, the unpacked copy is used without asking the server.
        server.stop();
        clickRow(list, 1);
        // No waitFor is needed here: with no download, the theme is applied within the click's
        // idle.
        assertEquals(HEARTS_1, previewPixel(10, 10));
    }

    @Test
    public void lockedThemeStaysLockedWithoutPremiumOrReward() throws Exception {
        open();
        clickTool(R.drawable.ic_video_effect_48dp);
        RecyclerView list = waitForList(R.id.navigation_theme, 3);
        // Stars is the theme in row 2 and carries the lock icon.
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.image_lock).getVisibility());

        // A locked theme opens the premium dialog instead of starting a download.
        clickRow(list, 2);
        AlertDialog premium = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(premium.isShowing());
        premium.findViewById(R.id.img_close).performClick();
        // The extra looper time lets the dialog's dismissal finish before the asserts.
        idle(500);
        assertFalse(premium.isShowing());
        // Closing the dialog leaves Stars undownloaded, the preview unchanged and the lock still
        // shown.
        assertFalse(new File(activity.getFilesDir(), "themes/stars").exists());
        assertEquals(Color.RED, previewPixel(10, 10));
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.image_lock).getVisibility());
    }

    @Test
    public void frameIsDrawnOverTheSlideshowAndNoneRemovesIt() throws Exception {
        // The home config is kept once loaded: this test's server gives it.
        Field config = MainMenuActivity.class.getDeclaredField("config");
        // The field is static, so set(null, null) clears it for the whole class.
        config.setAccessible(true);
        config.set(null, null);
        open();
        // The frame panel's tool.
        clickTool(R.drawable.ic_video_label_black_24dp);
        // "none" and the home config's three frames.
        RecyclerView list = waitForList(R.id.navigation_frame, 4);
        // Row 2 is the second frame, because row 0 is "none".
        assertEquals("No. 2", ((TextView) row(list, 2).findViewById(R.id.text_title)).getText().toString());

        clickRow(list, 2);
        // Picking a frame downloads its picture first, so the test waits for the corner pixel.
        waitFor(() -> previewPixel(10, 10) == FRAME_2);
        // The frame covers the corner and leaves the centre of the photo showing.
        assertEquals(Color.RED, previewPixel(360, 360));
        // At frame 120 (4 s) the bottom-right corner still shows the frame, so it stays on through
        // the slideshow and is not only drawn at the start.
        assertEquals(FRAME_2, draw(120).getPixel(710, 710));

        clickRow(list, 0);
        assertEquals(Color.RED, previewPixel(10, 10));
    }

    @Test
    public void textIsAddedPlacedAndDrawn() throws Exception {
        open();
        clickTool(R.drawable.ic_text_editor_48dp);
        // Robolectric records started activities but does not launch them, so the text editor is
        // built by hand from the captured intent, and its result is passed back later with
        // receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        TextEditorActivity editor = Robolectric.buildActivity(TextEditorActivity.class, request.intent).setup().get();

        // Tapping the text area opens the input dialog, and its positive button applies "HI".
        editor.findViewById(R.id.text_editor).performClick();
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.edit_text)).setText("HI");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(200);
        TextView size = editor.findViewById(R.id.text_size);
        // "-" stops at 1.
        for (int i = 0; i < 30; i++) {
            // 30 presses is more than enough to reach the lower limit, however large the starting
            // size is.
            editor.findViewById(R.id.font_size_out).performClick();
        }
        assertEquals("1", size.getText().toString());
        editor.findViewById(R.id.font_size_in).performClick();
        assertEquals("2", size.getText().toString());
        // Tapping the size value opens a list dialog, and the item at position 48 sets the size to
        // 60.
        editor.findViewById(R.id.text_size).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 48, 48);
        assertEquals("60", size.getText().toString());
        // Calls the color picker's callback directly with the text color dialog id instead of
        // driving the picker's UI.
        editor.onColorSelected(TextEditorActivity.DIALOG_ID_TEXT_COLOR, Color.BLUE);
        shadowOf(editor).clickMenuItem(R.id.menu_action_done);

        assertTrue(editor.isFinishing());
        Intent result = shadowOf(editor).getResultIntent();
        // The done action finishes the editor with a result carrying "decor" true. The text item
        // has already been added to the shared renderer before the result reaches the editor.
        assertTrue(result.getBooleanExtra("decor", false));
        assertEquals(1, renderer.getAnimatedItems().size());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        idle(100);
        // Frame 75 is 2.5 s into the slideshow.
        Bitmap frame = draw(75);
        int blue = 0;
        // Counts pure blue pixels in the 320 by 120 band around the centre, 38400 pixels in all.
        // The exact glyph pixels vary, so more than 200 is taken to mean that blue text was drawn
        // there.
        for (int x = 200; x < 520; x++) {
            for (int y = 300; y < 420; y++) {
                blue += frame.getPixel(x, y) == Color.BLUE ? 1 : 0;
            }
        }
        assertTrue(blue > 200);
    }

    @Test
    public void stickerIsAddedPlacedAndDrawn() throws Exception {
        open();
        // The sticker tool is the last one of the bar.
        ((RecyclerView) ((ViewGroup) activity.findViewById(R.id.navigation_tool)).getChildAt(0)).scrollToPosition(7);
        // The idle lays the bar out after the scroll, so the sticker tool's view exists before
        // clickTool looks it up.
        idle(100);
        clickTool(R.drawable.ic_tag_faces_black_48dp);
        // The sticker panel holds one row, and clicking it starts StickerActivity for a result.
        clickRow(waitForList(R.id.navigation_sticker, 1), 0);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(StickerActivity.class.getName(), request.intent.getComponent().getClassName());
        StickerActivity stickers = Robolectric.buildActivity(StickerActivity.class, request.intent).setup().get();
        idle(100);

        // The grid is found by walking the content view.
        GridView grid = findGrid(stickers.findViewById(R.id.content_view));
        assertNotNull(grid);
        // Picking position 0 adds the sticker to the renderer and finishes with RESULT_OK before
        // the editor gets any result, so the editor's result carries no data.
        grid.performItemClick(null, 0, 0);
        assertTrue(stickers.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(stickers).getResultCode());
        assertEquals(1, renderer.getItems().size());

        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle(100);
        // The first sticker is a yellow disc, in the middle of the picture once faded in.
        assertEquals(0xFFFFEB3B, draw(30).getPixel(360, 360));
        assertEquals(Color.RED, draw(30).getPixel(10, 10));
    }

    @Test
    public void stickerOnTopIsDraggedAsideOnThePreview() throws Exception {
        // With the media permissions already granted, the menu's video maker entry starts the
        // picker straight away instead of asking for permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.ll_video_maker).performClick();
        // Hands the captured picker request the two photos as its result, and the menu then starts
        // the editor with them.
        shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("KEY_DATA_RESULT", photos()));
        activity = Robolectric.buildActivity(VideoMakerActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        idle(100);
        ((RecyclerView) ((ViewGroup) activity.findViewById(R.id.navigation_tool)).getChildAt(0)).scrollToPosition(7);
        idle(100);
        clickTool(R.drawable.ic_tag_faces_black_48dp);
        // The yellow disc, then the orange one over it in the middle.
        for (int position = 0; position < 2; position++) {
            clickRow(waitForList(R.id.navigation_sticker, 1), 0);
            ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            StickerActivity stickers = Robolectric.buildActivity(StickerActivity.class, request.intent).setup().get();
            idle(100);
            findGrid(stickers.findViewById(R.id.content_view)).performItemClick(null, position, position);
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        }
        // Past the stickers' fade-in.
        activity.findViewById(R.id.btn_play).performClick();
        idle(500);
        activity.findViewById(R.id.btn_play).performClick();

        ImageView preview = activity.findViewById(R.id.image_preview);
        // The pairs (360,360) and (160,160) are bitmap coordinates. The image matrix maps them
        // into view coordinates, which is what touch events use.
        float[] points = {360, 360, 160, 160};
        preview.getImageMatrix().mapPoints(points);
        // Down on the centre, where both stickers overlap, then move and up at the second point.
        // Only the sticker drawn on top, the one added last, is dragged.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, points[0], points[1], 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, points[2], points[3], 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, points[2], points[3], 0));
        // The top sticker is now at (160,160) in both the preview and the rendered frame, and the
        // first sticker shows at the centre.
        assertEquals(0xFFFF5722, previewPixel(160, 160));
        assertEquals(0xFFFFEB3B, previewPixel(360, 360));
        assertEquals(0xFFFF5722, draw(30).getPixel(160, 160));
    }

    /**
     * Depth-first search returning the first GridView under view, or null if there is none.
     */
    private static GridView findGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView found = findGrid(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
