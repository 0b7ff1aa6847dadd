/*
 * Gives subclasses a shared screen frame: a header with a back button, title, unread badge and an
 * image and a text function control, plus a container layout they inflate their own content into.
 * onCreate sets the frame layout and looks up each header view, so a subclass must call
 * super.onCreate before it uses these fields or containerLayout. A click on back finishes the
 * activity, and a click on either function control goes to the abstract onFunctionClick.
 */
package com.alreza.locate.ui.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alreza.locate.R;

public abstract class BaseMeActivity extends BaseActivity implements View.OnClickListener {
    protected RelativeLayout headLayout;
    protected View splitView;
    protected LinearLayout backButton;
    protected ImageButton functionButton;
    protected TextView titleView;
    protected TextView unreadView;
    protected TextView functionView;
    protected RelativeLayout containerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_me);
        headLayout = (RelativeLayout) findViewById(R.id.rl_head);
        splitView = findViewById(R.id.view_split);
        backButton = (LinearLayout) findViewById(R.id.ib_back);
        functionButton = (ImageButton) findViewById(R.id.ib_function);
        titleView = (TextView) findViewById(R.id.tv_title_center);
        unreadView = (TextView) findViewById(R.id.tv_unread);
        functionView = (TextView) findViewById(R.id.tv_function);
        containerLayout = (RelativeLayout) findViewById(R.id.rl_container);

        // The activity itself is the click listener; a subclass can replace the back listener, as
        // BaseWebViewActivity does.
        backButton.setOnClickListener(this);
        functionButton.setOnClickListener(this);
        functionView.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall through with no action.
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.ib_function:
            case R.id.tv_function:
                onFunctionClick();
                break;
        }
    }

    /**
     * Called for both the image and the text function control, so a subclass has one hook
     * whichever control its layout shows.
     */
    public abstract void onFunctionClick();
}
