/*
 * Runs real ffmpeg jobs through the FFmpegRunner singleton, and checks the order of listener
 * callbacks and the clips produced, measuring their length with an external ffprobe. waitForEnd
 * idles the main looper while it polls, so callbacks posted there can arrive. It must follow every
 * execute before events are read. The remaining tests check command builder strings, TimeRange
 * equality, a missing input and quitting a running job.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FFmpegRunnerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * One shared runner for all tests, from getInstance with the application context.
     */
    private final FFmpegRunner runner = FFmpegRunner.getInstance(RuntimeEnvironment.getApplication());

    /** Records the callbacks in order. */
    static class Recorder extends FfmpegProgressListener {
        final List<String> events = new ArrayList<>();
        final List<Float> progress = new ArrayList<>();
        long duration = -1;

        Recorder(float durationMs) {
            super(durationMs);
        }

        @Override public void onStart() { events.add("start"); }
        @Override public void onError(String message) { events.add("error"); }
        @Override public void onEnd() { events.add("end"); }
        @Override public void onProgressChanged(float percent, long positionMs) { progress.add(percent); }
        @Override public void onCompleted(long durationMs) { events.add("success"); duration = durationMs; }
    }

    private Recorder run(String[] args, float durationMs) {
        Recorder recorder = new Recorder(durationMs);
        runner.execute(null, args, recorder);
        waitForEnd(recorder);
        return recorder;
    }

    /**
     * Gives up after 60 s of real time without failing, so a job that hangs shows up in the later
     * event assertions.
     */
    private static void waitForEnd(Recorder recorder) {
        long until = System.currentTimeMillis() + 60000;
        while (!recorder.events.contains("end") && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
    }

    private static double probeDuration(String path) throws Exception {
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", path).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(probe.getInputStream())).readLine();
        probe.waitFor();
        return Double.parseDouble(line.trim());
    }

    @Test
    public void makesTrimsAndConcatenatesClips() throws Exception {
        Recorder recorder = new Recorder(0);
        String clip = new File(folder.getRoot(), "clip.mp4").getPath();
        runner.execute(null, ("-f|lavfi|-i|testsrc=duration=3:size=160x120:rate=10|-f|lavfi|-i|sine=duration=3"
                + "|-c:v|mpeg4|-c:a|aac|-shortest|-y|" + clip).split("\\|"), recorder);
        waitForEnd(recorder);
        // progress parsed from the stats lines, then success with the duration read from the log
        assertEquals(Arrays.asList("start", "success", "end"), recorder.events);
        assertTrue(recorder.progress.size() > 1);
        assertEquals(100f, recorder.progress.get(recorder.progress.size() - 1), 0f);
        assertEquals(3000, recorder.duration, 300);

        String trimmed = new File(folder.getRoot(), "trimmed.mp4").getPath();
        Locale device = Locale.getDefault();
        // The locale is switched only while the command is built, and restored before the job
        // runs.
        Locale.setDefault(new Locale("fa")); // a device locale with other digits: the times stay Latin
        String[] trim = FfmpegCommands.buildTranscodeCommand(clip, new TimeRange(1000, 2500), false, trimmed).toStringArray();
        Locale.setDefault(device);
        // Range 1000..2500 ms gives a 1.5 s clip, which is why 1500 is passed as the expected
        // duration.
        run(trim, 1500);
        assertEquals(1.5, probeDuration(trimmed), 0.6);

        String list = new File(folder.getRoot(), "list.txt").getPath();
        FfmpegCommands.writeConcatList(Arrays.asList(new TimeRange(clip, 0, 0), new TimeRange(trimmed, 0, 0)), list);
        String joined = new File(folder.getRoot(), "joined.mp4").getPath();
        run(FfmpegCommands.buildConcatDemuxerCommand(list, joined).toStringArray(), 0);
        // The concat demuxer joins the whole 3 s clip and the trimmed one end to end.
        assertEquals(3 + probeDuration(trimmed), probeDuration(joined), 0.3);
    }

    @Test
    public void buildersSkipEntriesWithoutInputAndMuteAtVolumeZero() {
        MediaClip clip = new MediaClip("a.mp4", 0, 0, 320, 240, 25, true);
        List<MediaClip> clips = Arrays.asList(clip, new MediaClip("", 0, 0, 320, 240, 25, true), null, clip);
        // the pathless and the null entry get no input: the two clips are inputs 0 and 1
        assertTrue(FfmpegCommands.buildConcatVideoCommand(clips, "out.mp4")
                .contains("[0:v][0:a][1:v][1:a]concat=n=2:v=1:a=1[v][a]"));
        assertTrue(FfmpegCommands.buildConcatFilterCommand(Arrays.<TimeRange>asList(clip, null), false, "out.mp4")
                .contains("concat=n=1:v=1[v]"));
        // resampled or not, volume zero mutes the track
        assertTrue(FfmpegCommands.buildReplaceAudioCommand("v.mp4", "a.mp3", null, 0f, true, false, "out.mp4")
                .contains("aresample=async=1:min_hard_comp=0.100000:first_pts=0,volume=0.0"));
    }

    @Test
    public void rangesCompareAlikeBothWays() {
        TimeRange withPath = new TimeRange("a.mp4", 0, 1000);
        TimeRange withoutPath = new TimeRange(0, 1000);
        // Equality must hold in both directions: a range with a path and one without compare the
        // same either way.
        assertEquals(withoutPath.equals(withPath), withPath.equals(withoutPath));
    }

    @Test
    public void missingInputEndsInErrorThenEnd() {
        String out = new File(folder.getRoot(), "out.mp4").getPath();
        Recorder recorder = run(FfmpegCommands.buildTranscodeCommand(
                new File(folder.getRoot(), "missing.mp4").getPath(), null, false, out).toStringArray(), 0);
        assertEquals(Arrays.asList("start", "error", "end"), recorder.events);
        // A failed job reports error, never success, still ends with end, and leaves no output
        // file.
        assertFalse(new File(out).exists());
    }

    @Test
    public void quitStopsALongJob() throws Exception {
        Recorder recorder = new Recorder(0);
        // -re reads the 60 s source at its native rate, so the job runs long enough to be quit
        // while it is running.
        runner.execute(null, "-re|-f|lavfi|-i|testsrc=duration=60|-f|null|-".split("\\|"), recorder);
        while (recorder.progress.isEmpty()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        final boolean[] answer = new boolean[1];
        runner.quit(success -> answer[0] = success);
        // The callback has run before quit returns, so the flag is already set here.
        assertTrue(answer[0]);
        waitForEnd(recorder);
        // A quit job reports error rather than success.
        assertEquals(Arrays.asList("start", "error", "end"), recorder.events);
        runner.quit(success -> answer[0] = success);
        // With no job running, quit reports false.
        assertFalse(answer[0]);
    }
}
