/*
 * An AlertDialog that shows either a spinner with a message or a horizontal bar with number and
 * percent text. The views exist only after onCreate, which inflates the layout chosen by style.
 * Until then, each setter stores a pending value, and onCreate replays these values into the new
 * views. Afterwards the setters act on progressBar directly. In horizontal style, refreshProgress
 * queues a message, and updateHandler answers it by rewriting the number and percent text from the
 * bar's current values.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenlevan.videomaker.R;

import java.text.NumberFormat;

/**
 * 加载提示对话框
 */
public class LoadingDialog extends AlertDialog {

    /**
     * Layout with a message beside an indeterminate progress view.
     */
    public static final int STYLE_SPINNER = 0;

    /**
     * Layout with a bar plus number and percent text.
     */
    public static final int STYLE_HORIZONTAL = 1;

    /**
     * Null until onCreate; every setter uses progressBar == null to decide between applying a
     * value now and storing it.
     */
    private ProgressBar progressBar;
    /**
     * Read in onCreate to choose the layout, so setProgressStyle must be called before the dialog
     * is first shown.
     */
    private int style = STYLE_SPINNER;
    /**
     * Set only in spinner style.
     */
    private TextView messageView;

    //--- If we're showing style 1
    private Handler updateHandler;
    private TextView numberView;
    private TextView percentView;
    /**
     * Formats progress then max; for example, 30 and 100 give "30/100".
     */
    private String progressFormat;
    /**
     * Whole-number percent; for example, 0.3 formats as 30 percent.
     */
    private NumberFormat percentFormat;

    // Values set before the views exist, applied in onCreate
    private int pendingMax;
    /**
     * Pending values are replayed in onCreate only when positive, so a stored zero or negative
     * value is not applied.
     */
    private int pendingProgress;
    private int pendingSecondaryProgress;
    /**
     * Increments accumulate: two calls with 5 before onCreate replay as one increment of 10.
     */
    private int pendingIncrement;
    private int pendingSecondaryIncrement;
    private Drawable progressDrawable;
    private Drawable indeterminateDrawable;
    private CharSequence pendingMessage;
    /**
     * Replayed in onCreate whatever its value; defaults to false.
     */
    private boolean pendingIndeterminate;
    /**
     * Set in onStart and cleared in onStop.
     */
    private boolean shown;

    public LoadingDialog(Context context) {
        super(context);
        initFormats();
    }

    private void initFormats(){
        progressFormat = "%1d/%2d";
        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (style == STYLE_HORIZONTAL) {
            /* Use a separate handler to update the text views as they
             * must be updated on the same thread that created them.
             */
            updateHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    
                    // Reads the bar itself, so the text matches whatever value the bar ended up
                    // holding.
                    int progress = progressBar.getProgress();
                    int max = progressBar.getMax();
                    if (progressFormat != null) {
                        numberView.setText(String.format(progressFormat, progress, max));
                    } else {
                        numberView.setText("");
                    }
                    if (percentFormat != null) {
                        // For example, progress 30 of max 100 gives 0.3, shown in bold.
                        double percent = (double) progress / max;
                        SpannableString percentText = new SpannableString(percentFormat.format(percent));
                        percentText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
                                    0, percentText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        percentView.setText(percentText);
                    } else {
                        percentView.setText("");
                    }
                }
            };

            // The horizontal layout has number and percent views but no messageView, so its
            // message goes through AlertDialog's own setMessage.
            View view = inflater.inflate(R.layout.alert_dialog_progress, null);
            progressBar = view.findViewById(R.id.progress);
            numberView = view.findViewById(R.id.progress_number);
            percentView = view.findViewById(R.id.progress_percent);

            setView(view);
        } else {
            View view = inflater.inflate(R.layout.progress_dialog, null);
            progressBar = view.findViewById(R.id.progress);
            messageView = view.findViewById(R.id.message);

            setView(view);
        }
        // Replays the values stored before the views existed. setView above has already set
        // progressBar, so these setters apply the values instead of storing them again.
        if (pendingMax > 0) {
            setMax(pendingMax);
        }
        if (pendingProgress > 0) {
            setProgress(pendingProgress);
        }
        if (pendingSecondaryProgress > 0) {
            setSecondaryProgress(pendingSecondaryProgress);
        }
        if (pendingIncrement > 0) {
            incrementProgressBy(pendingIncrement);
        }
        if (pendingSecondaryIncrement > 0) {
            incrementSecondaryProgressBy(pendingSecondaryIncrement);
        }
        if (progressDrawable != null) {
            setProgressDrawable(progressDrawable);
        }
        if (indeterminateDrawable != null) {
            setIndeterminateDrawable(indeterminateDrawable);
        }
        if (pendingMessage != null) {
            setMessage(pendingMessage);
        }
        setIndeterminate(pendingIndeterminate);
        // Queues one text refresh so the number and percent views show the replayed values.
        refreshProgress();

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        shown = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        shown = false;
    }

    /**
     * Sets the current progress.
     *
     * @param value the current progress
     */
    public void setProgress(int value) {
        // Before onCreate the value is only kept in pendingProgress.
        if (progressBar != null) {
            progressBar.setProgress(value);
            refreshProgress();
        } else {
            pendingProgress = value;
        }
    }

    /**
     * Sets the secondary progress.
     * @param secondaryProgress the secondary progress to set
     */
    public void setSecondaryProgress(int secondaryProgress) {
        if (progressBar != null) {
            progressBar.setSecondaryProgress(secondaryProgress);
            refreshProgress();
        } else {
            pendingSecondaryProgress = secondaryProgress;
        }
    }

    /**
     *
     * @param max the upper range of this progress
     */
    public void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            refreshProgress();
        } else {
            pendingMax = max;
        }
    }

    /**
     *
     * @param diff according to the diff, increase the progress
     */
    public void incrementProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementProgressBy(diff);
            refreshProgress();
        }else{
            pendingIncrement += diff;
        }
    }

    /**
     *
     * @param diff according to the diff, increase the secondary progress
     */
    public void incrementSecondaryProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementSecondaryProgressBy(diff);
            refreshProgress();
        }else{
            pendingSecondaryIncrement += diff;
        }
    }

    public void setProgressDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setProgressDrawable(d);
        } else {
            progressDrawable = d;
        }
    }

    public void setIndeterminateDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setIndeterminateDrawable(d);
        } else {
            indeterminateDrawable = d;
        }
    }

    public void setIndeterminate(boolean indeterminate) {
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        } else {
            pendingIndeterminate = indeterminate;
        }
    }

    @Override
    public void setMessage(CharSequence message) {
        // Before onCreate the message is only stored; afterwards horizontal style uses the
        // AlertDialog message and spinner style uses its own TextView.
        if (progressBar != null) {
            if (style == STYLE_HORIZONTAL) {
                super.setMessage(message);
            } else {
                messageView.setText(message);
            }
        } else {
            pendingMessage = message;
        }
    }

    public void setProgressStyle(int style) {
        // Only recorded here, so it takes effect only when called before onCreate.
        this.style = style;
    }

    private void refreshProgress() {
        // Does nothing in spinner style or before onCreate. It also skips sending when a refresh
        // is already queued, so a burst of setProgress calls collapses into one text update.
        if (style == STYLE_HORIZONTAL && updateHandler != null && !updateHandler.hasMessages(0)) {
            updateHandler.sendEmptyMessage(0);
        }
    }
}
