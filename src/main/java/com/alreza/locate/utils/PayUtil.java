package com.alreza.locate.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.alreza.locate.R;

import org.json.JSONObject;

/**
 * Client side of a payment (payType 1 WeChat Pay, 2 Alipay) for an order the server created.
 *
 * BILLING STAND-IN: this build carries no payment SDK. pay() charges nothing and always reports
 * the order as NOT paid (ret 0, never 1). Only a test's own call to {@link #setStandInResult(int)}
 * can make it report another result; the server still decides whether anything was bought.
 */
public class PayUtil {

    /**
     * The ret every pay() reports. 1 would mean paid; it stays 0 unless a test sets it.
     */
    private static volatile int standInResult = 0;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Activity mActivity;
    private String mSuccessTip;
    private PayResultCallback mCallback;
    private AlertDialog mResultDialog;

    /**
     * Told once per pay() with the order number, the pay type used, ret (1 = paid, anything else =
     * not paid) and the text to show the user.
     */
    public interface PayResultCallback {
        void onPayResult(String order, int payWay, int ret, String tip);
    }

    /**
     * For tests only: the ret the stand-in reports from now on.
     */
    public static void setStandInResult(int ret) {
        standInResult = ret;
    }

    public PayUtil init(Activity activity, String successTip, PayResultCallback callback) {
        mActivity = activity;
        mSuccessTip = successTip;
        mCallback = callback;
        return this;
    }

    /**
     * Starts paying the order the server returned ("Order" is its number). The result arrives
     * later on the main thread, as it would from a payment app.
     */
    public void pay(final int payType, JSONObject order) {
        final String orderNo = order == null ? "" : order.optString("Order");
        final int ret = standInResult;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                PayResultCallback callback = mCallback;
                Activity activity = mActivity;
                if (callback == null || activity == null) {
                    return;
                }
                String tip = ret == 1 ? mSuccessTip : activity.getString(R.string.tip_pay_unpaid);
                callback.onPayResult(orderNo, payType, ret, tip);
            }
        });
    }

    /**
     * Shows the payment result text in a dialog.
     */
    public void showResult(boolean show, String tip, boolean cancelable) {
        if (!show || mActivity == null || mActivity.isFinishing()) {
            return;
        }
        if (mResultDialog != null) {
            mResultDialog.dismiss();
        }
        mResultDialog = new AlertDialog.Builder(mActivity)
                .setMessage(tip)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Drops the screen and callback; a result still on its way is not delivered.
     */
    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        if (mResultDialog != null) {
            mResultDialog.dismiss();
            mResultDialog = null;
        }
        mActivity = null;
        mCallback = null;
    }
}
