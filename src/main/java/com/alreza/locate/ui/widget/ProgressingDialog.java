package com.alreza.locate.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;

import com.alreza.locate.R;

/**
 * A "working…" dialog: a spinner with a message, not cancelable by touching outside. The message
 * defaults to the loading text.
 */
public class ProgressingDialog extends ProgressDialog {

    public ProgressingDialog(Context context) {
        this(context, R.string.tip_loading);
    }

    public ProgressingDialog(Context context, int messageResId) {
        super(context);
        setMessage(context.getString(messageResId));
        setIndeterminate(true);
        setCanceledOnTouchOutside(false);
    }
}
