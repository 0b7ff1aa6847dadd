/*
 * Hosts two add-member tabs in a ViewPager: a QR tab (type 1) and a typed-input tab (type 2), both
 * built for the group id passed to start. The fragments call back into this activity. The QR tab's
 * bind button calls startCapture, which creates the scan presenter that later activity results and
 * the camera permission grant are routed to. A granted contacts request opens the phone contacts
 * screen. The fromType extra picks the analytics page name reported between onResume and onPause,
 * and it is also handed to the scanner.
 */
package com.alreza.locate.ui.me.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.umeng.analytics.MobclickAgent;
import com.alreza.locate.R;
import com.alreza.locate.ui.base.BaseFragmentActivity;
import com.alreza.locate.ui.widget.PagerTabStrip;
import com.alreza.locate.zxing.CapturePresenter;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class AddMemberActivity extends BaseFragmentActivity implements EasyPermissions.PermissionCallbacks {
    private PagerTabStrip tabStrip;
    private ViewPager pager;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private CapturePresenter capturePresenter;

    private String gid;
    private int fromType;
    private String pageName;

    /**
     * Callers pass the group id under "GID" and an origin code under "fromType"; onCreate reads
     * both back with these same keys and defaults fromType to 0.
     */
    public static void start(Activity context, String gid, int from) {
        context.startActivity(new Intent(context, AddMemberActivity.class)
                .putExtra("GID", gid)
                .putExtra("fromType", from));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_member);
        ButterKnife.bind(this);
        gid = getIntent().getStringExtra("GID");
        tabStrip = (PagerTabStrip) findViewById(R.id.ac_tabs);
        pager = (ViewPager) findViewById(R.id.ac_pager);
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.ctrl_add_member);
        // Order matters: index 0 is the QR tab and index 1 the input tab, which matches the titles
        // getPageTitle picks by position.
        fragments.add(AddMemberFragment.newInstance(1, gid));
        fragments.add(AddMemberFragment.newInstance(2, gid));
        pager.setAdapter(new PageAdapter(getSupportFragmentManager()));
        tabStrip.setViewPager(pager);
        setupTabStrip();
        // Only 1 and 2 name a page; the chosen name is reused by both onPageStart and onPageEnd so
        // the analytics start and end calls match.
        fromType = getIntent().getIntExtra("fromType", 0);
        if (fromType == 1) {
            pageName = "ACTION_HOME_ADDDEV";
        } else if (fromType == 2) {
            pageName = "ACTION_GROUP_AND_DEVICE_ADDDEV_ADD";
        }
    }

    /**
     * A new presenter is made on each call and replaces any earlier one, so later results go to
     * the latest scan.
     */
    public void startCapture() {
        capturePresenter = new CapturePresenter(this, null);
        capturePresenter.startScan(fromType);
    }

    private void setupTabStrip() {
        tabStrip.setShouldExpand(true);
        tabStrip.setUnderlineHeight(1);
        tabStrip.setUnderlineColor(getResources().getColor(R.color.diver_color));
        tabStrip.setIndicatorHeight(3);
        tabStrip.setIndicatorColor(getResources().getColor(R.color.font_default_grey));
        tabStrip.setTextSize(16);
        tabStrip.setSelectedTextColor(getResources().getColor(R.color.font_default_grey_emp));
        tabStrip.setTextColor(getResources().getColor(R.color.font_default_grey_emp));
        tabStrip.setZoomMax(0);
        tabStrip.setDividerColor(getResources().getColor(R.color.font_default_grey));
        tabStrip.setDividerPaddingTopBottom(8);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);

    }

    /**
     * Serves the prebuilt fragments list directly; getItem returns the same instance for a
     * position rather than creating a new one.
     */
    class PageAdapter extends FragmentPagerAdapter {

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.ctrl_scan_ : R.string.ctrl_input);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the presenter only once startCapture has run; before that they are
        // ignored.
        if (capturePresenter != null) capturePresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Code 202 opens the camera only if a scan was started. Code 205 is the one
        // AddMemberFragment uses when it asks for contacts access, so granting it opens the
        // contacts list for this group.
        if (capturePresenter != null && requestCode == 202) capturePresenter.openCamera();
        else if (requestCode == 205) {
            PhoneContactsActivity.start(this, gid);
        }
    }

    /**
     * Denials are ignored, so the user simply stays on the current tab.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }
}
