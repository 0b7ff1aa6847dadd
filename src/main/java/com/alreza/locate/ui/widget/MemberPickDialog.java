/*
 * create turns the member list into row names and builds the dialog. Its handlers share the
 * selected field: row taps write it and OK hands it to onPick. Each create starts again at the
 * first row and replaces titleView, okView and the stored dialog, so dismiss closes only the most
 * recently created dialog.
 */
package com.alreza.locate.ui.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.alreza.locate.R;
import com.alreza.locate.model.group.MemberModel;

import java.util.List;

/**
 * Picks one member (the new group owner): one member is ticked (the first at start), the OK
 * button reports its index and Cancel or Back reports onCancel. titleView and okView exist after
 * create, so callers set their text then.
 */
public class MemberPickDialog {
    /**
     * Public for callers to set text. They are null until create, which replaces both each time.
     */
    public TextView titleView;
    public TextView okView;

    private Context context;
    private List<MemberModel> members;
    private OnPickListener listener;
    private AlertDialog dialog;
    private int selected;

    public MemberPickDialog(Context context) {
        this.context = context;
    }

    public MemberPickDialog setMembers(List<MemberModel> members) {
        this.members = members;
        return this;
    }

    public MemberPickDialog setOnPickListener(OnPickListener listener) {
        this.listener = listener;
        return this;
    }

    public Dialog create() {
        // A null list gives an empty dialog. Names come from getName in list order, so the
        // reported index is the member's position in members.
        String[] names = new String[members == null ? 0 : members.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = members.get(i).getName();
        }
        // Reset on every create. It is also the initially checked row, so OK without a tap reports
        // 0.
        selected = 0;
        titleView = new TextView(context);
        // 16 dp in pixels, truncated: density 3.0 gives 48 px of padding on each side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setTextSize(18);
        dialog = new AlertDialog.Builder(context)
                .setCustomTitle(titleView)
                .setSingleChoiceItems(names, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // which is the tapped row, so selected always holds the last tapped index.
                        selected = which;
                    }
                })
                .setPositiveButton(R.string.ctrl_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            // Passes the dialog helper itself, so the listener can read titleView
                            // or call dismiss.
                            listener.onPick(MemberPickDialog.this, selected);
                        }
                    }
                })
                .setNegativeButton(R.string.ctrl_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onCancel(MemberPickDialog.this);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        if (listener != null) {
                            listener.onCancel(MemberPickDialog.this);
                        }
                    }
                })
                .create();
        // Builds the views now, so okView is the dialog's button right after create.
        dialog.create();
        okView = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        return dialog;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public interface OnPickListener {
        void onPick(MemberPickDialog dialog, int index);

        void onCancel(MemberPickDialog dialog);
    }
}
