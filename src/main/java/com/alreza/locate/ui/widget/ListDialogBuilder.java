package com.alreza.locate.ui.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A titled list dialog. Tapping item i calls the listener's onClick(dialog, i) and closes the
 * dialog.
 */
public class ListDialogBuilder {
    private AlertDialog.Builder builder;

    public ListDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public ListDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ListDialogBuilder setItems(String[] items, DialogInterface.OnClickListener listener) {
        builder.setItems(items, listener);
        return this;
    }

    public Dialog create() {
        return builder.create();
    }
}
