/*
 * Shows a web page in an embedded web view under a title bar and lets the user share it through a
 * bottom popup. start packs the title, URL, description and share image into the Intent. onCreate
 * reads them back, quits when the title or URL is empty, binds the view, configures the web view
 * and loads the URL. The title bar's function button opens the share popup, whose item clicks
 * route through shareTo to one share call per target, and QQ results come back through
 * shareListener. Lifecycle methods pause, resume and tear down the web view and report page start
 * and end to MobclickAgent analytics.
 */
package com.alreza.locate.ui.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.request.transition.Transition;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.alreza.locate.AppRecord;
import com.alreza.locate.R;
import com.alreza.locate.controller.image.ImageController;
import com.alreza.locate.ui.me.menu.FeedbackActivity;
import com.alreza.locate.ui.widget.DialogBuilder;
import com.alreza.locate.ui.widget.ProgressWebView;
import com.alreza.locate.utils.DeviceUtils;
import com.alreza.locate.utils.Logger;
import com.alreza.locate.utils.ShareUtils;
import com.alreza.locate.utils.ToastUtils;

import java.util.ArrayList;

public class BaseWebViewActivity2 extends BaseMeActivity {
    @Bind(R.id.webview)
    ProgressWebView mWebView;
    /**
     * Intent values read once in onCreate and reused by shareTo as the share title, link,
     * description and image.
     */
    private String title;
    private String loadUrl;
    private String content;
    private String shareImg;
    /**
     * Created lazily on the first share press and reused for every later one.
     */
    private PopupWindow sharePopup;

