/*
 * End-to-end Robolectric tests of the trim and add-audio screens on real files made and probed
 * through MediaFiles. fromMenu starts the main menu, taps a bottom bar item and passes the
 * resulting intent to pick, which walks the option screen and the media list. fromMenu then builds
 * the screen that the picker starts. drag sends raw touch sequences to seek bars and the player.
 * saveAndShare taps save, confirms the saved dialog and returns the file passed to ShareActivity.
 * addAudio runs the whole add-music flow with a chosen start, repeat and keep-length setting.
 */
package com.fenlevan.videomaker.activity;

import static com.fenlevan.videomaker.activity.MediaFiles.assertSeconds;
import static com.fenlevan.videomaker.activity.MediaFiles.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.fenlevan.videomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EditVideoActivityTest {

    /**
     * Skips the menu and picker by handing the paths over directly in the "output" extra that the
     * picker would fill.
     */
    static <T extends Activity> T open(Class<T> type, File... videos) {
        final ArrayList<String> paths = new ArrayList<>();
        for (File video : videos) {
            paths.add(video.getPath());
        }
        final ActivityController<T> controller = Robolectric.buildActivity(type,
                new Intent().putStringArrayListExtra("output", paths)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Taps a bottom bar item of the main menu and picks the named videos in the picker it opens:
     * the screen the picker starts.
     */
    static <T extends Activity> T fromMenu(Class<T> type, int item, String... names) {
        final Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(item).performClick();
        // The menu's intent goes to the picker, and the picker's next started activity is the
        // screen under test.
        final Intent next = shadowOf(pick(shadowOf(menu).getNextStartedActivity(), names)).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        final T activity = Robolectric.buildActivity(type, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Drags on a view from one fraction of its width to another. */
    static void drag(View view, float from, float to) {
        final long now = SystemClock.uptimeMillis();
        final float y = view.getHeight() / 2f;
        // Sends down at the "from" fraction, then move and up at the "to" fraction. For example,
        // width 600 and to = 1/6 gives a down at x 0 and the rest at x 100. Equal fractions make a
        // tap.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
            final float x = view.getWidth() * (step[1] == 0 ? from : to);
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], x, y, 0));
        }
    }

    /** Saves, then OK on the saved dialog: the video ShareActivity is started with. */
    static File saveAndShare(Activity activity, int button) {
        activity.findViewById(button).performClick();
        // Waits for the dialog that has btn_ok, so an earlier dialog without that button is not
        // mistaken for the saved one.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_ok).performClick();
        final Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return new File(next.getStringExtra("path"));
    }

    @Test
    public void trimSavesTheChosenRange() {
        MediaFiles.video("clip.mp4", "320x240", 6, "tone");
        final EditVideoActivity activity = fromMenu(EditVideoActivity.class, R.id.menu_action_trim_video, "clip.mp4");
        // 6000 ms is the probed length of the 6 s clip, so the video has been read.
        waitFor(() -> activity.videoSeekBar.getEndMs() == 6000);

        // a touch on the video plays it, the next pauses it
        final View video = activity.findViewById(R.id.exo_controller_view);
        drag(video, 0.5f, 0.5f);
        assertEquals(View.GONE, activity.findViewById(R.id.exo_play_button).getVisibility());
        drag(video, 0.5f, 0.5f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.exo_play_button).getVisibility());

        // range 1 s .. 4 s: the start on the range bar, the end with the end button
        drag(activity.videoSeekBar, 0, 1 / 6f);
        drag(activity.buttonSeekBar, 1, 4 / 6f);
        assertEquals(Arrays.asList(1000L, 4000L), Arrays.asList(activity.videoInfo.getStartMs(), activity.videoInfo.getEndMs()));

        final File saved = saveAndShare(activity, R.id.btn_process);
        // The saved length is 4 − 1 = 3 s.
        assertSeconds(3, MediaFiles.duration(saved, null));
        assertEquals("audio,video", MediaFiles.streams(saved));
    }

    /**
     * Walks the picker that intent opens (option screen, then the list), taps the named files and
     * ends the pick: the picker screen, which has its answer.
     */
    static Activity pick(Intent intent, String... names) {
        final Activity options = Robolectric.buildActivity(CustomOptionPickerActivity.class, intent).setup().get();
        final Activity picker = Robolectric.buildActivity(CustomMediaPickerActivity.class,
                shadowOf(options).getNextStartedActivity()).setup().get();
        final ListView list = find(picker.findViewById(android.R.id.content), ListView.class);
        for (String name : names) {
            for (int i = 0; i < list.getCount(); i++) {
                // List items are compared with the names by equals. A match is clicked through the
                // ListView, so the picker's own item handling runs.
                if (name.equals(list.getItemAtPosition(i))) {
                    list.performItemClick(list.getChildAt(i), i, i);
                }
            }
        }
        // Picking may already have finished the picker; if not, its first visible button ends the
        // pick.
        if (!picker.isFinishing()) {
            find(picker.findViewById(android.R.id.content), Button.class).performClick();
        }
        return picker;
    }

    /**
     * Depth-first search that returns the first match that is itself visible. Children of a hidden
     * group are still searched.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Adds the tone to the video in AddMusicActivity (opened from the bottom bar's "add audio")
     * through "add music", the picker and the audio dialog, and saves: the video ShareActivity is
     * started with.
     */
    static File addAudio(File video, File tone, int startMs, boolean repeat, boolean keepLength) {
        final AddMusicActivity activity = fromMenu(AddMusicActivity.class, R.id.menu_action_add_audio, video.getName());
        waitFor(() -> activity.videoSeekBar.getEndMs() > 0);
        activity.findViewById(R.id.btn_add_music).performClick();
        // Takes the request the screen started for a result and feeds it the picker's answer, so
        // the audio dialog opens.
        final Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                shadowOf(pick(request, tone.getName())).getResultIntent());

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        final SeekBar start = dialog.findViewById(R.id.seek_start);
        // The bar's default max (100) holds until the preview player has read the audio's length.
        final int lengthMs = (int) Math.round(MediaFiles.duration(tone, null) * 1000);
        waitFor(() -> start.getMax() == lengthMs);
        start.setProgress(startMs);
        if (repeat) {
            // performClick toggles the checkbox, so each flag is flipped once from the dialog's
            // initial state.
            dialog.findViewById(R.id.cb_repeat).performClick();
        }
        if (!keepLength) {
            dialog.findViewById(R.id.cb_keep_length).performClick();
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The prepared audio appears asynchronously after the positive button.
        waitFor(() -> activity.audioFile != null);
        if (startMs > 0 || repeat) {
            // Audio that is cut or repeated is prepared into a temporary file whose name starts
            // with "a-tmp0.".
            assertTrue(activity.audioFile.getName().startsWith("a-tmp0."));
        }
        if (startMs > 0 && !repeat) {
            // the prepared audio is the part from the chosen start
            assertSeconds((lengthMs - startMs) / 1000.0, MediaFiles.duration(activity.audioFile, null));
        }
        return saveAndShare(activity, R.id.btn_process);
    }

    @Test
    public void replacedAudioKeepsTheVideoLength() {
        // the tone's part from 1 s is cut out first
        final File saved = addAudio(MediaFiles.video("silent.mp4", "320x240", 4, null),
                MediaFiles.tone("long.m4a", 6), 1000, false, true);
        assertEquals("audio,video", MediaFiles.streams(saved));
        assertSeconds(4, MediaFiles.duration(saved, null));
        // A peak above -40 dB shows that the tone was heard in the output.
        assertTrue(MediaFiles.maxVolume(saved) > -40);
    }

    @Test
    public void mixedAudioKeepsTheVideoLength() {
        // The video already has a silent audio track, so the tone is mixed into it rather than
        // added as a new stream.
        final File saved = addAudio(MediaFiles.video("quiet.mp4", "320x240", 4, "silence"),
                MediaFiles.tone("long.m4a", 6), 0, false, true);
        assertEquals("audio,video", MediaFiles.streams(saved));
        assertSeconds(4, MediaFiles.duration(saved, null));
        assertTrue(MediaFiles.maxVolume(saved) > -40);
    }

    @Test
    public void repeatedToneFillsTheVideoLength() {
        // Without "keep length" nothing cuts the output but the prepared audio itself.
        final File saved = addAudio(MediaFiles.video("silent.mp4", "320x240", 5, null),
                MediaFiles.tone("short.m4a", 2), 0, true, false);
        // "a" measures the audio stream: the 2 s tone repeated has to fill the whole 5 s.
        assertSeconds(5, MediaFiles.duration(saved, "a"));
        assertSeconds(5, MediaFiles.duration(saved, null));
    }

    @Test
    public void unreadableVideoShowsTheToastAndCloses() {
        // A path with no file behind it, so probing the video fails.
        final EditVideoActivity activity = open(EditVideoActivity.class, new File("/sdcard/none.mp4"));
        waitFor(activity::isFinishing);
        // The toast text is compared with the string resource, and the screen closes itself.
        assertEquals(activity.getString(R.string.toast_codec_not_supported), ShadowToast.getTextOfLatestToast());
    }
}
