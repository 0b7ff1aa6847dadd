/*
 * Inflates the service layout into the base container, sets the screen title, binds the image
 * click through ButterKnife and unbinds again in onDestroy.
 */
package com.alreza.locate.ui.me.setting;

import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alreza.locate.R;
import com.alreza.locate.ui.base.BaseMeActivity;

/**
 * 联系在线人员
 */
public class ServiceActivity extends BaseMeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With attachToRoot true the layout is placed inside containerLayout, and binding against
        // it lets ButterKnife find iv_img.
        ButterKnife.bind(this, getLayoutInflater().inflate(R.layout.activity_service, containerLayout, true));
        titleView.setText(R.string.ctrl_online_service_);
    }

    @OnClick(R.id.iv_img)
    void onImageClick() {
    }

    @Override
    public void onFunctionClick() {

    }

    @Override
    protected void onDestroy() {
        ButterKnife.unbind(this);
        super.onDestroy();
    }
}
