/*
 * Robolectric tests of the clip merger. Each merge test makes real clips with MediaFiles, which
 * runs the system ffmpeg, and launches MergerActivity with them. It then waits, running the main
 * looper, until the merge button is enabled, saves the result and checks its length, stream types
 * and frame size with ffprobe. Two further tests cover a progress value set on LoadingDialog
 * before it shows, and a one-clip merge that only shows a toast.
 */
package com.fenlevan.videomaker.activity;

import static com.fenlevan.videomaker.activity.EditVideoActivityTest.fromMenu;
import static com.fenlevan.videomaker.activity.EditVideoActivityTest.open;
import static com.fenlevan.videomaker.activity.EditVideoActivityTest.saveAndShare;
import static com.fenlevan.videomaker.activity.MediaFiles.assertSeconds;
import static com.fenlevan.videomaker.activity.MediaFiles.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.ContextThemeWrapper;
import android.widget.ProgressBar;

import com.fenlevan.videomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import unnamed.LoadingDialog;

@RunWith(RobolectricTestRunner.class)
public class MergerActivityTest {

    /**
     * Shared path for clips passed straight in. The button is polled rather than clicked at once,
     * and MediaFiles.waitFor fails the test after 60 seconds if the button never becomes enabled.
     */
    private static File merge(File... clips) {
        final MergerActivity activity = open(MergerActivity.class, clips);
        waitFor(() -> activity.findViewById(R.id.btn_merge).isEnabled());
        return saveAndShare(activity, R.id.btn_merge);
    }

    @Test
    public void mergesClipsOfOneSize() {
        // 3 s plus 2 s of clip should give 5 s; assertSeconds accepts anything from 4.7 to 5.3.
        final File saved = merge(MediaFiles.video("a.mp4", "320x240", 3, "tone"),
                MediaFiles.video("b.mp4", "320x240", 2, "tone"));
        assertSeconds(5, MediaFiles.duration(saved, null));
        assertEquals("audio,video", MediaFiles.streams(saved));
    }

    @Test
    public void mergesLandscapeWithSilentPortrait() {
        // Only the first clip has sound, yet the output must still hold an audio stream, and its
        // frame size must match the first, landscape clip.
        MediaFiles.video("wide.mp4", "320x240", 3, "tone");
        MediaFiles.video("tall.mp4", "240x320", 2, null);
        final MergerActivity activity = fromMenu(MergerActivity.class, R.id.menu_action_concat_video, "wide.mp4", "tall.mp4");
        waitFor(() -> activity.findViewById(R.id.btn_merge).isEnabled());
        final File saved = saveAndShare(activity, R.id.btn_merge);
        assertSeconds(5, MediaFiles.duration(saved, null));
        assertEquals("audio,video", MediaFiles.streams(saved));
        assertEquals("320x240", MediaFiles.size(saved));
    }

    @Test
    public void mergesClipsOfTwoFrameRates() {
        // Two 2-second clips at 25 and 30 frames per second; the joined length must be 4 s within
        // 0.3 s.
        MediaFiles.video("pal.mp4", "320x240", 25, 2, "tone");
        MediaFiles.video("ntsc.mp4", "320x240", 30, 2, "tone");
        final MergerActivity activity = fromMenu(MergerActivity.class, R.id.menu_action_concat_video, "pal.mp4", "ntsc.mp4");
        waitFor(() -> activity.findViewById(R.id.btn_merge).isEnabled());
        final File saved = saveAndShare(activity, R.id.btn_merge);
        assertSeconds(4, MediaFiles.duration(saved, null));
        assertEquals("audio,video", MediaFiles.streams(saved));
    }

    @Test
    public void progressSetBeforeTheDialogShowsReachesItsBar() {
        // The value 40 is set while the dialog is still hidden, and the bar found after show must
        // read 40.
        LoadingDialog dialog = new LoadingDialog(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        dialog.setProgressStyle(LoadingDialog.STYLE_HORIZONTAL);
        dialog.setProgress(40);
        dialog.show();
        assertEquals(40, ((ProgressBar) dialog.findViewById(R.id.progress)).getProgress());
    }

    @Test
    public void oneClipIsNoAction() {
        // With a single clip there is nothing to join, so the click must give the No action toast.
        final MergerActivity activity = open(MergerActivity.class, MediaFiles.video("a.mp4", "320x240", 1, "tone"));
        waitFor(() -> activity.findViewById(R.id.btn_merge).isEnabled());
        activity.findViewById(R.id.btn_merge).performClick();
        assertEquals("No action", ShadowToast.getTextOfLatestToast());
    }
}
