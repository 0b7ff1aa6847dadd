package com.alreza.locate.ui.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.alreza.locate.R;

/**
 * Builds a two-button confirm dialog: title, message, positive and negative buttons (OK and
 * Cancel unless set). The buttons report to the DialogListener; callers dismiss the dialog there.
 * The dialog's views exist right after create, so the message size and the negative button can
 * still be changed then.
 */
public class DialogBuilder {
    private Context context;
    private String title;
    private CharSequence message;
    private String positiveText;
    private String negativeText;
    private boolean cancelable = true;
    private DialogListener listener;
    private AlertDialog dialog;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public DialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public DialogBuilder setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public DialogBuilder setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogBuilder setListener(DialogListener listener) {
        this.listener = listener;
        return this;
    }

    public Dialog create() {
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText != null ? positiveText : context.getString(R.string.ctrl_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                if (listener != null) {
                                    listener.onConfirm(DialogBuilder.this);
                                }
                            }
                        })
                .setNegativeButton(negativeText != null ? negativeText : context.getString(R.string.ctrl_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                if (listener != null) {
                                    listener.onCancel(DialogBuilder.this);
                                }
                            }
                        })
                .create();
        // Builds the views now, so the setters below work before show.
        dialog.create();
        return dialog;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** Message text size in sp; call after create. */
    public void setMessageTextSize(int size) {
        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
        if (messageView != null) {
            messageView.setTextSize(size);
        }
    }

    /** Leaves only the positive button; call after create. */
    public void hideNegativeButton() {
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
    }

    public interface DialogListener {
        void onConfirm(DialogBuilder dialog);

        void onCancel(DialogBuilder dialog);
    }
}
