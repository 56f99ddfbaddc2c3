/*
 * Stand-in for the device's media framework reading media files (MediaMetadataRetriever), which
 * Robolectric answers only with values a test registered. A Robolectric shadow, compiled for tests
 * only and turned on by src/test/resources/robolectric.properties ("shadows="): metadata comes from
 * ffprobe and frames from ffmpeg (beside the program that the "ffmpeg.path" property names), read
 * from the file itself.
 */
package mediastore;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

@Implements(MediaMetadataRetriever.class)
public class ShadowFfprobeRetriever extends ShadowMediaMetadataRetriever {
    private String path;
    private Map<Integer, String> metadata;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        if (!new File(path).isFile()) {
            throw new IllegalArgumentException("no file " + path);
        }
        this.path = path;
        metadata = probe(path);
    }

    @Implementation
    @Override
    protected String extractMetadata(int keyCode) {
        return metadata == null ? null : metadata.get(keyCode);
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        // The option argument is ignored in this stub, and ffmpeg decodes the frame at timeUs
        // itself; on Android the option chooses which frame near that time is returned, such as
        // the previous or next sync frame or the closest frame.
        final byte[] png = run(program("ffmpeg"), "-v", "error", "-ss", String.valueOf(timeUs / 1e6), "-i", path,
                "-frames:v", "1", "-f", "image2pipe", "-vcodec", "png", "-");
        return png.length == 0 ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    /** The keys that ffprobe can tell: length, first video stream's size and frame count, sound. */
    static Map<Integer, String> probe(String path) {
        final String out = new String(run(program("ffprobe"), "-v", "error", "-show_entries",
                "format=duration:stream=codec_type,width,height,nb_frames", "-of", "default=nw=1", path));
        final Map<Integer, String> values = new HashMap<>();
        String type = "";
        for (String line : out.split("\n")) {
            final String[] pair = line.trim().split("=", 2);
            if (pair.length < 2) {
                continue;
            }
            if (pair[0].equals("codec_type")) {
                type = pair[1];
                values.put(type.equals("audio") ? MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO
                        : MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
            } else if (pair[0].equals("duration") && !pair[1].equals("N/A")) {
                values.put(MediaMetadataRetriever.METADATA_KEY_DURATION,
                        String.valueOf(Math.round(Double.parseDouble(pair[1]) * 1000)));
            } else if (type.equals("video") && !pair[1].equals("N/A")) {
                final int key = pair[0].equals("width") ? MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
                        : pair[0].equals("height") ? MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
                        : MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT;
                values.putIfAbsent(key, pair[1]);
            }
        }
        return values;
    }

    private static String program(String name) {
        return new File(new File(System.getProperty("ffmpeg.path", "/usr/bin/ffmpeg")).getParentFile(), name).getPath();
    }

    private static byte[] run(String... command) {
        try {
            final Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(out);
            }
            process.waitFor();
            return out.toByteArray();
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
