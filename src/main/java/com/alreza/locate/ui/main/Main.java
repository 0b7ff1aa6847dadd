/*
 * Hosts the app's four main pages (map, group, find and me) in a pager with swiping turned off, so
 * the page changes only through four radio-button tabs. Checking a tab moves the pager and logs an
 * analytics event, and selecting a page checks its tab again. On creation the activity also binds
 * LocateService, starts Bluetooth background services when a saved device address or saved MACs
 * exist, and checks permissions on the first launch or once a day. Back must be pressed twice
 * within two seconds to finish, and activity results go only to the map page.
 */
package com.alreza.locate.ui.main;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.umeng.analytics.MobclickAgent;
import com.alreza.locate.App;
import com.alreza.locate.R;
import com.alreza.locate.db.dao.V3BleLostDAO;
import com.alreza.locate.service.LocateService;
import com.alreza.locate.smatrband.settings.BleSettings;
import com.alreza.locate.smatrband.service.ConnectService;
import com.alreza.locate.ui.base.BaseFragmentActivity;
import com.alreza.locate.ui.watch.service.DeviceBleService;
import com.alreza.locate.ui.widget.CustomScrollViewPager;
import com.alreza.locate.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import sun.blepal.core.BleManager;

public class Main extends BaseFragmentActivity implements EasyPermissions.PermissionCallbacks {
    private final static String TAG = Main.class.getSimpleName();

    /**
     * The order of this list must match the tab tags 0 to 3 and the cases in onPageSelected.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    LocateService locateService;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    break;
            }
        }
    };
    @Bind(R.id.viewpager)
    CustomScrollViewPager viewPager;
    @Bind(R.id.rb_map)
    RadioButton rb_map;
    @Bind(R.id.rb_group)
    RadioButton rb_group;
    @Bind(R.id.rb_find)
    RadioButton rb_find;
    @Bind(R.id.rb_me)
    RadioButton rb_me;
    private PageAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run before initPager, which uses the bound tabs and pager.
        ButterKnife.bind(this);
        initPager();

        bindLocateService();
        startBackgroundServices();
        checkDailyUpdate();
        App.getInstance().scheduleServiceCheck();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so its "index" extra picks the page.
        // The page defaults to 0, the map.
        setIntent(intent);
        if (viewPager != null) {
            viewPager.setCurrentItem(getIntent().getIntExtra("index", 0));
        }
    }

    private void initPager() {
        rb_map.setOnCheckedChangeListener(tabCheckListener);
        rb_group.setOnCheckedChangeListener(tabCheckListener);
        rb_find.setOnCheckedChangeListener(tabCheckListener);
        rb_me.setOnCheckedChangeListener(tabCheckListener);

        // Each tag is its tab's page index, which tabCheckListener reads.
        rb_map.setTag(0);
        rb_group.setTag(1);
        rb_find.setTag(2);
        rb_me.setTag(3);
        fragments.clear();
        fragments.add(new MapFragment());
        fragments.add(new GroupFragment());
        fragments.add(new FindFragment());
        fragments.add(new MeFragment());
        viewPager.setAdapter(pagerAdapter = new PageAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(pageChangeListener);
        // A limit of 3 keeps all four pages alive at once, so each keeps its state and
        // onActivityResult finds the live fragment.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(getIntent().getIntExtra("index", 0));
        viewPager.setScrollable(false);
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // If the tab is not already checked, checking it fires tabCheckListener, which also
            // logs that tab's analytics event.
            switch (position) {
                case 0:
                    rb_map.setChecked(true);
                    break;
                case 1:
                    rb_group.setChecked(true);
                    break;
                case 2:
                    rb_find.setChecked(true);
                    break;
                case 3:
                    rb_me.setChecked(true);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void startBackgroundServices() {
        // Bluetooth Low Energy APIs exist from API level 18, so below that no Bluetooth service is
        // started.
        if (Build.VERSION.SDK_INT >= 18) {
            //start ble service
            if (!TextUtils.isEmpty(BleSettings.getInstance(this).getAddress())) {
                BleManager.getInstance().init(this);
                if (BleManager.getInstance().isAvailable()) {
                    startService(new Intent(this, ConnectService.class));
                }
            }
            // DeviceBleService starts when the DAO returns at least one saved MAC.
            List<String> macs = V3BleLostDAO.getInstance().getConnectMacList();
            if (macs != null && macs.size() > 0) {
                //start v3 ble services
                startService(new Intent(this, DeviceBleService.class));
            }
        }
    }

    private void checkDailyUpdate() {
        // on first launch, otherwise at most once a day
        if (appConfig.isFirstLaunch()) {
            checkPermissions();
        } else if (System.currentTimeMillis() - userConfig.getLastCheckTime() > 24 * 60 * 60 * 1000) {
            checkPermissions();
        }
    }

    class PageAdapter extends FragmentPagerAdapter {

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fixed instances from fragments, so a page index always maps to the same
            // fragment.
            return fragments.get(position);
        }


        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int index = viewPager.getCurrentItem();
        // FragmentPagerAdapter.instantiateItem returns the fragment already attached for this
        // index, when there is one.
        Object fragment = pagerAdapter.instantiateItem(viewPager, index);
        switch (index) {
            case 0:
                ((MapFragment) fragment).onHostActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void bindLocateService() {
        Intent locateIntent = new Intent(this, LocateService.class);
        bindService(locateIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                // A binder of another type throws here, and the error is logged while
                // locateService stays null.
                LocateService.LocateBinder locateBinder = (LocateService.LocateBinder) binder;
                locateService = locateBinder.getService();
            } catch (Exception e) {
                Logger.e(TAG, "bind LocateService error", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            locateService = null;
        }

    };

    /** Rb执行变化 **/
    private RadioButton.OnCheckedChangeListener tabCheckListener = new RadioButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // The tag set in initPager is unboxed to an int here.
                int pos = (int) buttonView.getTag();
                viewPager.setCurrentItem(pos);
                switch (pos) {
                    case 0:
                        MobclickAgent.onEvent(Main.this, "ACTION_HOME");
                        break;
                    case 1:
                        MobclickAgent.onEvent(Main.this, "ACTION_GROUP_AND_DEVICE");
                        break;
                    case 2:
                        MobclickAgent.onEvent(Main.this, "ACTION_FOUND");
                        MobclickAgent.onEvent(Main.this, "ACTION_FOUND_CONTENT");
                        break;
                    case 3:
                        MobclickAgent.onEvent(Main.this, "ACTION_ME_SET");
                        break;
                }
            }
        }
    };

    long lastBackPress;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A press more than 2000 ms after the last recorded one saves the time and shows the
            // tip; a press within 2000 ms finishes. For example, a press at 10,000 shows the tip,
            // and one at 11,500 (a gap of 1,500) finishes. Returning true consumes the key either
            // way.
            if (System.currentTimeMillis() - lastBackPress > 2000) {
                lastBackPress = System.currentTimeMillis();
                showToast(getString(R.string.tip_again_to_quit));
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Pairs with bindService in onCreate.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only request code 206 is handled, and both granted and denied results go to
        // handlePermissionResult.
        if (requestCode == 206) {
            handlePermissionResult();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 206) {
            handlePermissionResult();
        }
    }
}
