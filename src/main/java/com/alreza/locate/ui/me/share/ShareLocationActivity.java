/*
 * Lets the user pick a share duration on a seek bar from 0 to 240, an optional tag and a target in
 * a bottom popup. Choosing a target sends sharePos to the server. A res 0 reply with a non-empty
 * JSON object becomes a bundle of title, url, content and image, which ShareUtils passes to WeChat
 * or QQ, or which goes to a system send intent. Showing the popup dims the window and dismissing
 * it restores the brightness. While the screen is open, a position listener raises the unread
 * marker, and the function button opens share management.
 */
package com.alreza.locate.ui.me.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.alreza.locate.App;
import com.alreza.locate.AppRecord;
import com.alreza.locate.R;
import com.alreza.locate.controller.pos.PosController;
import com.alreza.locate.controller.pos.PosListener;
import com.alreza.locate.db.dao.V3ActionPointDAO;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseMeActivity;
import com.alreza.locate.ui.widget.ProgressSeekbarView;
import com.alreza.locate.ui.widget.ProgressingDialog;
import com.alreza.locate.utils.Logger;
import com.alreza.locate.utils.ShareUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享位置
 */
public class ShareLocationActivity extends BaseMeActivity {
    @Bind(R.id.psv)
    ProgressSeekbarView psv;
    @Bind(R.id.tv_tag)
    TextView tag;
    /**
     * Added in initViews and removed in onDestroy; while registered, any position change makes the
     * unread marker visible.
     */
    PosListener posListener = new PosListener() {
        @Override
        public void onPosChanged() {
            unreadView.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Created lazily by initPopup on the first share tap and reused for later taps.
     */
    private PopupWindow popupWindow;
    private ProgressingDialog progressDialog;
    /**
     * Holds the fields of the last successful server reply and stays null until one arrives;
     * shareTo falls back to app-level defaults for every field while it is null.
     */
    private Bundle shareData = null;
    /**
     * Closes the popup first, then maps the tapped target to a media type and to the share type
     * sent to sharePos: 0 for both WeChat targets and 1 for QZone, QQ and the system send sheet.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            switch (v.getId()) {
                case R.id.ll_wx:
                    requestShare(AppRecord.MEDIA_TYPE.MEDIA_WEIXIN, 0);
                    break;
                case R.id.ll_wxs:
                    requestShare(AppRecord.MEDIA_TYPE.MEDIA_WEIXINSHAR, 0);
                    break;
                case R.id.ll_qzone:
                    requestShare(AppRecord.MEDIA_TYPE.MEDIA_QZONE, 1);
                    break;
                case R.id.ll_qq:
                    requestShare(AppRecord.MEDIA_TYPE.MEDIA_QQ, 1);
                    break;
                case R.id.ll_more:
                    requestShare(AppRecord.MEDIA_TYPE.MEDIA_SEND, 1);
                    break;
            }
        }
    };
    /**
     * QQ SDK callbacks post their toasts with runOnUiThread so the toasts appear on the main
     * thread whichever thread delivers them; a cancel shows nothing.
     */
    private IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object arg0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(getString(R.string.tip_share_success));
                }
            });
        }

        @Override
        public void onError(UiError arg0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(getString(R.string.tip_share_failed));
                }
            });
        }

        @Override
        public void onCancel() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this, getLayoutInflater().inflate(R.layout.activity_share_location, containerLayout, true));
        initViews();
    }

    @Override
    protected void onDestroy() {
        ButterKnife.unbind(this);
        // Unregistering means PosController no longer holds this activity's listener once the
        // activity is destroyed.
        PosController.getInstance(this).removePosListener(posListener);
        super.onDestroy();
    }

    /**
     * Clears the unread marker on screen and in preferences before opening share management, so it
     * stays hidden on later visits until a position change sets it again.
     */
    @Override
    public void onFunctionClick() {
        unreadView.setVisibility(View.GONE);
        mUserPreference.setShareUnread(false);
        V3ActionPointDAO.getInstance().addPoint("06060200", "");
        startActivity(new Intent(this, ShareManagementActivity.class));
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, ShareLocationActivity.class));
    }

    private void initViews() {
        titleView.setText(R.string.ctrl_share_location);
        functionView.setVisibility(View.VISIBLE);
        functionView.setText(R.string.ctrl_share_management);
        progressDialog = new ProgressingDialog(this, R.string.tip_requesting);
        psv.setDraggingEnabled(true);
        // getValue() returns 0 to 240 here, and that value is sent as the share time in
        // requestShare.
        psv.setMax(240);
        // Restores the marker from preferences, because posListener only raises it for changes
        // that happen while this screen is open.
        unreadView.setVisibility(mUserPreference.isShareUnread() ? View.VISIBLE : View.GONE);
        PosController.getInstance(this).addPosListener(posListener);
    }

    @OnClick(R.id.more_arrow_layout)
    public void clickSendTag() {
        V3ActionPointDAO.getInstance().addPoint("06060100", "");
        // The picked tag comes back through onActivityResult as the tag extra under request code
        // 101.
        ShareLocationTagActivity.start(this, tag.getText().toString());
    }

    @OnClick(R.id.btn_finish)
    public void clickShare() {
        // psv is null after unbind, so a late click does nothing.
        if (psv != null) {
            V3ActionPointDAO.getInstance().addPoint("06060000", "");
            int shareTime = psv.getValue();
            Logger.log("ShareLocationActivity", "shareTime:" + shareTime);
            // A value of 0 means no duration was chosen, so a toast asks for one instead of
            // opening the popup.
            if (shareTime > 0) {
                if (popupWindow == null) {
                    initPopup();
                }
                popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                // Dims the activity to 70 % while the popup is showing; the popup's dismiss
                // listener sets the alpha back to 1.
                setWindowAlpha(0.7f);
            } else {
                showToast(getString(R.string.tip_please_selecte_share_time));
            }
        }
    }

    /**
     * Reads four required keys. A missing key throws JSONException before shareData is replaced,
     * so the old data stays and the failure toast shows instead of a share.
     */
    private void applyShareData(JSONObject result, AppRecord.MEDIA_TYPE shareType) {
        try {
            String title = result.getString("Title");
            String url = result.getString("Url");
            String content = result.getString("Content");
            String imgUrl = result.getString("ImgUrl");
            Bundle bd = new Bundle();
            bd.putString("title", title);
            bd.putString("url", url);
            bd.putString("content", content);
            bd.putString("imgUrl", imgUrl);
            // Empties the previous bundle before the new one replaces it.
            if (null != shareData && !shareData.isEmpty()) {
                shareData.clear();
            }
            shareData = bd;
            shareTo(shareType);
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(getString(R.string.tip_share_failed));
        }
    }

    private void initPopup() {
        if (popupWindow == null) {
            View v = getLayoutInflater().inflate(R.layout.popup_me_share, null);
            // Full width and content height; clickShare anchors it at the bottom of the decor
            // view.
            popupWindow = new PopupWindow(v, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setAnimationStyle(R.style.pickerpopwindow_anim_style);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // Setting a background drawable together with outside-touchable lets taps outside the
            // popup dismiss it on older Android versions.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setWindowAlpha(1);
                }
            });
            v.findViewById(R.id.ll_wx).setOnClickListener(shareClickListener);
            v.findViewById(R.id.ll_wxs).setOnClickListener(shareClickListener);
            v.findViewById(R.id.ll_qzone).setOnClickListener(shareClickListener);
            v.findViewById(R.id.ll_qq).setOnClickListener(shareClickListener);
            v.findViewById(R.id.ll_more).setOnClickListener(shareClickListener);
        }
    }

    /**
     * Shows the progress dialog and sends the duration, the trimmed tag and the share type. The
     * dialog closes on both success and failure, but only res 0 with a non-empty result leads to a
     * share; any other reply just closes the dialog.
     */
    private void requestShare(final AppRecord.MEDIA_TYPE type, final int shareType) {
        progressDialog.show();
        mPosController.sharePos(String.valueOf(psv.getValue()), tag.getText().toString().trim(), shareType, new LoopRequestCallbackBridge() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse asyncHttpResponse, int res, Object resultObject, String apiController, String apiAction) {
                // The completion path expects the reply object to be a JSONObject.
                JSONObject result = (JSONObject) resultObject;
                if (res == 0 && result.length() != 0) {
                    applyShareData(result, type);
                }
                progressDialog.dismiss();
            }

            @Override
            public void onMainFailure(Exception exception, AsyncHttpResponse response, int errorCode, String reason, String apiController, String apiAction) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Each branch takes title, content and link from shareData, or defaults while shareData is
     * null. The QQ branches also pass the image URL as a one-item list. The boolean is false for
     * chat WeChat and QQ and true for their other target.
     */
    private void shareTo(AppRecord.MEDIA_TYPE type) {
        switch (type) {
            case MEDIA_WEIXIN:
                ShareUtils.shareToWeixin(this, false, null == shareData ? getString(R.string.tip_share_app_str_title) : shareData.getString("title"),
                        null == shareData ? getString(R.string.tip_share_app_str_desc) : shareData.getString("content"),
                        null == shareData ? "http://web.locator.example" : shareData.getString("url"));
                break;
            case MEDIA_WEIXINSHAR:
                ShareUtils.shareToWeixin(this, true, null == shareData ? getString(R.string.tip_share_app_str_title) : shareData.getString("title"),
                        null == shareData ? getString(R.string.tip_share_app_str_desc) : shareData.getString("content"),
                        null == shareData ? "http://web.locator.example" : shareData.getString("url"));
                break;
            case MEDIA_QZONE:
                ShareUtils.shareToQQ(this, true, null == shareData ? getString(R.string.tip_share_app_str_title) : shareData.getString("title"),
                        null == shareData ? getString(R.string.tip_share_app_str_desc) : shareData.getString("content"),
                        new ArrayList<String>() {
                            {
                                add(null == shareData ? "https://api.locator.example/images/app_logo.png" : shareData.getString("imgUrl"));
                            }
                        }, null == shareData ? "http://web.locator.example" : shareData.getString("url"), qqListener);
                break;
            case MEDIA_QQ:
                ShareUtils.shareToQQ(this, false, null == shareData ? getString(R.string.tip_share_app_str_title) : shareData.getString("title"),
                        null == shareData ? getString(R.string.tip_share_app_str_desc) : shareData.getString("content"),
                        new ArrayList<String>() {
                            {
                                add(null == shareData ? "https://api.locator.example/images/app_logo.png" : shareData.getString("imgUrl"));
                            }
                        }, null == shareData ? "http://web.locator.example" : shareData.getString("url"), qqListener);
                break;
            case MEDIA_SEND:
                // When shareData is set, the subject is the title and the text is the content
                // immediately followed by the url, with no separator between them.
                startActivity(new Intent(Intent.ACTION_SEND) {
                    {
                        setType("text/plain");
                        setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        putExtra(Intent.EXTRA_SUBJECT, null == shareData ? getString(R.string.tip_share_app_str_title) : shareData.getString("title"));
                        putExtra(Intent.EXTRA_TEXT, null == shareData ? "http://web.locator.example" : shareData.getString("content") + shareData.getString("url"));
                    }
                });
                break;
        }
        // Also runs for targets reached from the server reply, where the popup was already
        // dismissed in shareClickListener.
        popupWindow.dismiss();
    }

    /**
     * An alpha below 1 makes the whole activity window translucent, and 1 restores it.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Closes any popup still open once a result returns.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Request 101 with RESULT_OK carries the picked tag. Every other result goes to the
        // Tencent SDK, so qqListener receives QQ share outcomes, but only once the app holds a
        // Tencent instance.
        if (101 == requestCode && RESULT_OK == resultCode) {
            if (data != null) {
                tag.setText(data.getStringExtra("tag"));
            }
        } else if (null != App.getInstance().getTencent()) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page that onResume started under the same name, so each visible
        // period is timed as one page view.
        MobclickAgent.onPageEnd("ACTION_ME_SET_TEAJECTORY_TO_SHARE");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ACTION_ME_SET_TEAJECTORY_TO_SHARE");
    }
}
