/*
 * Builds a message box from values kept in the fragment arguments, while the click listener lives
 * only in a field set by newInstance. Each button that is shown calls the matching listener method
 * and is then closed by the dialog itself. onStart closes at once any box that has no listener,
 * and onDismiss takes the fragment off DialogUtil's list of shown dialogs, however the box was
 * closed.
 */
package cn.lanroren.control.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import cn.lanroren.control.R;

/**
 * Message box with an icon, a title, a message and up to two buttons. Built by
 * {@link DialogUtil#showAlertDialog}; a button first tells the listener, then closes the box.
 */
public class AlertDialogFragment extends DialogFragment {

    public interface DialogOnClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    private static final String ICON = "icon", TITLE = "title", MESSAGE = "message",
            SHOW_POSITIVE = "showPositive", SHOW_NEGATIVE = "showNegative",
            POSITIVE_TEXT = "positiveText", NEGATIVE_TEXT = "negativeText";

    private DialogOnClickListener listener;

    /**
     * Texts and flags go into the arguments Bundle. The listener is kept only in the field, so an
     * instance the system rebuilds from those arguments has none.
     */
    static AlertDialogFragment newInstance(int iconRes, String title, String message, boolean cancelable,
                                           boolean showPositive, boolean showNegative, String positiveText,
                                           String negativeText, DialogOnClickListener listener) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ICON, iconRes);
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        args.putBoolean(SHOW_POSITIVE, showPositive);
        args.putBoolean(SHOW_NEGATIVE, showNegative);
        args.putString(POSITIVE_TEXT, positiveText);
        args.putString(NEGATIVE_TEXT, negativeText);
        fragment.setArguments(args);
        fragment.setCancelable(cancelable);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setIcon(args.getInt(ICON))
                .setTitle(args.getString(TITLE))
                .setMessage(args.getString(MESSAGE));
        // A button is added only when its flag is set. A null or empty text falls back to the
        // control_ok or control_cancel string.
        if (args.getBoolean(SHOW_POSITIVE)) {
            String text = args.getString(POSITIVE_TEXT);
            builder.setPositiveButton(TextUtils.isEmpty(text) ? getString(R.string.control_ok) : text,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The null check covers a box built without a listener; a click then
                            // only closes it.
                            if (listener != null) {
                                listener.onPositiveClick();
                            }
                        }
                    });
        }
        if (args.getBoolean(SHOW_NEGATIVE)) {
            String text = args.getString(NEGATIVE_TEXT);
            builder.setNegativeButton(TextUtils.isEmpty(text) ? getString(R.string.control_cancel) : text,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.onNegativeClick();
                            }
                        }
                    });
        }
        // The builder's result is returned as is, so the icon, title and message come straight
        // from the arguments. A 0 icon or a null title or message is passed on unchanged.
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Recreated by the system without its listener: the question can no longer be answered.
        if (listener == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // This runs for every close: a button, the back key, a touch outside or DialogUtil's own
        // dismiss. forget matches entries by identity and does nothing if the entry is already
        // gone, so a second removal does no harm.
        DialogUtil.forget(this);
    }
}
