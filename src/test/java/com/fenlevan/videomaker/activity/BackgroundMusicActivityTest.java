/*
 * Robolectric tests of BackgroundMusicActivity that use real audio made with the ffmpeg command
 * line. Each test opens the activity with a video length, picks a track from the device page, the
 * online page or the "More" option picker, and where needed drives the trimmer dialog. It then
 * checks the path returned in the "output" extra, using ffprobe and volumedetect. The helpers
 * open, list, pickLocal and finish run in that order. waitFor pumps the main looper, so work
 * posted back from background threads lands. tearDown undoes the ffmpeg property, the activity and
 * the server that the tests set up.
 */
package com.fenlevan.videomaker.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appsupport.mediapicker.activity.MediaPickerActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlevan.videomaker.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import contentserver.ContentServer;
import unnamed.FFmpegRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundMusicActivityTest {

    private ActivityController<BackgroundMusicActivity> controller;
    private ContentServer server;

    @After
    public void tearDown() {
        // Clears the property so the missing program set by the no-ffmpeg test does not carry over
        // into later tests.
        System.clearProperty(FFmpegRunner.PROGRAM_PROPERTY);
        if (controller != null) {
            // Runs the rest of the activity lifecycle for the controller that open stored.
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    /** A track 6 s long, silent for its first 2 s; the video is 3 s: the user keeps 2 s..5 s. */
    @Test
    public void longerTrackIsCutToTheChosenRange() throws Exception {
        // Joins 2 s of silence and a 4 s 440 Hz tone into one 6 s stereo track, so a cut that
        // keeps the start would begin in the silence.
        File track = music("long.mp3", "-f", "lavfi", "-i", "anullsrc=r=44100:cl=stereo:d=2", "-f", "lavfi",
                "-i", "sine=frequency=440:duration=4:sample_rate=44100", "-filter_complex", "[0][1]concat=n=2:v=0:a=1",
                "-b:a", "128k");
        BackgroundMusicActivity activity = open(3000);
        AlertDialog trimmer = pickLocal(activity, 0);
        ((SeekBar) trimmer.findViewById(R.id.seek_start)).setProgress(2000);
        ((SeekBar) trimmer.findViewById(R.id.seek_end)).setProgress(5000);
        // A 3 s range from a 6 s track has to be cut, so the returned file is a new one in the
        // app's .audio folder.
        File out = finish(activity, trimmer);

        assertNotEquals(track, out);
        // The kept range is 5000 − 2000 = 3000 ms; the 120 ms tolerance allows for mp3 frame
        // padding.
        assertEquals(3000, probeMs(out), 120);
        // the cut starts in the tone, not in the leading silence
        String volume = run("ffmpeg", "-t", "1", "-i", out.getPath(), "-af", "volumedetect", "-f", "null", "-");
        // Measures only the cut's first second. The test's own comment ties -91 to the silent
        // lead-in, so a reading other than that means the cut starts in the tone.
        assertTrue(volume.contains("max_volume: -") && !volume.contains("max_volume: -91"));
    }

    /** A 2 s WAV for a 5 s video: kept whole (0..2 s) and transcoded to mp3. */
    @Test
    public void shorterNonMp3TrackIsTranscoded() throws Exception {
        music("short.wav", "-f", "lavfi", "-i", "sine=frequency=440:duration=2:sample_rate=44100", "-ac", "2");
        BackgroundMusicActivity activity = open(5000);
        AlertDialog trimmer = pickLocal(activity, 0);
        // The track is shorter than the 5 s video, so the end bar starts at the track's own 2000
        // ms.
        assertEquals(2000, ((SeekBar) trimmer.findViewById(R.id.seek_end)).getProgress(), 50);
        File out = finish(activity, trimmer);

        // The output name is the source name with ".mp3" added, and ffprobe checks that the codec
        // really is mp3.
        assertEquals("short.wav.mp3", out.getName());
        assertTrue(run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name", out.getPath()).contains("mp3"));
        assertEquals(2000, probeMs(out), 150);
    }

    @Test
    public void withoutFfmpegThePickedFileReturnsAsItIs() throws Exception {
        // Points FFmpegRunner at a path with no program, the case the test name describes.
        System.setProperty(FFmpegRunner.PROGRAM_PROPERTY, "/nonexistent/ffmpeg");
        File track = music("song.m4a", "-f", "lavfi", "-i", "sine=frequency=440:duration=1");
        BackgroundMusicActivity activity = open(3000);
        RecyclerView list = list(activity, 0);
        // No trimmer is awaited here: the tap alone finishes the activity with the untouched
        // source path.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(track.getPath(), shadowOf(activity).getResultIntent().getStringArrayListExtra("output").get(0));
    }

    /** "More" opens the option picker for audio; the file picked there goes to the trimmer. */
    @Test
    public void moreOptionPicksAudioElsewhere() throws Exception {
        File track = music("other.mp3", "-f", "lavfi", "-i", "sine=frequency=440:duration=1");
        BackgroundMusicActivity activity = open(3000);
        // Item 0 of the options menu is the "More" entry.
        MenuItem more = shadowOf(activity).getOptionsMenu().getItem(0);
        assertEquals("More", more.getTitle().toString());
        activity.onOptionsItemSelected(more);
        Intent option = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The activity's request is replayed by hand: first the option screen, then the media
        // picker that it starts.
        CustomOptionPickerActivity options = Robolectric.buildActivity(CustomOptionPickerActivity.class, option).setup().get();
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class,
                shadowOf(options).getNextStartedActivity()).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // Child 1 of the picker's root is its list; row 0 is picked.
        shadowOf((ListView) root.getChildAt(1)).performItemClick(0);
        // Hands the picker's result back to the activity as if it had returned from its request.
        shadowOf(activity).receiveResult(option, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        // The trimmer titles itself with the picked file's name.
        assertEquals(track.getName(), title.getText().toString());
    }

    @Test
    public void onlineTrackIsListedFromTheServerAndDownloadedIntoTheAudioFolder() throws Exception {
        server = ContentServer.start(new File("stubs/server"), 0);
        // The server_url preference takes the place of the string resource as the base address, so
        // the online list comes from the local stub server.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_url", server.getBaseUrl()).commit();
        BackgroundMusicActivity activity = open(3000);
        RecyclerView list = list(activity, 1);
        // The stub server lists two tracks.
        assertEquals(2, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // An online pick is first downloaded into the external VideoMaker/Music folder, and only
        // then does the trimmer open.
        File file = new File(Environment.getExternalStorageDirectory(), "VideoMaker/Music/calm_tone.mp3");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // The download is compared byte for byte with the stub's file.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/music/calm_tone.mp3").toPath()),
                Files.readAllBytes(file.toPath()));
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("calm_tone.mp3", title.getText().toString());
    }

    private BackgroundMusicActivity open(long durationMs) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackgroundMusicActivity.class)
                .putExtra("duration_ms", durationMs);
        // setup takes the activity through create, start and resume. The controller is kept so
        // that tearDown can stop it.
        controller = Robolectric.buildActivity(BackgroundMusicActivity.class, intent).setup();
        return controller.get();
    }

    /** The list of page 0 (device) or 1 (online), once loaded. */
    private RecyclerView list(BackgroundMusicActivity activity, int page) throws Exception {
        Fragment fragment = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Chooses the fragment type by page. If there are several matches, the last one wins.
            if (page == 0 ? f instanceof BackgroundMusicActivity.LocalMusicFragment
                    : f instanceof BackgroundMusicActivity.OnlineMusicFragment) {
                fragment = f;
            }
        }
        assertNotNull(fragment);
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        // The lists fill asynchronously, so the test waits for at least one item.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Measuring and laying out the list makes it bind view holders; without this step,
        // findViewHolderForAdapterPosition would return null.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private AlertDialog pickLocal(BackgroundMusicActivity activity, int position) throws Exception {
        list(activity, 0).findViewHolderForAdapterPosition(position).itemView.performClick();
        // The dialog only counts as ready once its end bar is enabled, which is the point at which
        // the returned dialog can take range changes.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.seek_end).isEnabled());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps Done and waits for the returned file. */
    private File finish(BackgroundMusicActivity activity, AlertDialog trimmer) throws Exception {
        trimmer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Trimming runs off the main thread, so the test waits for the activity to finish before
        // reading its result.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<String> output = shadowOf(activity).getResultIntent().getStringArrayListExtra("output");
        File out = new File(output.get(0));
        assertEquals(new File(activity.getFilesDir(), ".audio"), out.getParentFile());
        return out;
    }

    private static File music(String name, String... args) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Music/" + name);
        file.getParentFile().mkdirs();
        // The command is "ffmpeg -v error", then the caller's args, then the output path. For
        // example, 3 args make 7 slots: 0–2 fixed, 3–5 the args and 6 the path.
        String[] command = new String[args.length + 4];
        command[0] = "ffmpeg";
        command[1] = "-v";
        command[2] = "error";
        System.arraycopy(args, 0, command, 3, args.length);
        command[command.length - 1] = file.getPath();
        run(command);
        // A non-empty file shows that ffmpeg ran; its exit code is not checked.
        assertTrue(file.length() > 0);
        return file;
    }

    private static long probeMs(File file) throws Exception {
        String out = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.getPath());
        // ffprobe prints the duration in seconds, for example "3.012" gives 3012 ms.
        return Math.round(Double.parseDouble(out.trim()) * 1000);
    }

    private static String run(String... command) throws Exception {
        // stderr is merged into stdout because volumedetect writes its report there.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        // The output is read to the end before waitFor, so a full pipe cannot stall the process.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }
        }
        process.waitFor();
        return out.toString();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives each wait 30 s before the test fails with "timed out".
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Each round runs the tasks posted to the main looper, which is where background
            // results arrive.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
