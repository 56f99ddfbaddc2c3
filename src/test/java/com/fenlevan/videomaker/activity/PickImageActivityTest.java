/*
 * Robolectric tests of photo picking, from the main menu through the album and photo grids, the
 * sort screen and back to the editor. The tests also cover the pick limits, empty storage and a
 * camera shot. Photos are tiny files written under DCIM/Trip with set modification times, so their
 * order is known. The helpers drive the main looper, click or drag recycler rows, and copy intents
 * through a Parcel so the two screens share no list object. The tests pass paths between the
 * screens in the extras KEY_FILE_PATH and KEY_DATA_RESULT and check them in order.
 */
package com.fenlevan.videomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlevan.videomaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PickImageActivityTest {

    /**
     * Set for each test in setUp and used for intents, strings and the package manager.
     */
    private Application app;
    /**
     * Absolute paths of the three photos, filled by putPhotos; the tests compare picked and sorted
     * lists against them.
     */
    private String a, b, c;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted up front so each screen starts with all of these permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /**
     * Times are in milliseconds, so a is 3000 s, b 2000 s and c 1000 s after the epoch, giving
     * newest-first order a, b, c. notes.txt is newer still, yet openAlbum expects exactly three
     * photos, so it must not be listed.
     */
    private void putPhotos() throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Trip");
        a = photo(dir, "a.jpg", 3000_000);
        b = photo(dir, "b.png", 2000_000);
        c = photo(dir, "c.jpg", 1000_000);
        photo(dir, "notes.txt", 4000_000);
    }

    /**
     * The body is just the file name's bytes. Only the name, folder and modification time matter
     * to the tests, and the absolute path is what the extras are checked against.
     */
    private static String photo(File dir, String name, long time) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        file.setLastModified(time);
        return file.getAbsolutePath();
    }

    /**
     * Up to 200 rounds, each moving the main looper clock 20 ms and sleeping 5 ms of real time for
     * background loading; the final assert fails the test if the condition still does not hold.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertTrue(condition.call());
    }

    /**
     * viewId 0 clicks the whole row, otherwise the child with that id. The holder is null for a
     * row not yet laid out, so callers wait for it first. The idle runs whatever the click posted.
     */
    private static void click(RecyclerView list, int position, int viewId) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        (viewId == 0 ? holder.itemView : holder.itemView.findViewById(viewId)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Text of the count label on a photo cell; the test reads it as the number of times that photo
     * is picked.
     */
    private static String countOf(RecyclerView photos, int position) {
        return ((TextView) photos.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.text_count)).getText().toString();
    }

    /** Intents cross processes as parcels: no list is shared between the two screens. */
    private static Intent parcel(Intent intent) {
        // The data position must go back to 0 after writing, or the copy would be read from the
        // end of the parcel.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /**
     * Needs putPhotos first. It waits for the first album row, checks it is Trip, opens it, then
     * waits until the grid is visible and its third cell is bound.
     */
    private PickImageActivity openAlbum(Intent intent) throws Exception {
        final PickImageActivity activity = Robolectric.buildActivity(PickImageActivity.class, intent).setup().get();
        final RecyclerView albums = activity.findViewById(R.id.recycler_view_album);
        final RecyclerView photos = activity.findViewById(R.id.recycler_view_photo);
        waitFor(() -> albums.findViewHolderForAdapterPosition(0) != null);
        // the album, then the ad row for a user who has not paid
        assertEquals(2, albums.getAdapter().getItemCount());
        assertEquals("Trip", ((TextView) albums.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_title)).getText().toString());
        click(albums, 0, 0);
        waitFor(() -> photos.getVisibility() == View.VISIBLE && photos.findViewHolderForAdapterPosition(2) != null);
        assertEquals(3, photos.getAdapter().getItemCount());
        return activity;
    }

    private static void drag(RecyclerView list, View from, View to) {
        long time = SystemClock.uptimeMillis();
        // Start and target points are the centres of the two cells in the list's coordinates.
        float x = from.getLeft() + from.getWidth() / 2f, y = from.getTop() + from.getHeight() / 2f;
        float toX = to.getLeft() + to.getWidth() / 2f, toY = to.getTop() + to.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // a little past the target's centre, as a finger goes
        for (int step = 1; step <= 11; step++) {
            // Each move advances a tenth of the distance every 20 ms, so step 11 lands at 110%:
            // from x 50 to x 150 the moves run 60 to 160.
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE,
                    x + (toX - x) * step / 10, y + (toY - y) * step / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The release at 300 ms is at the same 110% point, and the one-second idle lets the move
        // animations finish.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, x + (toX - x) * 1.1f, y + (toY - y) * 1.1f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void picksPhotosSortsThemAndReturnsTheNewOrder() throws Exception {
        putPhotos();
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.ll_video_maker).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the video maker entry must start the picker for a result with request code
        // 1001.
        ShadowActivity.IntentForResult toPick = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(1001, toPick.requestCode);
        PickImageActivity pick = openAlbum(toPick.intent);
        // multi-pick: no camera action
        assertEquals(View.GONE, pick.findViewById(R.id.action_camera).getVisibility());
        RecyclerView photos = pick.findViewById(R.id.recycler_view_photo);
        RecyclerView strip = pick.findViewById(R.id.recycler_view_selected);
        // newest first: a, b, c; a is picked twice, and a wrong extra pick is taken off the strip
        for (int position : new int[]{0, 1, 2, 0, 2}) {
            click(photos, position, 0);
        }
        // Picks a, b, c, a, c fill five strip cells; index 4 is the second c, and closing it
        // leaves four of a 30 limit, with a counted twice and c once.
        waitFor(() -> strip.findViewHolderForAdapterPosition(4) != null);
        click(strip, 4, R.id.image_close);
        assertEquals("4/30", ((TextView) pick.findViewById(R.id.badge)).getText().toString());
        waitFor(() -> "2".equals(countOf(photos, 0)) && "1".equals(countOf(photos, 2)));

        // The pick action must send the paths in pick order, a, b, c, a, to SortPhotoActivity.
        pick.findViewById(R.id.action_pick).performClick();
        ShadowActivity.IntentForResult toSort = shadowOf(pick).getNextStartedActivityForResult();
        assertEquals(SortPhotoActivity.class.getName(), toSort.intent.getComponent().getClassName());
        assertEquals(Arrays.asList(a, b, c, a), toSort.intent.getStringArrayListExtra("KEY_FILE_PATH"));

        // turned while sorting: the screen is made again from the same intent
        SortPhotoActivity sort = Robolectric.buildActivity(SortPhotoActivity.class, parcel(toSort.intent)).setup().recreate().get();
        assertEquals(false, sort.isFinishing());
        RecyclerView grid = sort.findViewById(R.id.recycler_view_selected);
        // Waits for the fourth cell. Moving b from index 1 to index 3 in [a, b, c, a] should give
        // [a, c, a, b].
        waitFor(() -> grid.findViewHolderForAdapterPosition(3) != null);
        // b (second cell) dragged onto the last cell
        drag(grid, grid.findViewHolderForAdapterPosition(1).itemView, grid.findViewHolderForAdapterPosition(3).itemView);
        ((Toolbar) sort.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_action_done).getActionView().performClick();
        assertTrue(sort.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sort).getResultCode());
        Intent sorted = parcel(shadowOf(sort).getResultIntent());
        assertEquals(Arrays.asList(a, c, a, b), sorted.getStringArrayListExtra("KEY_DATA_RESULT"));

        // The sorted result is fed back to the picker as if the sort screen had returned. The
        // picker must finish with the same list and a false camera flag; the default of true makes
        // a missing flag fail.
        shadowOf(pick).receiveResult(toSort.intent, Activity.RESULT_OK, sorted);
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        Intent result = shadowOf(pick).getResultIntent();
        assertEquals(Arrays.asList(a, c, a, b), result.getStringArrayListExtra("KEY_DATA_RESULT"));
        assertEquals(false, result.getBooleanExtra("KEY_IMAGE_FROM_CAMERA", true));

        // the main menu opens the editor with that list
        shadowOf(menu).receiveResult(toPick.intent, Activity.RESULT_OK, parcel(result));
        // A plain start, not one for a result, must open VideoMakerActivity with the reordered
        // list.
        Intent editor = shadowOf(menu).getNextStartedActivity();
        assertEquals(VideoMakerActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(Arrays.asList(a, c, a, b), editor.getStringArrayListExtra("KEY_DATA_RESULT"));
    }

    @Test
    public void tooFewOrTooManyPhotosShowTheToasts() throws Exception {
        putPhotos();
        // KEY_MAX_IMAGE of 2 sets both the upper limit and the minimum in the toast. Picking with
        // nothing chosen must show that toast and start nothing.
        PickImageActivity pick = openAlbum(new Intent(app, PickImageActivity.class).putExtra("KEY_MAX_IMAGE", 2));
        pick.findViewById(R.id.action_pick).performClick();
        assertEquals(app.getString(R.string.toast_min_photo, 2), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(pick).getNextStartedActivity());

        RecyclerView photos = pick.findViewById(R.id.recycler_view_photo);
        // The third click goes over the limit, so it is refused with the maximum toast and the
        // badge stays at 2/2.
        for (int position : new int[]{0, 1, 2}) {
            click(photos, position, 0);
        }
        assertEquals(app.getString(R.string.toast_max_photo, 2), ShadowToast.getTextOfLatestToast());
        assertEquals("2/2", ((TextView) pick.findViewById(R.id.badge)).getText().toString());
    }

    @Test
    public void noPhotosHidesTheSpinner() throws Exception {
        // No photos are written, so loading must end with the spinner gone and an album adapter
        // with no rows at all.
        PickImageActivity pick = Robolectric.buildActivity(PickImageActivity.class, new Intent(app, PickImageActivity.class)).setup().get();
        View spinner = pick.findViewById(R.id.progress_bar);
        waitFor(() -> spinner.getVisibility() == View.GONE);
        assertEquals(0, ((RecyclerView) pick.findViewById(R.id.recycler_view_album)).getAdapter().getItemCount());
    }

    @Test
    public void cameraPhotoComesBackThroughTheFileProvider() throws Exception {
        PackageManager packageManager = app.getPackageManager();
        // The camera feature and a resolvable capture activity in a made-up package let the camera
        // action appear. With KEY_MAX_IMAGE 1 the test expects right_view hidden and the camera
        // action shown.
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.CaptureActivity";
        shadowOf(packageManager).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        PickImageActivity pick = Robolectric.buildActivity(PickImageActivity.class,
                new Intent(app, PickImageActivity.class).putExtra("KEY_MAX_IMAGE", 1)).setup().get();
        assertEquals(View.GONE, pick.findViewById(R.id.right_view).getVisibility());
        assertEquals(View.VISIBLE, pick.findViewById(R.id.action_camera).getVisibility());
        pick.findViewById(R.id.action_camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(pick).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture output is a content URI for temp/image.jpg, which the test then writes under
        // the app's files directory in place of a camera.
        assertEquals(Uri.parse("content://com.fenlevan.videomaker.provider/temp/image.jpg"),
                capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        String shot = photo(new File(app.getFilesDir(), "temp"), "image.jpg", 5000_000);
        // RESULT_OK with null data: the picker must return the written file's path alone and set
        // the camera flag to true.
        shadowOf(pick).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Intent result = shadowOf(pick).getResultIntent();
        assertEquals(Arrays.asList(shot), result.getStringArrayListExtra("KEY_DATA_RESULT"));
        assertTrue(result.getBooleanExtra("KEY_IMAGE_FROM_CAMERA", false));
    }
}
