package com.alreza.locate.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alreza.locate.R;
import com.alreza.locate.ui.me.vip.VIPBuyActivity;

/**
 * A dialog-styled screen offering VIP for a VIP-only feature; the "TYPE" extra names the feature
 * (1 = the near alert of GroupManageActivity). The positive button opens the VIP purchase page
 * (VIPBuyActivity, TYPE 0); either button closes this screen. It grants nothing itself.
 */
public class SOSDialog extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sos);
        int type = getIntent().getIntExtra("TYPE", 0);
        ((TextView) findViewById(R.id.tv_sos_msg)).setText(type == 1 ? R.string.tip_vip_need_near : R.string.tip_vip_need);
        findViewById(R.id.tv_sos_cancel).setOnClickListener(this);
        findViewById(R.id.tv_sos_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_sos_ok) {
            Intent intent = new Intent(this, VIPBuyActivity.class);
            intent.putExtra("TYPE", 0);
            startActivity(intent);
        }
        finish();
    }
}
