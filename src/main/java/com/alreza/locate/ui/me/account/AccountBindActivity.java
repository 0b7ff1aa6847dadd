/*
 * Lists whether the phone number and the mail are bound and opens the bind screen for the one
 * tapped. The states are read from the user settings in onResume rather than onCreate, so they are
 * current whenever the screen comes back to the front.
 */
package com.alreza.locate.ui.me.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alreza.locate.R;
import com.alreza.locate.ui.base.BaseMeActivity;

/**
 * The account's bindings: phone number and mail, each with its state. A tap opens
 * AccountBindSimActivity for that kind; after a bind AccountBindSim2Activity comes back here.
 */
public class AccountBindActivity extends BaseMeActivity {

    private TextView tvPhone;
    private TextView tvMail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_account_bind, containerLayout, true);
        titleView.setText(R.string.ctrl_account_bind);
        // Each row is the item name joined with its bound or not-bound state through one format
        // string.
        tvPhone = (TextView) findViewById(R.id.tv_bind_phone);
        tvMail = (TextView) findViewById(R.id.tv_bind_mail);
        tvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBind(true);
            }
        });
        tvMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBind(false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs again when a finished bind brings this screen back.
        tvPhone.setText(getString(R.string.tip_account_bind_item, getString(R.string.ctrl_phone_number),
                getString(mUserPreference.isSimBound() ? R.string.tip_account_bound : R.string.tip_account_not_bound)));
        tvMail.setText(getString(R.string.tip_account_bind_item, getString(R.string.ctrl_mail),
                getString(mUserPreference.isMailBound() ? R.string.tip_account_bound : R.string.tip_account_not_bound)));
    }

    @Override
    public void onFunctionClick() {
    }

    /**
     * isPhone tells the bind screen which kind to handle: true for the phone number, false for
     * mail.
     */
    private void openBind(boolean isPhone) {
        startActivity(new Intent(this, AccountBindSimActivity.class).putExtra("isPhone", isPhone));
    }
}
