/*
 * Holds a title, item labels and a listener, and create builds an AlertDialog list from them. Each
 * item tap or Cancel tap is forwarded to the listener along with this builder, so the handler can
 * call dismiss on it.
 */
package com.alreza.locate.ui.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.alreza.locate.R;

/**
 * Picks one item from a list (used for gender). A tap on an item reports its position; the
 * Cancel button reports onCancel. Callers dismiss the dialog in both.
 */
public class ChooseDialogBuilder {
    private Context context;
    private String title;
    private String[] items;
    private OnChooseListener listener;
    /**
     * Set by create; dismiss does nothing before then.
     */
    private Dialog dialog;

    public ChooseDialogBuilder(Context context) {
        this.context = context;
    }

    public ChooseDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ChooseDialogBuilder setItems(String[] items) {
        this.items = items;
        return this;
    }

    public ChooseDialogBuilder setOnChooseListener(OnChooseListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Calling create again makes a new dialog, and dismiss then closes only that newest one.
     */
    public Dialog create() {
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The listener is read at tap time, so one set after create is used; with
                        // none set, the tap is not reported.
                        if (listener != null) {
                            // which is the tapped item's index in items, starting at 0.
                            listener.onChoose(ChooseDialogBuilder.this, which);
                        }
                    }
                })
                .setNegativeButton(R.string.ctrl_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onCancel(ChooseDialogBuilder.this);
                        }
                    }
                })
                .create();
        return dialog;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public interface OnChooseListener {
        void onChoose(ChooseDialogBuilder dialog, int position);

        void onCancel(ChooseDialogBuilder dialog);
    }
}
