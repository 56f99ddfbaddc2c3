/*
 * Shows a non-cancelable, indeterminate loading dialog and arms a main-thread timer each time the
 * fragment starts. Every dismissal path uses dismissAllowingStateLoss. onDismiss cancels the
 * timer, then passes the dialog to the callback once and clears it, so later dismissals call
 * nothing.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.fenlevan.videomaker.R;

/**
 * A loading dialog that closes itself after the timeout with resultCode RESULT_OK; whoever
 * dismisses it earlier sets resultCode first. The callback hears every dismissal.
 */
public class TimeoutDialog extends DialogFragment {

    public interface Callback {
        void onDismissed(TimeoutDialog dialog);
    }

    /**
     * Stays RESULT_CANCELED unless the timer or the caller changes it before dismissing, which
     * lets the callback tell a timeout from other closes.
     */
    public int resultCode = Activity.RESULT_CANCELED;
    /**
     * Read in onStart, so setTimeout takes effect from the next start.
     */
    private long timeoutMs = 10000;
    private Callback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            resultCode = Activity.RESULT_OK;
            dismissAllowingStateLoss();
        }
    };

    public static TimeoutDialog create() {
        TimeoutDialog dialog = new TimeoutDialog();
        dialog.setCancelable(false);
        return dialog;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setTimeout(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LoadingDialog dialog = new LoadingDialog(requireContext());
        dialog.setMessage(getString(R.string.label_loading));
        dialog.setIndeterminate(true);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Removing first leaves a single pending timeout when onStart runs again, and restarts the
        // full delay.
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, timeoutMs);
    }

    @Override
    public void dismiss() {
        // Avoids the exception that a plain dismiss throws after the state is saved.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        handler.removeCallbacks(timeout);
        super.onDismiss(dialog);
        Callback cb = callback;
        callback = null;
        if (cb != null) {
            cb.onDismissed(this);
        }
    }
}
