/*
 * Stand-in for the maker's thumbnail strip (see BaseTimeline): setVideoPath reads frames spread
 * over the video with MediaMetadataRetriever, off the main thread, and draws them side by side.
 */
package com.android.appsupport.mediatimeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.View;

public class TimelineThumbView extends View {
    private static final int FRAMES = 8;
    private final Bitmap[] frames = new Bitmap[FRAMES];
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public TimelineThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);
                    final long durationUs = Long.parseLong(retriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
                    for (int i = 0; i < FRAMES; i++) {
                        frames[i] = retriever.getFrameAtTime(durationUs * i / FRAMES,
                                MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        postInvalidate();
                    }
                } catch (Exception ignore) {
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignore) {
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        final int w = getWidth() / FRAMES;
        for (int i = 0; i < FRAMES; i++) {
            if (frames[i] != null) {
                canvas.drawBitmap(frames[i], null, new Rect(i * w, 0, (i + 1) * w, getHeight()), paint);
            }
        }
    }
}
