package com.alreza.locate.ui.guard;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.alreza.locate.R;
import com.alreza.locate.utils.ToastUtils;

/**
 * Builds the guard setting dialog: how many minutes to guard and the password that ends the guard
 * early. OK hands both to the GuardDialogListener only when the time is a positive number and the
 * password is not empty; otherwise a tip shows and the dialog stays open. Callers dismiss the
 * dialog in the listener.
 */
public class GuardDialogBuilder {
    private Context context;
    private String title;
    private boolean cancelable = true;
    private GuardDialogListener listener;
    private Dialog dialog;

    public GuardDialogBuilder(Context context) {
        this.context = context;
    }

    public GuardDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public GuardDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public GuardDialogBuilder setListener(GuardDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public Dialog create() {
        dialog = new Dialog(context, R.style.DefaultDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_guard);
        dialog.setCancelable(cancelable);

        TextView titleView = dialog.findViewById(R.id.tv_title);
        final EditText timeView = dialog.findViewById(R.id.et_guard_time);
        final EditText pwdView = dialog.findViewById(R.id.et_guard_pwd);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int time = 0;
                try {
                    time = Integer.parseInt(timeView.getText().toString().trim());
                } catch (NumberFormatException e) {
                    // Empty or too long input counts as no time.
                }
                String pwd = pwdView.getText().toString();
                if (time <= 0) {
                    ToastUtils.show(context, R.string.tip_guard_time_empty);
                    return;
                }
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.show(context, R.string.tip_input_password);
                    return;
                }
                if (listener != null) {
                    listener.onConfirm(GuardDialogBuilder.this, time, pwd);
                }
            }
        });
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel(GuardDialogBuilder.this);
                } else {
                    dismiss();
                }
            }
        });
        return dialog;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public interface GuardDialogListener {
        /** time: guard length in minutes; pwd: the password that ends the guard early. */
        void onConfirm(GuardDialogBuilder dialog, int time, String pwd);

        void onCancel(GuardDialogBuilder dialog);
    }
}
