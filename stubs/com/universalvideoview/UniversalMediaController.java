// Stand-in for the UniversalVideoView library's media controller (not served by Maven Central):
// play/pause, a seek bar, a fullscreen toggle and an error view over a UniversalVideoView.
package com.universalvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.fenlevan.videomaker.R;

/**
 * This controller stays on screen in this stub: it never hides itself after a pause in touches,
 * unlike the library's controller, which fades out after a few seconds.
 */
public class UniversalMediaController extends FrameLayout {
    private static final int TICK_MS = 500;
    private UniversalVideoView videoView;
    private final Button turnButton;
    private final Button scaleButton;
    private final SeekBar seekBar;
    private final View errorView;
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.uvv_player_controller, this);
        turnButton = findViewById(R.id.uvv_turn_button);
        scaleButton = findViewById(R.id.uvv_scale_button);
        seekBar = findViewById(R.id.uvv_seekbar);
        errorView = findViewById(R.id.error_layout);
        turnButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
            }
        });
        scaleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.setFullscreen(!videoView.isFullscreen());
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    void setVideoView(UniversalVideoView videoView) {
        this.videoView = videoView;
        update();
    }

    /** The listener gets clicks on the error view, whose id is R.id.error_layout. */
    public void setOnErrorViewClick(OnClickListener listener) {
        errorView.setOnClickListener(listener);
    }

    void showError() {
        removeCallbacks(ticker);
        errorView.setVisibility(VISIBLE);
    }

    /** Shows the play state, the position and the scale; repeats while playing. */
    void update() {
        removeCallbacks(ticker);
        if (videoView == null) {
            return;
        }
        boolean playing = videoView.isPlaying();
        turnButton.setText(playing ? R.string.uvv_pause : R.string.uvv_play);
        scaleButton.setText(videoView.isFullscreen() ? R.string.uvv_shrink
                : R.string.uvv_fullscreen);
        int duration = videoView.getDuration();
        if (duration > 0) {
            seekBar.setMax(duration);
            seekBar.setProgress(videoView.getCurrentPosition());
        }
        if (playing) {
            postDelayed(ticker, TICK_MS);
        }
    }
}
