/*
 * Shows the about screen: the current version, an update check, and entries for rating, QQ, WeChat
 * and the service protocol, whose visibility depends on AppRecord.flags and the locale. onCreate
 * inflates the layout into the base container, fills in the version label and starts
 * loadVersionInfo. That callback toggles the new-version dot and, when the server reports an
 * update, opens showUpdateDialog. Clicks on the version row, rating, protocol and QQ entries each
 * record an action point through V3ActionPointDAO before acting. Permission results go through
 * EasyPermissions back into onPermissionsGranted and onPermissionsDenied, and onResume and onPause
 * bracket the page for Umeng analytics.
 */
package com.alreza.locate.ui.me.setting;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.locate.AppRecord;
import com.alreza.locate.R;
import com.alreza.locate.db.dao.V3ActionPointDAO;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseMeActivity;
import com.alreza.locate.ui.base.BaseWebViewActivity;
import com.alreza.locate.ui.widget.DialogBuilder;
import com.alreza.locate.utils.DeviceUtils;
import com.alreza.locate.utils.ShareUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class ActivityAbout extends BaseMeActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Row holding the version label; tapping it records an action point and calls requestUpdate.
     */
    private LinearLayout versionLayout;
    /**
     * Dot that marks a newer version; only the loadVersionInfo callbacks set it visible or gone.
     */
    private ImageView newTipView;

    @Override
    public void onFunctionClick() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated into containerLayout from the base activity with attachToRoot true, so the
        // findViewById calls below can reach the new views.
        getLayoutInflater().inflate(R.layout.activity_about, containerLayout, true);
        newTipView = (ImageView) findViewById(R.id.iv_isnew_tip);
        versionLayout = (LinearLayout) findViewById(R.id.ll_version);
        TextView versionName = (TextView) findViewById(R.id.tv_versionName);
        // The format string is filled with the name from DeviceUtils.getVersionName, the same name
        // that loadVersionInfo sends to the server.
        versionName.setText(String.format(getString(R.string.tip_current_version_str), DeviceUtils.getVersionName(this)));
        titleView.setText(R.string.tip_about_fzd);

        loadVersionInfo();

        versionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                V3ActionPointDAO.getInstance().addPoint("06130100", "");
                requestUpdate();
            }
        });

        findViewById(R.id.tv_rating).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                V3ActionPointDAO.getInstance().addPoint("06130400", "");
                DeviceUtils.openMarket(ActivityAbout.this);
            }
        });

        // Flag bit 0x2 enables the WeChat, rating and protocol entries
        if ((AppRecord.flags & 2) != 2) {
            // With bit 0x2 clear, all three entries become INVISIBLE, which keeps their space in
            // the layout; with it set, a non-zero locale type still hides the WeChat row alone.
            // Example: flags 0x22 keeps rating and protocol, while 0x20 alone hides all three.
            findViewById(R.id.ll_wechat).setVisibility(View.INVISIBLE);
            findViewById(R.id.tv_rating).setVisibility(View.INVISIBLE);
            findViewById(R.id.tv_pro).setVisibility(View.INVISIBLE);
        } else if (DeviceUtils.getLocaleType() != 0) {
            findViewById(R.id.ll_wechat).setVisibility(View.INVISIBLE);
        }

        TextView tvCoOther = (TextView) findViewById(R.id.tv_co_other);
        // The check is on a fixed non-empty literal, so the line is shown with that text.
        if (!TextUtils.isEmpty("Example Co.")) {
            tvCoOther.setText("Example Co.");
            tvCoOther.setVisibility(View.VISIBLE);
        } else {
            tvCoOther.setVisibility(View.GONE);
        }

        // Flag bit 0x20 hides the company line
        if ((AppRecord.flags & 0x20) == 32) {
            // Example: flags 0x22 has bit 0x20 set, so the company line is removed with GONE and
            // its space is freed.
            findViewById(R.id.tv_co).setVisibility(View.GONE);
        }

        // Runs last, so the rating entry ends up invisible whatever the flag checks above chose.
        findViewById(R.id.tv_rating).setVisibility(View.INVISIBLE);
    }

    public void clickWx(View v) {
    }

    public void clickProtocol(View v) {
        // Records the action point first, then opens the protocol page in the web view with the
        // common parameters appended to AppRecord.protocolUrl.
        V3ActionPointDAO.getInstance().addPoint("06130300", "");
        BaseWebViewActivity.start(this, getString(R.string.tip_fzd_protocol), AppRecord.appendCommonParams(AppRecord.protocolUrl));
    }

    public void clickQq(View v) {
        V3ActionPointDAO.getInstance().addPoint("06130200", "");
        ShareUtils.openQq(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the installed version name to checkVersion; success goes to onResult and failure hides
     * the dot.
     */
    private void loadVersionInfo() {
        mSystemController.checkVersion(DeviceUtils.getVersionName(this), new LoopRequestCallbackBridge() {
            @Override
            public void onMainCompleted(Exception error, AsyncHttpResponse response, int statusCode, Object result, String apiController, String apiAction) {
                // Hands the untyped result to onResult as a JSONObject.
                onResult(error, response, statusCode, (JSONObject) result, apiController, apiAction);
            }

            public void onResult(Exception error, AsyncHttpResponse response, int statusCode, JSONObject json, String apiController, String apiAction) {
                // A null body leaves the dot as it was.
                if (json != null) {
                    try {
                        int has = json.getInt("status");
                        // Any non-zero status counts as an update and 0 hides the dot. A missing
                        // status or data key throws JSONException, which is only printed, so
                        // status 1 with no data leaves the dot visible but opens no dialog.
                        if (has != 0) {
                            newTipView.setVisibility(View.VISIBLE);
                            JSONObject info = json.getJSONObject("data");
                            if (info != null) {
                                showUpdateDialog(info.optString("ClientVer"));
                            }
                        } else {
                            newTipView.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onMainFailure(Exception error, AsyncHttpResponse response, int statusCode, String errMsg, String apiController, String apiAction) {
                newTipView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Request code checked by the permission callbacks below; they ignore any other code.
     */
    private static final int RQ_DOWNLOAD = 206;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        // Passes the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResult, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // Grant and denial both lead to downLoad for this request code.
        if (requestCode == RQ_DOWNLOAD) {
            downLoad();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        if (requestCode == RQ_DOWNLOAD) {
            downLoad();
        }
    }


    /**
     * Titles the dialog with the offered version name. Confirming dismisses it and shares the
     * bundled icon_wechat_qr image to WeChat; cancelling only dismisses it.
     */
    private void showUpdateDialog(String versionName) {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(getString(R.string.tip_str_find_version, versionName))
                .setMessage(getString(R.string.tip_version_dialog))
                .setListener(new DialogBuilder.DialogListener() {

                    @Override
                    public void onConfirm(DialogBuilder dialog) {
                        dialog.dismiss();
                        ShareUtils.shareToWeixin(ActivityAbout.this, BitmapFactory.decodeResource(getResources(), R.drawable.icon_wechat_qr));
                    }

                    @Override
                    public void onCancel(DialogBuilder dialog) {
                        dialog.dismiss();
                    }
                }).setPositiveText(getString(R.string.ctrl_share));
        builder.create().show();
        // Called after create().show(), on the dialog already on screen.
        builder.setMessageTextSize(14);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so Umeng can time each visit.
        MobclickAgent.onPageStart("ACTION_ME_SET_ABOUT");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ACTION_ME_SET_ABOUT");
    }

}
