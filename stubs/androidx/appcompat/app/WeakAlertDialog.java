// Stand-in for the maker's androidx.appcompat.app.WeakAlertDialog (not part of AppCompat): an
// AppCompat AlertDialog whose Builder's create() returns a WeakAlertDialog, and a null-safe dismiss.
package androidx.appcompat.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.View;

public class WeakAlertDialog extends AlertDialog {

    protected WeakAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /** Dismisses a showing dialog; a null or already gone dialog is ignored. */
    public static void dismiss(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Throwable ignored) {
        }
    }

    public static class Builder {
        private final AlertController.AlertParams params;
        private final int theme;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int themeResId) {
            theme = resolveDialogTheme(context, themeResId);
            params = new AlertController.AlertParams(new ContextThemeWrapper(context, theme));
            params.mCancelable = true;
        }

        public Builder setTitle(int titleId) {
            return setTitle(params.mContext.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            params.mTitle = title;
            return this;
        }

        public Builder setCustomTitle(View view) {
            params.mCustomTitleView = view;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(params.mContext.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            params.mMessage = message;
            return this;
        }

        public Builder setView(int layoutResId) {
            params.mView = null;
            params.mViewLayoutResId = layoutResId;
            return this;
        }

        public Builder setView(View view) {
            params.mView = view;
            params.mViewLayoutResId = 0;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(params.mContext.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.mPositiveButtonText = text;
            params.mPositiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(params.mContext.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.mNegativeButtonText = text;
            params.mNegativeButtonListener = listener;
            return this;
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            params.mItems = items;
            params.mOnClickListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            params.mCancelable = cancelable;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            params.mOnDismissListener = listener;
            return this;
        }

        public WeakAlertDialog create() {
            WeakAlertDialog dialog = new WeakAlertDialog(params.mContext, theme);
            params.apply(dialog.mAlert);
            dialog.setCancelable(params.mCancelable);
            dialog.setCanceledOnTouchOutside(params.mCancelable);
            dialog.setOnDismissListener(params.mOnDismissListener);
            return dialog;
        }

        public WeakAlertDialog show() {
            WeakAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
