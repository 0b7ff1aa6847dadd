/*
 * build turns the group list into row names and creates the dialog. All of its handlers share the
 * selected field: the single-choice handler writes it and the positive button passes it to
 * onItemSelected. Each build resets the selection to the first row and replaces titleView,
 * confirmView and the stored dialog, so dismiss acts on the most recently built dialog.
 */
package com.alreza.locate.ui.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.alreza.locate.R;
import com.alreza.locate.model.group.GroupModel;

import java.util.List;

/**
 * Chooses the group a new device is added to: one group is ticked (the first at start), the
 * confirm button reports its position and Cancel or Back reports onDismiss. titleView and
 * confirmView exist after build, so callers set their text then.
 */
public class GroupChooserDialog {
    /**
     * Public so callers can set its text. It is null before the first build and replaced by each
     * build.
     */
    public TextView titleView;
    public TextView confirmView;

    private Context context;
    private List<GroupModel> groups;
    private ChooserListener listener;
    private AlertDialog dialog;
    private int selected;

    public GroupChooserDialog(Context context) {
        this.context = context;
    }

    public GroupChooserDialog setGroups(List<GroupModel> groups) {
        this.groups = groups;
        return this;
    }

    public GroupChooserDialog setChooserListener(ChooserListener listener) {
        this.listener = listener;
        return this;
    }

    public Dialog build() {
        // A null list yields a dialog with no rows. Names come from getGName in list order, so a
        // row index equals the group's list position.
        String[] names = new String[groups == null ? 0 : groups.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = groups.get(i).getGName();
        }
        // Reset before use, because the same value marks the initially checked row. If the user
        // confirms without tapping, onItemSelected reports 0.
        selected = 0;
        titleView = new TextView(context);
        // 16 dp converted to pixels and truncated; at density 2.0 that is 32 px on each side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setTextSize(18);
        dialog = new AlertDialog.Builder(context)
                .setCustomTitle(titleView)
                .setSingleChoiceItems(names, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // which is the tapped row's index, the same as the group's position in
                        // groups.
                        selected = which;
                    }
                })
                .setPositiveButton(R.string.ctrl_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            // selected holds the last tapped row, or 0 when none was tapped.
                            listener.onItemSelected(GroupChooserDialog.this, selected);
                        }
                    }
                })
                .setNegativeButton(R.string.ctrl_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onDismiss(GroupChooserDialog.this);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        if (listener != null) {
                            listener.onDismiss(GroupChooserDialog.this);
                        }
                    }
                })
                .create();
        // Builds the views now, so confirmView is the dialog's button right after build.
        dialog.create();
        confirmView = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        return dialog;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public interface ChooserListener {
        void onItemSelected(GroupChooserDialog instance, int position);

        void onDismiss(GroupChooserDialog instance);
    }
}
