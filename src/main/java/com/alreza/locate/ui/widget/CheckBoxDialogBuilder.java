/*
 * Collects the title, message, button labels, cancel flag and listener in fields, and create turns
 * them into an AlertDialog whose content view is a new check box. isChecked and dismiss read
 * objects that create makes, so they do nothing useful before it runs. The builder passes itself
 * to the listener, so a handler can read the box and close the dialog through the same object.
 */
package com.alreza.locate.ui.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.alreza.locate.R;

/**
 * A confirm dialog with a "don't remind me again" check box, read with isChecked. setSingleButton
 * leaves out the negative button. The buttons report to the DialogListener; callers dismiss there.
 */
public class CheckBoxDialogBuilder {
    private Context context;
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    /**
     * True by default, so back or a tap outside closes the dialog without calling either listener
     * method, unless setCancelable(false) is used.
     */
    private boolean cancelable = true;
    private boolean singleButton;
    private DialogListener listener;
    /**
     * Set by create; null until then, which dismiss and isChecked allow for.
     */
    private AlertDialog dialog;
    private CheckBox checkBox;

    public CheckBoxDialogBuilder(Context context) {
        this.context = context;
    }

    public CheckBoxDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public CheckBoxDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public CheckBoxDialogBuilder setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public CheckBoxDialogBuilder setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    /**
     * Unlike the other setters this returns nothing, so it cannot sit in a chain. It must be
     * called before create, which reads the flag.
     */
    public void setSingleButton() {
        singleButton = true;
    }

    public CheckBoxDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public CheckBoxDialogBuilder setListener(DialogListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Each call builds a new check box and dialog and replaces the ones kept from an earlier call,
     * so isChecked and dismiss then act on the newest.
     */
    public Dialog create() {
        checkBox = new CheckBox(context);
        checkBox.setText(R.string.ctrl_no_more_tip);
        // A null button label falls back to ctrl_ok or ctrl_cancel. A null title or message is
        // handed to AlertDialog as it is.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setView(checkBox)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText != null ? positiveText : context.getString(R.string.ctrl_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                // The listener is read when the button is tapped, not when create
                                // runs, so a listener set after create still gets the call.
                                if (listener != null) {
                                    listener.onPositive(CheckBoxDialogBuilder.this);
                                }
                            }
                        });
        if (!singleButton) {
            builder.setNegativeButton(negativeText != null ? negativeText : context.getString(R.string.ctrl_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            if (listener != null) {
                                listener.onNegative(CheckBoxDialogBuilder.this);
                            }
                        }
                    });
        }
        dialog = builder.create();
        return dialog;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** Whether "don't remind me again" is ticked. */
    public boolean isChecked() {
        // False before create; otherwise reads the box at the moment of the call.
        return checkBox != null && checkBox.isChecked();
    }

    public interface DialogListener {
        void onPositive(CheckBoxDialogBuilder dialog);

        void onNegative(CheckBoxDialogBuilder dialog);
    }
}
