/*
 * End-to-end Robolectric tests of saving a slideshow, with native graphics so bitmaps really
 * encode. setUp loads three solid-colour JPEGs into the SceneRenderer singleton. startSave opens
 * SaveVideoActivity with the editor's extras, takes the service intent it asked for and runs
 * VideoMakerService from it. idleUntilSaved then drains the main looper until the service stops
 * saving. Results are checked with the external ffmpeg and ffprobe programs: frame count,
 * duration, codecs and average frame colour. EventBus VideoEvents are collected for the progress
 * checks. Other tests cover the share screen, the saved-videos list, a failed sound step and a
 * finished save picked up from the menu.
 */
package com.fenlevan.videomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlevan.videomaker.R;
import com.universalvideoview.UniversalVideoView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.PickerConstants;
import unnamed.SceneRenderer;
import unnamed.StorageDirs;
import unnamed.VideoEvent;

/**
 * Saves a slideshow of three solid photos (red, green, blue) through SaveVideoActivity and
 * VideoMakerService, at 160 px: SceneRenderer holds 300 frames.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveVideoTest {
    /**
     * Sent as the KEY_INDEX extra by startSave.
     */
    private static final int SIZE = 160;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds events in arrival order; in a successful save the last one is the finished event that
     * carries the path, and all before it are progress events.
     */
    private final List<VideoEvent> events = Collections.synchronizedList(new ArrayList<>());
    private ServiceController<VideoMakerService> service;
    private ActivityController<SaveVideoActivity> save;

    /**
     * Receives events only in tests that call register(this); the failed-sound and resumed-save
     * tests leave the list empty.
     */
    @Subscribe
    public void onVideoEvent(VideoEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        // As on a device, the shared folders (Movies) are in the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(
                Environment.getExternalStorageDirectory().toPath());
        SceneRenderer renderer = SceneRenderer.getInstance();
        // The renderer is a singleton, so this clears the frames of an earlier test before the new
        // photos go in.
        renderer.reset();
        ArrayList<String> photos = new ArrayList<>();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < colors.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            // Solid fills, so any frame away from a transition is expected to be dominated by one
            // colour channel.
            bitmap.eraseColor(colors[i]);
            File file = new File(app.getFilesDir(), "photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // JPEG at quality 90 keeps the fill close enough to pure for the colour check.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            photos.add(file.getPath());
        }
        // Added in order red, green, blue; savesTheDrawnFramesRefusesBackAndOpensShare checks that
        // the colours appear in that order.
        renderer.addImages(photos);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Screens that are left started stay on the EventBus; the next save would count them.
        if (save != null && EventBus.getDefault().isRegistered(save.get())) {
            // A save screen left started keeps its subscription, and the next test's save would
            // reach it as well.
            EventBus.getDefault().unregister(save.get());
        }
        if (service != null) {
            // Destroys the service built by startSave so it does not carry over into the next
            // test.
            service.destroy();
        }
    }

    /** Opens the save screen as the editor does and runs the service it asked for. */
    private void startSave(String music) {
        // setup runs create, start and resume; during these the activity asks for the service.
        save = Robolectric.buildActivity(SaveVideoActivity.class,
                new Intent(app, SaveVideoActivity.class)
                        .putExtra("KEY_FILE_PATH", music).putExtra("KEY_INDEX", SIZE))
                .setup();
        // Robolectric records the service start instead of running it, so the test takes the
        // intent and builds the service itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(VideoMakerService.class.getName(), started.getComponent().getClassName());
        // Runs onStartCommand with flags 0 and start id 1, which begins the save.
        service = Robolectric.buildService(VideoMakerService.class, started).create()
                .startCommand(0, 1);
    }

    private void idleUntilSaved() throws InterruptedException {
        // The 120 s cap turns a stuck save into a failed assertion instead of a hung test.
        long end = System.currentTimeMillis() + 120000;
        while (VideoMakerService.isSaving() && System.currentTimeMillis() < end) {
            // Each pass delivers what the save posted to the main thread; the sleep gives it time
            // to go on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last pass delivers the posts made as the save ended, such as the finished event and
        // the saved dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(VideoMakerService.isSaving());
    }

    private static String run(String... command) throws Exception {
        // stderr joins stdout, so ffmpeg's error text would become part of the returned string.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        // Waits only after the output is fully read, so a full pipe cannot block the process.
        process.waitFor();
        // ISO-8859-1 maps each byte to one char and back, so frameColor gets the raw bytes back
        // unchanged.
        return out.toString("ISO-8859-1");
    }

    /** The average colour of one frame, as ffmpeg decodes it: r, g, b. */
    private static int[] frameColor(String path, int frame) throws Exception {
        // select keeps only frame number n (the comma is escaped for the filter parser), scale=1:1
        // averages it into one pixel, and rgb24 rawvideo writes that pixel as 3 bytes to stdout.
        byte[] rgb = run("/usr/bin/ffmpeg", "-v", "error", "-i", path,
                "-vf", "select=eq(n\\," + frame + "),scale=1:1", "-frames:v", "1",
                "-f", "rawvideo", "-pix_fmt", "rgb24", "-").getBytes("ISO-8859-1");
        // Any error text or a missing frame changes the length, so this catches it before the
        // bytes are read as colour.
        assertEquals(3, rgb.length);
        // Java bytes are signed; masking with 0xFF gives 0 to 255.
        return new int[] {rgb[0] & 0xFF, rgb[1] & 0xFF, rgb[2] & 0xFF};
    }

    private static String probe(String path, String entries) throws Exception {
        // -count_frames decodes the stream so nb_read_frames is filled in; csv=p=0 prints bare
        // values, such as "h264,300", with one line per stream.
        return run("ffprobe", "-v", "error", "-count_frames", "-show_entries", entries,
                "-of", "csv=p=0", path).trim();
    }

    /** The progress values of one phase arrive in order and end at 100. */
    private static void assertInOrder(List<VideoEvent> progress) {
        // An empty phase fails, so each phase must report at least once.
        assertFalse(progress.isEmpty());
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i - 1).getProgress() <= progress.get(i).getProgress());
        }
        assertEquals(100, progress.get(progress.size() - 1).getProgress());
    }

    @Test
    public void savesTheDrawnFramesRefusesBackAndOpensShare() throws Exception {
        // Registered before the save starts so no early event is missed.
        EventBus.getDefault().register(this);
        startSave(null);
        SaveVideoActivity activity = save.get();

        // Back while saving is refused: the screen stays and shows the wait toast.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast()
                .contains(app.getString(R.string.dialog_message_wait)));

        idleUntilSaved();
        VideoEvent last = events.get(events.size() - 1);
        // Type 3 is the finished event; every event before it is a progress event.
        assertEquals(3, last.getType());
        assertInOrder(events.subList(0, events.size() - 1));
        String path = last.getPath();
        assertEquals(StorageDirs.getOutputDir(app, PickerConstants.OUTPUT_DIR),
                new File(path).getParentFile());
        assertEquals("h264,300", probe(path, "stream=codec_name,nb_read_frames"));
        // The 300 recorded frames last 10 s at the recorder's 30 fps.
        assertEquals(300 / 30.0, MediaFiles.duration(new File(path), null), 1 / 30.0);
        // Away from the transitions each photo's colour leads: red, then green, then blue.
        int[] frames = {45, 150, 255};
        // Frames 45, 150 and 255 fall inside the three 100-frame thirds; for photo i, channel i (0
        // red, 1 green, 2 blue) must be more than twice each of the other two.
        for (int i = 0; i < frames.length; i++) {
            int[] rgb = frameColor(path, frames[i]);
            String color = Arrays.toString(rgb);
            assertTrue(color, rgb[i] > 2 * rgb[(i + 1) % 3] && rgb[i] > 2 * rgb[(i + 2) % 3]);
        }
        // The service stops itself once the saved screen has the result.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // The saved dialog's OK opens Share with the file.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Share is started for a result, so it is read from the for-result queue.
        Intent share = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(path, share.getStringExtra("path"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addsTheMusicAfterRecording() throws Exception {
        File music = new File(app.getFilesDir(), "music.m4a");
        // 20 s of a 440 Hz tone is longer than the 10 s video, so cutting the music is needed for
        // the check below.
        run("/usr/bin/ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=20",
                "-y", music.getPath());
        EventBus.getDefault().register(this);
        startSave(music.getPath());
        idleUntilSaved();

        List<VideoEvent> recording = new ArrayList<>();
        List<VideoEvent> sound = new ArrayList<>();
        for (VideoEvent event : events.subList(0, events.size() - 1)) {
            // Every event but the finished one is progress (type 1); shouldUpdateTitle marks the
            // sound phase.
            assertEquals(1, event.getType());
            // The sound phase follows the whole recording.
            assertTrue(sound.isEmpty() || event.shouldUpdateTitle());
            (event.shouldUpdateTitle() ? sound : recording).add(event);
        }
        assertInOrder(recording);
        assertInOrder(sound);
        String path = events.get(events.size() - 1).getPath();
        // ffprobe prints one line per stream, so the file holds one h264 video and one aac audio
        // stream.
        assertEquals("h264\naac", probe(path, "stream=codec_name"));
        // The music is cut to the 10 s that the recorded frames last.
        assertEquals(300 / 30.0, MediaFiles.duration(new File(path), "v"), 1 / 30.0);
        assertEquals(300 / 30.0, MediaFiles.duration(new File(path), "a"), 1 / 30.0);
        assertEquals(app.getString(R.string.dialog_message_add_sound_to_video),
                save.get().getSupportActionBar().getTitle().toString());
        // No intermediate .mp4 may be left in the cache directory after the sound step.
        assertEquals(0, app.getCacheDir().listFiles((dir, name) -> name.endsWith(".mp4")).length);
    }

    @Test
    public void aFailedSoundStepDeletesTheVideoAndReturnsToTheMenu() throws Exception {
        File music = new File(app.getFilesDir(), "music.mp3");
        try (FileOutputStream out = new FileOutputStream(music)) {
            // Text under an .mp3 name, so the sound step fails.
            out.write("not a sound".getBytes());
        }
        startSave(music.getPath());
        idleUntilSaved();

        // The output folder is empty: the recorded video was deleted as well.
        assertEquals(0, StorageDirs.getOutputDir(app, PickerConstants.OUTPUT_DIR).list().length);
        Intent menu = shadowOf(save.get()).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue(save.get().isFinishing());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aSaveThatNoScreenReceivedIsResumedFromTheMenu() throws Exception {
        startSave(null);
        // Stops the screen before the save ends, so no visible screen is there to take the result.
        save.pause().stop();
        // Opened from the notification while the save runs, the screen stays for the progress.
        ActivityController<SaveVideoActivity> notified = Robolectric.buildActivity(
                SaveVideoActivity.class, new Intent(app, SaveVideoActivity.class)
                        .putExtra("from_notify", true)).setup();
        // Opened with from_notify while saving, the screen stays open to show progress.
        assertFalse(notified.get().isFinishing());
        notified.pause().stop();
        idleUntilSaved();
        // The finished save keeps the service running and not stopped, waiting for a screen.
        assertTrue(VideoMakerService.isRunning());
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        // The main menu's video maker opens the save screen instead of the picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        // Built after the media permissions are granted, so the click below opens the save screen
        // instead of asking for them.
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.ll_video_maker).performClick();
        Intent fromMenu = shadowOf(menu).getNextStartedActivity();
        // from_menu tells the save screen it was opened from the menu.
        assertTrue(fromMenu.getBooleanExtra("from_menu", false));
        SaveVideoActivity resumed = Robolectric.buildActivity(SaveVideoActivity.class, fromMenu)
                .setup().get();
        // No new service start: the screen takes the finished save instead of saving again.
        assertNull(shadowOf(app).getNextStartedService());
        Intent share = shadowOf(resumed).getNextStartedActivityForResult().intent;
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(new File(share.getStringExtra("path")).exists());
        assertTrue(resumed.isFinishing());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // tearDown unregisters only save, so this screen's subscription is removed here.
        EventBus.getDefault().unregister(resumed);
    }

    @Test
    public void shareShowsTheFileAndSharesItAsAContentUri() throws Exception {
        // Placed in the output folder, where saved videos go.
        File video = new File(StorageDirs.getOutputDir(app, PickerConstants.OUTPUT_DIR),
                "Video_1.mp4");
        // One second of a 64x64 test pattern at 10 fps, enough for the player to start.
        run("/usr/bin/ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=64x64:rate=10",
                "-t", "1", "-y", video.getPath());
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(
                ShareActivity.class,
                new Intent(app, ShareActivity.class).putExtra("path", video.getPath())).setup();
        ShareActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // an unpaid user who has not refused ads gets them
        assertTrue(activity.shouldShowAds());
        // The location line includes the full file path.
        TextView location = activity.findViewById(R.id.tv_location);
        assertTrue(location.getText().toString().contains(video.getPath()));
        UniversalVideoView videoView = activity.findViewById(R.id.videoView);
        assertTrue(videoView.isPlaying());

        // Fullscreen hides the share row; back only leaves fullscreen.
        activity.findViewById(R.id.uvv_scale_button).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_layout).getVisibility());
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_layout).getVisibility());
        assertFalse(activity.isFinishing());

        // 400 ms of playback moves the position past 0 for the saved-state check.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        controller.pause();
        assertFalse(videoView.isPlaying());
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // The saved state holds the player position at pause, which is greater than 0 after the
        // playback above.
        assertEquals(videoView.getCurrentPosition(), state.getInt("SEEK_POSITION_KEY"));
        assertTrue(state.getInt("SEEK_POSITION_KEY") > 0);
        controller.resume();

        // More opens a chooser that wraps an ACTION_SEND intent with the file.
        activity.findViewById(R.id.ll_more).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The file goes out as a content URI of the app's provider, not as a file path.
        assertEquals("com.fenlevan.videomaker.provider", uri.getAuthority());
        // Reading one byte shows that the provider resolves the URI to the video.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertTrue(in.read() >= 0);
        }

        // The player's error view hands the file to another player, also as a content URI.
        activity.findViewById(R.id.error_layout).performClick();
        // The same URI is the data of the intent started for the other player.
        assertEquals(uri, shadowOf(activity).getNextStartedActivity().getData());

        // A missing app is named in a toast and nothing starts.
        activity.findViewById(R.id.ll_facebook).performClick();
        // No app is installed for the Facebook share, so nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.toast_app_not_found, "FaceBook"),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myVideosListsTheSavedFilesNewestFirst() throws Exception {
        File dir = StorageDirs.getOutputDir(app, PickerConstants.OUTPUT_DIR);
        File older = new File(dir, "Video_older.mp4");
        File newer = new File(dir, "Video_newer.mp4");
        assertTrue(older.createNewFile() && newer.createNewFile());
        // Modified at 1,000,000 and 2,000,000 ms, so newer sorts first.
        assertTrue(older.setLastModified(1000000L) && newer.setLastModified(2000000L));

        MyVideoActivity activity = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_video);
        assertEquals(2, list.getAdapter().getCount());
        // Adapter items are file names.
        assertEquals(newer.getName(), list.getAdapter().getItem(0));
        // Position 1 is the older file, whose full path must reach Share.
        shadowOf(list).performItemClick(1);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(older.getPath(), share.getStringExtra("path"));
    }
}
