/*
 * Builds an AlertDialog with a title, a message and a CheckBox as its view, routing its two
 * buttons and its cancel event to one TipDialogListener. The checkbox state lives in the builder,
 * not the dialog, so each create call shows it as last left, and isNoTip can be read after the
 * dialog is gone. The last created dialog is kept so that dismiss can close it.
 */
package com.alreza.locate.ui.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.alreza.locate.R;

/**
 * The "locating failed, add a companion" tip. Add member reports onConfirm, Cancel reports
 * onCancel, and closing it any other way (Back, outside) reports onDismiss. It carries a
 * "don't remind me again" choice, read with isNoTip, that is kept across create calls.
 */
public class TipDialogBuilder {
    private Context context;
    private TipDialogListener listener;
    private Dialog dialog;
    private boolean noTip;

    public TipDialogBuilder(Context context) {
        this.context = context;
    }

    public TipDialogBuilder setListener(TipDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public boolean isNoTip() {
        return noTip;
    }

    public Dialog create() {
        CheckBox checkBox = new CheckBox(context);
        checkBox.setText(R.string.ctrl_no_more_tip);
        // Restores the choice from an earlier dialog.
        checkBox.setChecked(noTip);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored on every toggle, so the choice holds however the dialog is closed, not
                // only on Add member.
                noTip = isChecked;
            }
        });
        // Each create replaces the stored dialog; dismiss then acts only on the newest one.
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.tip_locate_fail_title)
                .setMessage(R.string.tip_locate_fail_msg)
                .setView(checkBox)
                .setPositiveButton(R.string.ctrl_add_member, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onConfirm(TipDialogBuilder.this);
                        }
                    }
                })
                .setNegativeButton(R.string.ctrl_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onCancel(TipDialogBuilder.this);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // AlertDialog buttons dismiss rather than cancel, so this does not run after
                    // onConfirm or onCancel.
                    @Override
                    public void onCancel(DialogInterface d) {
                        if (listener != null) {
                            listener.onDismiss();
                        }
                    }
                })
                .create();
        return dialog;
    }

    public void dismiss() {
        // Before create there is no dialog, and this does nothing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * onConfirm and onCancel pass the builder so the listener can read isNoTip.
     */
    public interface TipDialogListener {
        void onConfirm(TipDialogBuilder v);

        void onCancel(TipDialogBuilder v);

        void onDismiss();
    }
}
