package com.alreza.locate.zxing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.locate.R;
import com.alreza.locate.controller.device.DeviceController;
import com.alreza.locate.controller.group.GroupController;
import com.alreza.locate.controller.user.UserController;
import com.alreza.locate.model.device.DeviceModel;
import com.alreza.locate.model.user.SearchUser;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.network.parser.JsonClassParser;
import com.alreza.locate.ui.me.menu.SearchInfoResultItemActivity;
import com.alreza.locate.ui.watch.DeviceBindActivity;
import com.alreza.locate.ui.widget.ProgressingDialog;
import com.alreza.locate.utils.QrCodeUtils;
import com.alreza.locate.utils.ToastUtils;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Runs a QR scan for a screen and acts on what was scanned. fromType 3 scans a group's code and
 * joins that group; the add-member screen (other values) shows the person of a personal code, or
 * binds the device of any other code into the screen's group. fromType is also the request code of
 * the scan, so the host passes its onActivityResult here.
 */
public class CapturePresenter {
    /**
     * The map's "scan" entry: the scanned text is a group id to join.
     */
    private static final int TYPE_JOIN_GROUP = 3;

    private Activity mActivity;
    private CaptureCallback mCallback;
    private int mFromType;
    private ProgressingDialog mProgressDialog;

    public CapturePresenter(Activity activity, CaptureCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    /**
     * Opens the scanner, first asking for the camera under request 202 when it is not granted.
     * The host calls startScan or openCamera again once 202 is granted.
     */
    public void startScan(int fromType) {
        mFromType = fromType;
        if (EasyPermissions.hasPermissions(mActivity, Manifest.permission.CAMERA)) {
            openCamera();
        } else {
            EasyPermissions.requestPermissions(mActivity, mActivity.getString(R.string.tip_permission_camera), 202, Manifest.permission.CAMERA);
        }
    }

    /**
     * Starts CaptureActivity. Its flag picks the hint: 1 "scan to add a group", 2 "scan to add a
     * member".
     */
    public void openCamera() {
        Intent intent = new Intent(mActivity, CaptureActivity.class)
                .putExtra("fromType", mFromType)
                .putExtra("flag", mFromType == TYPE_JOIN_GROUP ? 1 : 2);
        mActivity.startActivityForResult(intent, mFromType);
    }

    /**
     * Takes the scanner's RESULT_OK reply ("result" is the decoded text) for this presenter's
     * request code; every other result is left to the host.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mFromType || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String result = data.getStringExtra("result");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        if (mFromType == TYPE_JOIN_GROUP) {
            joinGroup(result.trim().replace(QrCodeUtils.PREFIX_GROUP, ""));
        } else if (result.trim().startsWith(QrCodeUtils.PREFIX_USER)) {
            showUser(result.trim().substring(QrCodeUtils.PREFIX_USER.length()));
        } else {
            bindDevice(result.trim());
        }
    }

    /**
     * A group's QR code holds "group:" and its GID (QrCodeUtils).
     */
    private void joinGroup(String gid) {
        showProgress();
        GroupController.getInstance(mActivity).joinGroup(gid, 0L, "", new LoopRequestCallbackBridge<JSONObject>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject data, String apiController, String apiAction) {
                hideProgress();
                if (ret == 0) {
                    ToastUtils.show(mActivity, R.string.tip_group_joined);
                    if (mCallback != null) {
                        mCallback.onGroupJoined();
                    }
                } else {
                    ToastUtils.show(mActivity, R.string.ctrl_scan_group_fail_tip);
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String apiController, String apiAction) {
                hideProgress();
                ToastUtils.showError(mActivity, err);
            }
        });
    }

    /**
     * A device's code holds its IMEI. The add-member screen carries its group as the extra "GID".
     * As with a device found by number, a bound device opens DeviceBindActivity and the screen
     * closes.
     */
    private void bindDevice(String imei) {
        final String gid = mActivity.getIntent().getStringExtra("GID");
        showProgress();
        DeviceController.getInstance(mActivity).bindDevice(gid, imei, "", new LoopRequestCallbackBridge<DeviceModel>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, DeviceModel data, String apiController, String apiAction) {
                hideProgress();
                if (mActivity.isFinishing()) {
                    return;
                }
                if (ret == 0) {
                    ToastUtils.show(mActivity, R.string.tip_bind_completed);
                    DeviceBindActivity.start(mActivity, gid, data);
                    mActivity.finish();
                } else {
                    ToastUtils.show(mActivity, R.string.tip_bind_failed);
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String apiController, String apiAction) {
                hideProgress();
                ToastUtils.showError(mActivity, err);
            }
        });
    }

    /**
     * A person's code (QRGroupActivity's personal mode) holds "user:" and the UID. The person is
     * looked up and shown by SearchInfoResultItemActivity, which offers the invite into the
     * screen's group "GID".
     */
    private void showUser(String uid) {
        final String gid = mActivity.getIntent().getStringExtra("GID");
        showProgress();
        UserController.getInstance(mActivity).searchUser(gid, uid, new JsonClassParser<SearchUser>(SearchUser.class), new LoopRequestCallbackBridge<SearchUser>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, SearchUser data, String apiController, String apiAction) {
                hideProgress();
                if (ret == 0 && data != null && data.getData() != null && data.getData().size() > 0) {
                    mActivity.startActivity(new Intent(mActivity, SearchInfoResultItemActivity.class)
                            .putExtra("info", data.getData().get(0))
                            .putExtra("gid", gid));
                } else {
                    ToastUtils.show(mActivity, R.string.tip_add_user_not);
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String apiController, String apiAction) {
                hideProgress();
                ToastUtils.showError(mActivity, err);
            }
        });
    }

    private void showProgress() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressingDialog(mActivity);
        }
        mProgressDialog.show();
    }

    private void hideProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public interface CaptureCallback {
        void onGroupJoined();
    }
}
