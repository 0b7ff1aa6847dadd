package com.alreza.locate.ui.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.alreza.locate.R;

/**
 * The alert shown after the locate-fail tip is turned off: it says the tip won't come back and
 * where companions can still be added. OK closes it.
 */
public class NotTipAlertBuilder {
    private Context context;
    private Dialog dialog;

    public NotTipAlertBuilder(Context context) {
        this.context = context;
    }

    public Dialog create() {
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.tips)
                .setMessage(R.string.tip_not_tip_alert)
                .setPositiveButton(R.string.ctrl_ok, null)
                .create();
        return dialog;
    }

    public void show() {
        if (dialog == null) {
            create();
        }
        dialog.show();
    }
}
