/*
 * Receives the WeChat SDK's callbacks after a share or an authorization started elsewhere in the
 * app, and turns each outcome into a toast and broadcast or a call on a registered listener.
 * onCreate and onNewIntent hand the launching intent to IWXAPI.handleIntent, which calls back
 * onReq or onResp on this activity. The listener lives in a static field shared by all instances:
 * callers set it with registerWXListener before starting authorization, and it is cleared by
 * unregisterWXListener or whenever an instance is destroyed. Every outcome finishes the activity
 * except an OK response whose type is neither 1 nor 2.
 */
package com.alreza.locate.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.alreza.locate.App;
import com.alreza.locate.R;
import com.alreza.locate.ui.base.BaseActivity;
import com.alreza.locate.utils.Logger;
import com.alreza.locate.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    public static final String WX_SSO_RESP_ACTION = "WX_SSO_RESP_ACTION";
    private static final String LTAG = "WXEntryActivity";
    /**
     * Static so a caller can register before WeChat launches this activity; only one listener is
     * held, and a second registration replaces the first.
     */
    private static WXListener mWxListener = null;
    public IWXAPI mWxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the app-wide API object when there is one; otherwise creates and registers its
        // own so handleIntent below still has an API to dispatch through.
        mWxApi = App.getInstance().getWxApi();
        if (mWxApi == null) {
            mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
            mWxApi.registerApp("YOUR_WX_APP_ID");
        }
        mWxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so getIntent() returns the new response rather than the intent
        // that first started the activity.
        setIntent(intent);
        mWxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Logger.log(LTAG, "onReq -->" + (baseReq != null ? baseReq.toString() : null));
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            // 2: message sent to WeChat (share)
            if (baseResp.getType() == 2) {
                ToastUtils.show(this, getString(R.string.tip_share_success));
                sendBroadcast(new Intent("wx.share.sus"));
                WXEntryActivity.this.finish();
            // 1: authorization response
            } else if (baseResp.getType() == 1) {
                // The finally block closes the activity even on the early return for an empty code
                // or if the cast or state checks throw.
                try {
                    SendAuth.Resp mResp = (SendAuth.Resp) baseResp;
                    String code = mResp.code;
                    if (code.isEmpty()) {
                        Logger.log(LTAG, "code is empty");
                        return;
                    }
                    // "wx_sso" and "wx_bind" build the same map with keys transaction, code and
                    // url; the state is passed on so the listener can tell the flows apart, and
                    // any other state is dropped.
                    if (mResp.state.equals("wx_sso")) {
                        Map<String, String> mMap = new HashMap<>();
                        mMap.put("transaction", mResp.transaction);
                        mMap.put("code", mResp.code);
                        mMap.put("url", mResp.url);
                        if (mWxListener != null) {
                            mWxListener.onSuccess(mResp.state, mMap);
                        }
                    }
                    if (mResp.state.equals("wx_bind")) {
                        Map<String, String> mMap = new HashMap<>();
                        mMap.put("transaction", mResp.transaction);
                        mMap.put("code", mResp.code);
                        mMap.put("url", mResp.url);
                        if (mWxListener != null) {
                            mWxListener.onSuccess(mResp.state, mMap);
                        }
                    }
                } finally {
                    WXEntryActivity.this.finish();
                }
            }
        } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            if (mWxListener != null) {
                mWxListener.onCancel();
            }
            WXEntryActivity.this.finish();
        } else {
            if (mWxListener != null) {
                mWxListener.onError();
            }
            WXEntryActivity.this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the shared listener on every destroy, so a caller must register again before each
        // authorization.
        mWxListener = null;
        super.onDestroy();
    }

    public static void registerWXListener(WXListener li) {
        mWxListener = li;
    }

    public static void unregisterWXListener() {
        mWxListener = null;
    }


    /**
     * onSuccess receives the request state and the transaction/code/url map built in onResp.
     */
    public interface WXListener {
        void onSuccess(String state, Map<String, String> result);

        void onCancel();

        void onError();
    }

}
