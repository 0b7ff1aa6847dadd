package com.alreza.locate.ui.base;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.alreza.locate.R;
import com.alreza.locate.ui.widget.ProgressingDialog;
import com.alreza.locate.utils.AppPrefs;
import com.alreza.locate.utils.SettingsHelper;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base of the fragment-hosting screens (Main, AddMemberActivity). It shows the loading dialog and
 * toasts for them and their fragments, and runs the permission round Main starts on first launch
 * and then at most once a day: request code 206, answered by handlePermissionResult.
 */
public class BaseFragmentActivity extends FragmentActivity {
    private static final int RQ_PERMISSIONS = 206;
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    protected AppPrefs appConfig;
    protected SettingsHelper userConfig;
    private ProgressingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appConfig = AppPrefs.getInstance(this);
        userConfig = SettingsHelper.getInstance(this);
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showLoading(boolean show) {
        showLoading(false, show, null);
    }

    /**
     * Shows or hides the loading dialog. An empty message shows the default loading text.
     */
    public void showLoading(boolean cancelable, boolean show, String msg) {
        if (!show) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            return;
        }
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressingDialog(this);
        }
        progressDialog.setMessage(TextUtils.isEmpty(msg) ? getString(R.string.tip_loading) : msg);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    /**
     * Asks the location and storage permissions still missing, with request code 206. When all
     * are held the round ends at once.
     */
    protected void checkPermissions() {
        if (EasyPermissions.hasPermissions(this, PERMISSIONS)) {
            continueAfterPermission();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.tip_permission_loc), RQ_PERMISSIONS, PERMISSIONS);
        }
    }

    /**
     * Hands each permission answer to EasyPermissions. A fragment's own request comes back with
     * its index in the upper 16 bits; FragmentActivity gives it to that fragment, and the activity
     * gets it under the fragment's code. A request made through the activity (206, the scanner's
     * 202) goes to the activity and to its fragments.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<Object> receivers = new ArrayList<Object>();
        receivers.add(this);
        if (requestCode >> 16 == 0) {
            receivers.addAll(getSupportFragmentManager().getFragments());
        }
        EasyPermissions.onRequestPermissionsResult(requestCode & 0xffff, permissions, grantResults, receivers.toArray());
    }

    /** Answer to the 206 request, granted or denied. */
    protected void handlePermissionResult() {
        continueAfterPermission();
    }

    /**
     * Ends a permission round: the first launch is over and the check time is stored, so the next
     * round comes a day later.
     */
    public void continueAfterPermission() {
        appConfig.setFirstLaunch(false);
        userConfig.setLastCheckTime(System.currentTimeMillis());
    }
}
