/*
 * Keeps one process-wide DialogManager that holds at most one LoadingDialog at a time. The static
 * show* methods create the manager if needed and build a dialog only when none exists, so a later
 * call reuses the current dialog in whatever style it was built with. show() must still be called
 * to display it. dismiss() hides the dialog and drops the reference, so the next show* call builds
 * a fresh one. Every instance method checks dialog for null and prints, rather than throws, any
 * Throwable.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.fenlevan.videomaker.R;

public class DialogManager {
    /**
     * Created lazily inside the synchronized static methods; the instance methods are not
     * synchronized.
     */
    private volatile static DialogManager instance;
    /**
     * Null until a show* call with a non-null context, and null again after dismiss().
     */
    private LoadingDialog dialog;

    public synchronized static DialogManager showLoading(Context context){
        // Passes an empty string as the title, not null.
        return showLoadingWithTitle(context, "");
    }

    /**
     * Creates the loading dialog if it does not exist yet.
     * @param context the activity context
     * @param title the title of the dialog
     *
     * @see android.content.Context
     */
    public synchronized static DialogManager showLoadingWithTitle(Context context, String title){
        if(instance == null){
            instance = new DialogManager();
        }
        instance.createLoadingDialog(context, title);
        return instance;
    }

    /**
     * Creates the downloading dialog if it does not exist yet.
     * @param context the activity context
     *
     * @see android.content.Context
     */
    public synchronized static DialogManager showDownloading(Context context){
        if(instance == null){
            instance = new DialogManager();
        }
        instance.prepareDownloadDialog(context);
        return instance;
    }

    /**
     * Creates the downloading dialog with the given message if it does not exist yet.
     * @param context the activity context
     *
     * @see android.content.Context
     */
    public synchronized static DialogManager showDownloadingWithMessage(Context context, String message){
        if(instance == null){
            instance = new DialogManager();
        }
        instance.createDownloadDialog(context, message);
        return instance;
    }

    /**
     * Builds a spinner-style dialog (the LoadingDialog default) with the label_loading string as
     * its message; does nothing if a dialog already exists or context is null.
     */
    private void createLoadingDialog(Context context, String title){
        if(dialog == null && context != null){
            dialog = new LoadingDialog(context);
            dialog.setTitle(title);
            dialog.setMessage(context.getString(R.string.label_loading));
            dialog.setIndeterminate(false);
            dialog.setCancelable(false);
        }
    }

    /**
     * Ignored unless the dialog is currently showing, so a message set before show() is dropped.
     */
    public void updateMessage(String message){
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.setMessage(message);
            }
        }catch (Throwable tr){
            tr.printStackTrace();
        }

    }

    private void prepareDownloadDialog(Context context){
        // Reads the string from context before createDownloadDialog's null check, so this path
        // needs a non-null context.
        createDownloadDialog(context, context.getString(R.string.label_downloading));
    }

    /**
     * Builds a horizontal bar with no title that stays indeterminate until the first setProgress
     * call switches it to determinate.
     */
    private void createDownloadDialog(Context context, String message){

        if(dialog == null && context != null){
            dialog = new LoadingDialog(context);
            dialog.setTitle(null);
            dialog.setProgressStyle(LoadingDialog.STYLE_HORIZONTAL);
            dialog.setMessage(message);
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
        }
    }

    public void show(){
        try {
            // A dialog that is already showing is skipped, so repeated show() calls do nothing.
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        }catch (Throwable tr){
            tr.printStackTrace();
        }
    }

    public void dismiss(){
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }catch (Throwable tr){
            tr.printStackTrace();
        }
        // Cleared even when dismiss threw, so the next show* call always creates a new dialog.
        dialog = null;
    }

    public void setProgress(int progress){
        try {
            // Turning indeterminate off here moves the download bar from its animation to a real
            // value once numbers arrive; calls made before show() are dropped.
            if (dialog != null && dialog.isShowing()) {
                dialog.setIndeterminate(false);
                dialog.setProgress(progress);
            }
        }catch (Throwable tr){
            tr.printStackTrace();
        }
    }

    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener){
        setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
    }

    /**
     * Buttons are set only while the dialog is not showing, that is before show(); later calls do
     * nothing.
     */
    public void setButton(int which, CharSequence text, DialogInterface.OnClickListener listener){
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.setButton(which, text, listener);
            }
        }catch (Throwable tr){
            tr.printStackTrace();
        }
    }
}
