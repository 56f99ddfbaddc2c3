// Stand-in for the device's hardware video encoder (MediaCodec with an input Surface), which has no
// Robolectric shadow: a Robolectric shadow of MediaCodec, compiled for the tests only and
// registered in src/test/resources/robolectric.properties. Each frame drawn on its input Surface
// comes out as one JPEG picture, which the muxer stand-in (ShadowMp4Muxer) encodes to an H.264 MP4
// at the recorder's times. Draw with @GraphicsMode(NATIVE).
package encoder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaCodec.class)
public class ShadowFrameEncoder {
    private final LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
    private final ByteBuffer[] outputBuffers = new ByteBuffer[1];
    private int width;
    private int height;
    private boolean formatSent;
    private boolean endOfInput;
    private boolean endSent;

    @Implementation
    protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
    }

    @Implementation
    protected void configure(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
        width = format.getInteger(MediaFormat.KEY_WIDTH);
        height = format.getInteger(MediaFormat.KEY_HEIGHT);
        outputBuffers[0] = ByteBuffer.allocate(width * height * 4 + 4096);
    }

    /** A Surface whose canvas draws on a bitmap that becomes a JPEG frame when posted. */
    @Implementation
    protected Surface createInputSurface() {
        return new Surface() {
            private Bitmap bitmap;

            @Override
            public Canvas lockCanvas(Rect dirty) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                return new Canvas(bitmap);
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                bitmap.recycle();
                frames.add(out.toByteArray());
            }

            @Override
            public void release() {
            }
        };
    }

    @Implementation
    protected void start() {
    }

    @Implementation
    protected void signalEndOfInputStream() {
        endOfInput = true;
    }

    @Implementation
    protected ByteBuffer[] getOutputBuffers() {
        return outputBuffers;
    }

    @Implementation
    protected MediaFormat getOutputFormat() {
        return MediaFormat.createVideoFormat("video/mjpeg", width, height);
    }

    /** The format first, then one buffer per frame, then the end of stream once input has ended. */
    @Implementation
    protected int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        if (!formatSent && (!frames.isEmpty() || endOfInput)) {
            formatSent = true;
            return MediaCodec.INFO_OUTPUT_FORMAT_CHANGED;
        }
        byte[] frame = frames.poll();
        if (frame != null) {
            ByteBuffer buffer = outputBuffers[0];
            buffer.clear();
            buffer.put(frame);
            info.set(0, frame.length, 0, 0);
            return 0;
        }
        if (endOfInput && !endSent) {
            endSent = true;
            info.set(0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return 0;
        }
        return MediaCodec.INFO_TRY_AGAIN_LATER;
    }

    @Implementation
    protected void releaseOutputBuffer(int index, boolean render) {
    }

    @Implementation
    protected void stop() {
    }

    @Implementation
    protected void release() {
        frames.clear();
    }
}
