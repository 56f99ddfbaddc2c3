// Stand-in for the device's MPEG-4 muxer (MediaMuxer), whose Robolectric shadow writes the samples
// one after another and drops their times: a Robolectric shadow of MediaMuxer, compiled for the
// tests only and registered in src/test/resources/robolectric.properties. It keeps each sample of
// its one video track (the JPEG frames of ShadowFrameEncoder) with its presentation time and on
// stop has ffmpeg (the "ffmpeg.path" property, default /usr/bin/ffmpeg) encode them to an H.264 MP4
// at those times on the muxer's path.
package encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaMuxer.class)
public class ShadowMp4Muxer {
    private final List<byte[]> samples = new ArrayList<>();
    private final List<Long> timesUs = new ArrayList<>();
    private String path;

    @Implementation
    protected void __constructor__(String path, int format) {
        this.path = path;
    }

    @Implementation
    protected int addTrack(MediaFormat format) {
        return 0;
    }

    @Implementation
    protected void start() {
    }

    @Implementation
    protected void writeSampleData(int trackIndex, ByteBuffer byteBuf,
            MediaCodec.BufferInfo bufferInfo) {
        byte[] sample = new byte[bufferInfo.size];
        byteBuf.duplicate().position(bufferInfo.offset).get(sample);
        samples.add(sample);
        timesUs.add(bufferInfo.presentationTimeUs);
    }

    /**
     * Each frame lasts until the next one starts, the last as long as the one before (as a
     * device's muxer writes it). ffmpeg reads one JPEG file per frame through a concat list whose
     * time base is the largest step dividing every duration, so each frame starts at its time; the
     * last one lasts one step, its duration when the frames are evenly spaced, as the recorder's.
     */
    @Implementation
    protected void stop() {
        int exit;
        try {
            File dir = Files.createTempDirectory("muxer").toFile();
            int count = samples.size();
            long[] durations = new long[count];
            long step = 0;
            for (int i = 0; i < count; i++) {
                durations[i] = i + 1 < count ? timesUs.get(i + 1) - timesUs.get(i)
                        : i > 0 ? durations[i - 1] : 1;
                step = BigInteger.valueOf(step).gcd(BigInteger.valueOf(durations[i]))
                        .longValue();
            }
            StringBuilder list = new StringBuilder("ffconcat version 1.0\n");
            for (int i = 0; i < count; i++) {
                Files.write(new File(dir, i + ".jpg").toPath(), samples.get(i));
                list.append("file ").append(i).append(".jpg\noption framerate 1000000/")
                        .append(step).append("\nduration ").append(durations[i]).append("us\n");
            }
            File concat = new File(dir, "frames.ffconcat");
            Files.write(concat.toPath(), list.toString().getBytes());
            Process ffmpeg = new ProcessBuilder(
                    System.getProperty("ffmpeg.path", "/usr/bin/ffmpeg"), "-v", "error", "-nostdin",
                    "-f", "concat", "-safe", "0", "-i", concat.getPath(), "-fps_mode",
                    "passthrough", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-f", "mp4", "-y",
                    path).inheritIO().start();
            exit = ffmpeg.waitFor();
            for (File file : dir.listFiles()) {
                file.delete();
            }
            dir.delete();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (exit != 0) {
            throw new IllegalStateException("ffmpeg could not write " + path);
        }
    }

    @Implementation
    protected void release() {
    }
}
