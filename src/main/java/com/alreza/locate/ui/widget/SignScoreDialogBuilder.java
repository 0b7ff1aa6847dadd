package com.alreza.locate.ui.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.alreza.locate.R;

/**
 * The daily sign-in reward dialog: the server's description, the streak of signed days and the
 * points balance, set with setScore after create.
 */
public class SignScoreDialogBuilder {
    private Context context;
    private TextView scoreView;

    public SignScoreDialogBuilder(Context context) {
        this.context = context;
    }

    public Dialog create() {
        scoreView = new TextView(context);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        scoreView.setPadding(padding, padding / 2, padding, 0);
        return new AlertDialog.Builder(context)
                .setTitle(R.string.ctrl_check_in)
                .setView(scoreView)
                .setPositiveButton(R.string.ctrl_ok, null)
                .create();
    }

    /**
     * @param score          points balance
     * @param continuousDays days signed in a row
     * @param desc           the server's description of the reward
     */
    public void setScore(int score, int continuousDays, String desc) {
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(desc)) {
            text.append(desc).append('\n');
        }
        text.append(context.getString(R.string.tip_sign_day, continuousDays + "")).append('\n');
        text.append(context.getString(R.string.tip_sign_score, score));
        scoreView.setText(text);
    }
}
