package com.alreza.locate.ui.im.imutils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.alreza.locate.R;

/**
 * Long-press menu of one chat message, shown as a dialog and started for result (IMChatActivity,
 * request 14). The "mType" extra is the message type: 0 text, 1 voice, 2 image. Only a text can be
 * copied; every message can be deleted. The choice comes back as the result code: 1 copy, 2
 * delete. Back or a touch outside ends with RESULT_CANCELED and nothing happens.
 */
public class ContextMenu extends Activity implements View.OnClickListener {
    private static final int RESULT_COPY = 1;
    private static final int RESULT_DELETE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_context_menu);
        int type = getIntent().getIntExtra("mType", -1);
        View copyView = findViewById(R.id.tv_menu_copy);
        copyView.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        copyView.setOnClickListener(this);
        findViewById(R.id.tv_menu_delete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_menu_copy:
                setResult(RESULT_COPY);
                break;
            case R.id.tv_menu_delete:
                setResult(RESULT_DELETE);
                break;
        }
        finish();
    }
}
