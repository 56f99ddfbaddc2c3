/*
 * Encodes frames drawn by the SceneRenderer singleton into an H.264 MP4 file. start must run
 * first; it sets up the encoder with a Surface input and creates the muxer. Each drawFrame drains
 * ready output, then paints one frame onto that surface; stopRecording signals end of stream,
 * drains the rest and releases everything. The muxer track is added and started only once the
 * encoder reports its output format.
 */
package unnamed;

import android.graphics.Canvas;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class VideoRecorder
{
	private MediaCodec encoder;
	private MediaMuxer muxer;
	private MediaCodec.BufferInfo bufferInfo;
	private File outputFile;
	private Surface inputSurface;
	private int trackIndex;
	private boolean muxerStarted;
	private long presentationTimeUs;
	private long frameDurationUs;
	private int frameRate = 15;
	private int bitRate = 4000000;
	private int width = 720, height = 720;

	/**
	 * frameRate is forced to 30, giving frameDurationUs ceil(33333.3) = 33334. Bit rate is
	 * width*height*4.5 with a 4,000,000 floor: 720x720 gives 2,332,800 and takes the floor.
	 */
	public VideoRecorder(File aOutputFile, int aWidth, int aHeight) {
		outputFile = aOutputFile;
		width = aWidth;
		height = aHeight;
		frameRate = 30;
		frameDurationUs = (long)Math.ceil(1000000.0 / frameRate);
		presentationTimeUs = 0;
		bitRate = (int)(width * height * (frameRate*0.15f));
		if (bitRate < 4000000)
			bitRate = 4000000;
	}

	/**
	 * Draining first frees encoder output before the next frame is queued; drawAt gets the
	 * recorder's size, not the renderer's screen size, and errors are swallowed.
	 */
	public void drawFrame(int aFrame) {
		try {
			drainEncoder(false);
			Canvas aCanvas = inputSurface.lockCanvas(null);
			SceneRenderer.getInstance().drawAt(aCanvas, aFrame, width, height);
			inputSurface.unlockCanvasAndPost(aCanvas);
		} catch (Throwable ignored) {}
	}

	public void stopRecording() {
		try {
			drainEncoder(true);
			releaseEncoder();
		} catch (Throwable ignored) {}
	}

	/**
	 * IOExceptions from creating the codec or muxer are rethrown unchecked.
	 */
	public void start() {
		bufferInfo = new MediaCodec.BufferInfo();
		MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT,MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
		try {
			encoder = MediaCodec.createEncoderByType("video/avc");
		} catch (IOException e) {
			throw new RuntimeException("MediaCodec creation failed", e);
		}
		encoder.configure(format,null,null,MediaCodec.CONFIGURE_FLAG_ENCODE);
		inputSurface = encoder.createInputSurface();
		encoder.start();

		String outputPath = outputFile.getPath();
		try {
			muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		} catch (IOException ioe) {
			throw new RuntimeException("MediaMuxer creation failed", ioe);
		}

		trackIndex = -1;
		muxerStarted = false;
		presentationTimeUs = 0;
	}

	/**
	 * With endOfStream false the loop stops at the first 2500-microsecond timeout; with true it
	 * keeps polling until a buffer carries the end-of-stream flag.
	 */
	protected void drainEncoder(boolean endOfStream) {
		if (endOfStream)
			encoder.signalEndOfInputStream();

		ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();
		while (true) {
			int encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, 2500L);
			if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
				if (!endOfStream)
					break;
			} else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				encoderOutputBuffers = encoder.getOutputBuffers();
			} else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				if (muxerStarted)
					throw new RuntimeException("format changed twice");
				MediaFormat newFormat = encoder.getOutputFormat();
				trackIndex = muxer.addTrack(newFormat);
				muxer.start();
				muxerStarted = true;
			} else if (encoderStatus < 0) {
				throw new RuntimeException("unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
			} else {
				ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
				if (encodedData == null)
					throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");

				// Codec config data is skipped by zeroing its size; the muxer receives it through
				// the output format.
				if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)
					bufferInfo.size = 0;

				if (bufferInfo.size != 0) {
					if (!muxerStarted)
						throw new RuntimeException("muxer hasn't started");
					((Buffer) encodedData).position(bufferInfo.offset);
					((Buffer) encodedData).limit(bufferInfo.offset + bufferInfo.size);
					// Timestamps follow write order, not the encoder's times: the n-th written
					// sample gets n * 33334 microseconds.
					bufferInfo.presentationTimeUs = presentationTimeUs;
					presentationTimeUs += frameDurationUs;
					muxer.writeSampleData(trackIndex,encodedData,bufferInfo);
				}
				encoder.releaseOutputBuffer(encoderStatus,false);
				if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
					break;
			}
		}
	}

	/**
	 * Each resource is nulled after release, so a second call does nothing; the muxer is stopped
	 * only if it was started.
	 */
	protected void releaseEncoder() {
		try {
			if (encoder != null) {
				encoder.stop();
				encoder.release();
				encoder = null;
			}
			if (inputSurface != null) {
				inputSurface.release();
				inputSurface = null;
			}
			if (muxer != null) {
				if (muxerStarted)
					muxer.stop();
				muxer.release();
				muxer = null;
			}
		} catch (Throwable ignored) {}
	}
}