    /**
     * The extra keys must match the ones onCreate reads. FLAG_ACTIVITY_NEW_TASK lets callers start
     * the screen from a non-Activity context. An empty title or URL makes the activity finish
     * straight away.
     */
    public static void start(Context context, String title, String content, String shareImg, String loadUrl) {
        Intent intent = new Intent(context, BaseWebViewActivity2.class);
        intent.putExtra("title", title);
        intent.putExtra("loadUrl", loadUrl);
        intent.putExtra("shareImg", shareImg);
        intent.putExtra("content", content);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    @SuppressLint("AddJavascriptInterface")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("title");
        loadUrl = getIntent().getStringExtra("loadUrl");
        shareImg = getIntent().getStringExtra("shareImg");
        // Both the title and the URL are required. Returning here, before binding, leaves mWebView
        // null, so the lifecycle methods below check it before use.
        if(TextUtils.isEmpty(title) || TextUtils.isEmpty(loadUrl)) {
            finish();
            return;
        }
        content = getIntent().getStringExtra("content");
        try {
            // Inflates the page layout into the base activity's container and binds mWebView. The
            // binder throws when the web view is missing, and any exception from inflating or
            // binding ends the activity.
            ButterKnife.bind(this, getLayoutInflater().inflate(R.layout.base_web_view, containerLayout,  true));
        }
        catch (Exception ex) {
            // Only errors whose message mentions webview get the explanatory toast; any other
            // failure just closes the screen.
            if(ex.getMessage() != null && ex.getMessage().contains("webview")) {
                ToastUtils.show(this, R.string.tip_webview_err);
            }
            finish();
            return;
        }
        titleView.setText(title);
        // The base activity's function button is relabelled as the share action; tapping it
        // reaches onFunctionClick.
        functionView.setText(getText(R.string.ctrl_share));
        functionView.setVisibility(View.VISIBLE);
        // 启用支持javascript
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setUseWideViewPort(true);  //将图片调整到适合webview的大小
        webSettings.setDomStorageEnabled(true); // 开启 DOM storage API 功能
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);  //支持通过JS打开新窗口
        webSettings.setAppCacheEnabled(true);//设置webView 使用缓存
        webSettings.setBuiltInZoomControls(true); // 设置显示缩放按钮
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setDisplayZoomControls(false);//隐藏缩放控制
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//默认模式
        webSettings.setLoadWithOverviewMode(false);  //默认缩放模式
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);//http https 混合
        }
        // Keeps the default user agent and appends a space, exampleapp/ and the app's version
        // name.
        webSettings.setUserAgentString(String.format("%s exampleapp/%s", webSettings.getUserAgentString(), DeviceUtils.getVersionName(this)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        // Every navigation inside the page passes through this client before it loads.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isLoading = false;
                if (mWebView != null) {
                    // Links starting with this prefix are not opened. Instead, a search for the
                    // device brand and OS version is loaded, using Baidu when
                    // DeviceUtils.isChinese() is true and Google Hong Kong otherwise.
                    if (url.startsWith("http://whitelist.app.example")) {
                        String query = DeviceUtils.isChinese() ?
                                "http://www.baidu.com/s?wd=" + DeviceUtils.getBrand() + "安卓" + DeviceUtils.getOsVersion() + "设置受保护应用" :
                                "http://www.google.com.hk/search?&q=" + DeviceUtils.getBrand() + "Android " + DeviceUtils.getOsVersion() + " whiteList";
                        mWebView.loadUrl(query);
                        isLoading = true;
                    } else {
                        // Every other link loads in this same web view rather than being handed to
                        // an external browser.
                        mWebView.loadUrl(url);
                        isLoading = true;
                    }
                }
                // true tells WebView the load was handled here. It stays false only when mWebView
                // is null, which lets WebView load the URL itself.
                return isLoading;
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
                // A page with any certificate error is not shown, because cancel stops the request
                // instead of proceeding.
                handler.cancel();
            }
        });
        // Exposes FeedbackBridge to page scripts under the name alreza, so a page can call
        // alreza.onClickFeedback().
        mWebView.addJavascriptInterface(new FeedbackBridge(), "alreza");
        mWebView.loadUrl(loadUrl);
        // The title bar's back button closes the activity at once, whereas the hardware back key
        // first walks the web history in onKeyDown.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 点击返回上一页面而不是退出浏览器
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Once the web view has no history left, the key falls through to the activity's normal
        // back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 必须在onPause里调用webview的onPause
     */
    @Override
    protected void onPause() {
        // The null check covers an activity that finished in onCreate before mWebView was bound.
        if (mWebView != null) {
            mWebView.onPause();
        }
        super.onPause();
        // Uses the same page name that onResume starts, so each visible period is reported as one
        // page.
        MobclickAgent.onPageEnd("ACTION_FOUND_CONTENT");
    }

    @Override
    protected void onResume() {
        if (mWebView != null) {
            mWebView.onResume();
        }
        super.onResume();
        MobclickAgent.onPageStart("ACTION_FOUND_CONTENT");
    }

    @Override
    protected void onDestroy() {
        // Stops loading and detaches child views first. Any failure there is logged, and the
        // finally block still destroys the web view.
        if (mWebView != null) {
            try {
                mWebView.stopLoading();
                mWebView.removeAllViews();
                mWebView.removeView(mWebView);
            } catch (Exception ex) {
                Logger.e("BaseWebViewActivity", "destroy exception", ex);
            } finally {
                if(mWebView != null) {
                    mWebView.destroy();
                }
            }
        }
        ButterKnife.unbind(this);
        // BaseMeActivity unbinds the views too, so it runs once the web view is destroyed.
        super.onDestroy();
    }

    private class FeedbackBridge {
        @JavascriptInterface
        public void onClickFeedback() {
            startActivity(new Intent(BaseWebViewActivity2.this, FeedbackActivity.class));
        }
    }

    /**
     * Handles the function button that onCreate labels as share.
     */
    @Override
    public void onFunctionClick() {
        showSharePopup();
    }

    /**
     * The popup is built once and reused. It is anchored to the bottom of the window's decor view,
     * and the activity is dimmed to 70% opacity until the dismiss listener restores it.
     */
    void showSharePopup() {
        if (sharePopup == null) {
            createSharePopup();
        }
        sharePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        setWindowAlpha(0.7f);
    }

    private void createSharePopup() {
        if (sharePopup == null) {
            // Inflated without a parent because the PopupWindow hosts the view itself.
            View view = getLayoutInflater().inflate(R.layout.popup_me_share, null);
            sharePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            sharePopup.setAnimationStyle(R.style.popup_window_anim_style);
            sharePopup.setFocusable(true);
            sharePopup.setOutsideTouchable(true);
            // A background drawable is needed for outside touches and the back key to dismiss a
            // PopupWindow on older Android versions.
            sharePopup.setBackgroundDrawable(new BitmapDrawable());
            sharePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            sharePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Every way of closing the popup, including outside taps and the dismiss in shareTo,
            // ends here and returns the window to full opacity.
            sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    sharePopup.dismiss();
                    setWindowAlpha(1f);
                }
            });
            // All five share items use one listener, which dispatches on the clicked view's id.
            view.findViewById(R.id.ll_wx).setOnClickListener(shareClickListener);
            view.findViewById(R.id.ll_wxs).setOnClickListener(shareClickListener);
            view.findViewById(R.id.ll_qzone).setOnClickListener(shareClickListener);
            view.findViewById(R.id.ll_qq).setOnClickListener(shareClickListener);
            view.findViewById(R.id.ll_more).setOnClickListener(shareClickListener);
        }
    }

    /**
     * Setting alpha on the activity's window attributes fades the whole screen behind the popup;
     * 1f is fully opaque.
     */
    private void setWindowAlpha(final float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    private void shareTo(final AppRecord.MEDIA_TYPE dest) {
        // QQ targets always get an image URL: an empty shareImg falls back to the default logo
        // URL, while the WeChat branches use shareImg directly.
        String shareImageUrl = TextUtils.isEmpty(shareImg) ? "https://api.app.example/images/app_logo.png" : shareImg;
        switch (dest) {
            case MEDIA_WEIXIN:
                // With an image set, the bitmap is loaded asynchronously, and the WeChat share
                // starts only in onResourceReady, after this method has returned and dismissed the
                // popup. Without an image, the share is sent at once with no bitmap.
                if (!TextUtils.isEmpty(shareImg)) {
                    ImageController.getInstance(this).loadBitmap(shareImg, new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            ShareUtils.shareToWeixin(BaseWebViewActivity2.this, false, title, content, loadUrl, resource);
                        }
                    });
                } else {
                    ShareUtils.shareToWeixin(this, false, title, content, loadUrl);
                }
                break;
            // Same flow as MEDIA_WEIXIN; the only difference between the two WeChat targets is the
            // second argument, true here.
            case MEDIA_WEIXINSHAR:
                if (!TextUtils.isEmpty(shareImg)) {
                    ImageController.getInstance(this).loadBitmap(shareImg, new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            ShareUtils.shareToWeixin(BaseWebViewActivity2.this, true, title, content, loadUrl, resource);
                        }
                    });
                } else {
                    ShareUtils.shareToWeixin(this, true, title, content, loadUrl);
                }
                break;
            case MEDIA_QQ:
                // The double-brace initialiser builds a one-element list holding shareImageUrl.
                // MEDIA_QZONE differs only by passing true, and both report their result to
                // shareListener.
                ShareUtils.shareToQQ(this, false, title, content, new ArrayList<String>() {{
                    add(shareImageUrl);
                }}, loadUrl, shareListener);
                break;
            case MEDIA_QZONE:
                ShareUtils.shareToQQ(this, true, title, content, new ArrayList<String>() {{
                    add(shareImageUrl);
                }}, loadUrl, shareListener);
                break;
            case MEDIA_SEND:
                // Offers the page to any app that accepts plain text, with the title as subject
                // and the page URL as the body.
                startActivity(new Intent(Intent.ACTION_SEND) {{
                    setType("text/plain");
                    setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    putExtra(Intent.EXTRA_SUBJECT, title);
                    putExtra(Intent.EXTRA_TEXT, loadUrl);
                }});
                break;
        }
        // Closes the popup for every target, so the dismiss listener restores the window alpha.
        sharePopup.dismiss();
    }

    /**
     * 分享按钮点击
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The popup is closed before sharing so it does not stay on screen while another app
            // opens. Ids not listed in the switch do nothing.
            if (sharePopup != null) {
                sharePopup.dismiss();
            }
            switch (v.getId()) {
                case R.id.ll_wx:
                    shareTo(AppRecord.MEDIA_TYPE.MEDIA_WEIXIN);
                    break;
                case R.id.ll_wxs:
                    shareTo(AppRecord.MEDIA_TYPE.MEDIA_WEIXINSHAR);
                    break;
                case R.id.ll_qzone:
                    shareTo(AppRecord.MEDIA_TYPE.MEDIA_QZONE);
                    break;
                case R.id.ll_qq:
                    shareTo(AppRecord.MEDIA_TYPE.MEDIA_QQ);
                    break;
                case R.id.ll_more:
                    shareTo(AppRecord.MEDIA_TYPE.MEDIA_SEND);
                    break;
            }
        }
    };

    /**
     * 分享第三方回调
     */
    private IUiListener shareListener = new IUiListener() {

        // The toast is posted through runOnUiThread, so it shows on the main thread whichever
        // thread the QQ callback arrives on.
        @Override
        public void onComplete(final Object arg0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(BaseWebViewActivity2.this, R.string.tip_share_success);
                }
            });
        }

        @Override
        public void onError(final UiError arg0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showText(BaseWebViewActivity2.this, getString(R.string.tip_share_failed));
                }
            });
        }

        // A cancelled share shows nothing.
        @Override
        public void onCancel() {
        }
    };
}
