/*
 * Subclasses supply onTrimFinished and then call start, which builds the dialog with both bars
 * disabled, shows the range 0 to targetMs and loads the track. When the player reports a positive
 * length, onPrepared sizes the bars, sets the end to the shorter of the target and the length,
 * attaches this object as the bars' listener and enables them. onProgressChanged keeps the start
 * before the end and refreshes the label of start, end, chosen length and target. The play button
 * toggles a preview from the start, and any dismissal of the dialog releases the player.
 */
package unnamed;

import android.app.Activity;
import android.media.MediaPlayer;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenlevan.videomaker.R;
import com.fenlevan.videomaker.activity.MusicPlayer;

import java.io.File;

/**
 * Lets the user choose the part of a track to use, against the video's length (targetMs): a
 * dialog with bars for the start and the end, the chosen length beside the target, and a preview
 * of the chosen part. The choice starts at 0 and ends at the target (or the track's end). "Done"
 * calls onTrimFinished.
 */
public abstract class AudioTrimmer implements MediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener {
    private final Activity activity;
    private final File file;
    private final long targetMs;
    private final MusicPlayer player = new MusicPlayer();
    private AlertDialog dialog;
    private SeekBar startBar;
    private SeekBar endBar;
    private TextView rangeText;
    private Button playButton;
    private long startMs;
    private long endMs;

    public AudioTrimmer(Activity activity, File file, long targetMs) {
        this.activity = activity;
        this.file = file;
        this.targetMs = targetMs;
        // Until the track's length is known, the choice runs from 0 to the target.
        this.endMs = targetMs;
    }

    public abstract void onTrimFinished();

    public String getPath() {
        return file.getPath();
    }

    public long getStartMs() {
        return startMs;
    }

    public long getEndMs() {
        return endMs;
    }

    public long getTargetMs() {
        return targetMs;
    }

    /** Shows the dialog and prepares the track. */
    public void start() {
        View view = activity.getLayoutInflater().inflate(R.layout.audio_trimmer_view, null);
        startBar = view.findViewById(R.id.seek_start);
        endBar = view.findViewById(R.id.seek_end);
        rangeText = view.findViewById(R.id.text_range);
        playButton = view.findViewById(R.id.button_play);
        startBar.setEnabled(false);
        endBar.setEnabled(false);
        playButton.setOnClickListener(v -> {
            if (player.isPlaying()) {
                pause();
            } else {
                player.seekTo((int) startMs);
                player.start();
                playButton.setText(R.string.audio_trimmer_pause);
            }
        });
        dialog = new AlertDialog.Builder(activity)
                .setTitle(file.getName())
                .setView(view)
                .setPositiveButton(R.string.audio_trimmer_done, (d, which) -> onTrimFinished())
                .setNegativeButton(R.string.dialog_button_cancel, null)
                .create();
        // Done, Cancel and back all dismiss the dialog, so each of them frees the player.
        dialog.setOnDismissListener(d -> player.release());
        dialog.show();
        showRange();
        player.setOnPreparedListener(this);
        try {
            player.load(file.getPath(), false);
        } catch (Throwable ignored) {
            // unknown length: the choice stays 0..target
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        int duration = mp.getDuration();
        // A zero or unknown length also leaves the bars disabled and the choice unchanged.
        if (duration <= 0) {
            return;
        }
        // With a 30 s target and a 20 s track, endMs is 20000; a target of 0 uses the whole track.
        endMs = targetMs > 0 ? Math.min(targetMs, duration) : duration;
        startBar.setMax(duration);
        endBar.setMax(duration);
        startBar.setProgress(0);
        endBar.setProgress((int) endMs);
        // Attached after the progress is set, so those setProgress calls do not reach
        // onProgressChanged and startMs stays 0.
        startBar.setOnSeekBarChangeListener(this);
        endBar.setOnSeekBarChangeListener(this);
        startBar.setEnabled(true);
        endBar.setEnabled(true);
        showRange();
    }

    /** The start stays before the end: moving one past the other pushes it along. */
    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (bar == startBar) {
            startMs = progress;
            if (endMs <= startMs) {
                // setProgress calls this listener again for the end bar: moving the start to 12000
                // with the end at 10000 sets the end to 13000, which is then past the start, so it
                // stops there.
                endBar.setProgress((int) Math.min(startMs + 1000, endBar.getMax()));
            }
        } else {
            endMs = progress;
            if (endMs <= startMs) {
                // Works the same way in reverse, keeping about one second between the two ends
                // when there is room.
                startBar.setProgress((int) Math.max(endMs - 1000, 0));
            }
        }
        showRange();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void showRange() {
        // formatElapsedTime takes whole seconds, so the milliseconds are divided down: 61500
        // becomes 61 and shows as 01:01.
        rangeText.setText(activity.getString(R.string.audio_trimmer_range,
                DateUtils.formatElapsedTime(startMs / 1000), DateUtils.formatElapsedTime(endMs / 1000),
                DateUtils.formatElapsedTime((endMs - startMs) / 1000), DateUtils.formatElapsedTime(targetMs / 1000)));
    }

    public void pause() {
        player.pause();
        if (playButton != null) {
            playButton.setText(R.string.audio_trimmer_play);
        }
    }

    public void release() {
        player.release();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
