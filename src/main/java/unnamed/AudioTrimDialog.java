/*
 * Inflates the trim layout and prepares a MediaPlayer on the file asynchronously. Once onPrepared
 * reports the length, it sets both bars' range to that length with the end at the full length. The
 * shared bar listener keeps startMs below endMs and redraws the label of start, end and video
 * length; releasing a bar seeks the preview to the start, and the play button toggles playback
 * from the start. OK and Cancel both pause the preview before closing, and OK then calls
 * onConfirm; the player is freed only by release(), which onError also calls.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenlevan.videomaker.R;

import java.io.File;

/**
 * Chooses the part of an audio file to put on a video: start and end bars over the file's length
 * (read when its preview player is prepared), a preview, whether to repeat the part to the video's
 * length and whether to keep the video's length. OK calls onConfirm.
 */
public class AudioTrimDialog implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    private final Activity activity;
    /**
     * Shown in the label beside the chosen range; it does not bound the bars.
     */
    private final long videoDurationMs;
    private final MediaPlayer player = new MediaPlayer();
    private final View view;
    private final SeekBar startBar;
    private final SeekBar endBar;
    private final TextView rangeText;
    private AlertDialog dialog;
    /**
     * Stays 0 until onPrepared, and the play button uses it to tell whether the file is ready.
     */
    private long durationMs;
    private long startMs;
    private long endMs;

    public AudioTrimDialog(Activity activity, File file, long videoDurationMs) {
        this.activity = activity;
        this.videoDurationMs = videoDurationMs;
        view = activity.getLayoutInflater().inflate(R.layout.dialog_audio_trim, null);
        ((TextView) view.findViewById(R.id.text_audio_name)).setText(file.getName());
        startBar = view.findViewById(R.id.seek_start);
        endBar = view.findViewById(R.id.seek_end);
        rangeText = view.findViewById(R.id.text_range);
        final SeekBar.OnSeekBarChangeListener rangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bars keep start before end.
                if (seekBar == startBar) {
                    // Clamped against the other end: with endMs 5000, dragging the start to 6000
                    // stores 4999.
                    startMs = Math.min(progress, endMs - 1);
                } else {
                    // With startMs 3000, dragging the end to 1000 stores 3001.
                    endMs = Math.max(progress, startMs + 1);
                }
                updateRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // After a drag, the preview position moves to the new start.
                player.seekTo((int) startMs);
            }
        };
        startBar.setOnSeekBarChangeListener(rangeListener);
        endBar.setOnSeekBarChangeListener(rangeListener);
        view.findViewById(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    player.pause();
                } else if (durationMs > 0) {
                    player.seekTo((int) startMs);
                    player.start();
                }
            }
        });
        player.setOnErrorListener(this);
        player.setOnPreparedListener(this);
        try {
            player.setDataSource(file.getPath());
            // Prepares off the calling thread, so onPrepared or onError arrives later. A bad path
            // or source fails here and is rethrown unchecked from the constructor.
            player.prepareAsync();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        durationMs = mp.getDuration();
        startMs = 0;
        endMs = durationMs;
        startBar.setMax((int) durationMs);
        endBar.setMax((int) durationMs);
        // Setting the end bar runs the shared listener, which stores endMs as the full length (the
        // start is 0) and updates the label.
        endBar.setProgress((int) durationMs);
        updateRange();
    }

    private void updateRange() {
        rangeText.setText(activity.getString(R.string.label_audio_range, TimeFormatter.format((int) startMs),
                TimeFormatter.format((int) endMs), TimeFormatter.format((int) videoDurationMs)));
    }

    /** The whole file is used, untrimmed. */
    public void useOriginal() {
    }

    /** The file cannot be played: the dialog closes. */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Closes the dialog and frees the player; returning true marks the error as handled, so
        // the player's completion listener is not called.
        release();
        return true;
    }

    public void onConfirm() {
    }

    /** Keep the video's length. */
    public boolean isOptionChecked() {
        return ((CheckBox) view.findViewById(R.id.cb_keep_length)).isChecked();
    }

    public boolean isRepeat() {
        return ((CheckBox) view.findViewById(R.id.cb_repeat)).isChecked();
    }

    public boolean isTrimmed() {
        // False only while the choice covers the whole file, meaning the start is 0 and the end is
        // at the length.
        return startMs > 0 || endMs < durationMs;
    }

    public long getStartMs() {
        return startMs;
    }

    public long getEndMs() {
        return endMs;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public void show() {
        dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Stops the preview first; closing the dialog does not release the player.
                        pause();
                        onConfirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        pause();
                    }
                })
                .create();
        dialog.show();
    }

    public void pause() {
        try {
            if (player.isPlaying()) {
                player.pause();
            }
        } catch (IllegalStateException ignore) {
        }
    }

    public void release() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // After this the dialog cannot play again, so a new one must be created.
        player.release();
    }
}
