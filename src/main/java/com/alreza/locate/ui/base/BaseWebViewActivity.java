/*
 * Shows a web page inside the container of BaseMeActivity, with the title and URL taken from the
 * intent. start opens a plain page; startWithShare also passes a share name, text, a picture URL
 * and whether the share control shows. onCreate checks the extras, inflates and binds the web
 * view, picks an analytics page name from the title, configures settings and a WebViewClient that
 * keeps navigation inside the view, and then loads the URL. Sharing first records the share
 * through SystemController and uses the URL returned in that response as the shared link.
 * Lifecycle methods forward pause and resume to the web view and tear it down before the base
 * class runs.
 */
package com.alreza.locate.ui.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.meituan.android.walle.WalleChannelReader;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.alreza.locate.R;
import com.alreza.locate.controller.image.ImageController;
import com.alreza.locate.controller.system.SystemController;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.me.menu.FeedbackActivity;
import com.alreza.locate.ui.widget.ProgressWebView;
import com.alreza.locate.ui.widget.actionsheet.AndroidActionSheetFragment;
import com.alreza.locate.ui.widget.DialogBuilder;
import com.alreza.locate.utils.DeviceUtils;
import com.alreza.locate.utils.Logger;
import com.alreza.locate.utils.ShareUtils;
import com.alreza.locate.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class BaseWebViewActivity extends BaseMeActivity {

    @Bind(R.id.webview)
    ProgressWebView mWebView;
    @Bind(R.id.tv_share)
    TextView tv_share;

    private String title;
    private String loadUrl;
    private String shareName;
    private String content;
    private String picUrl;
    /**
     * Page name reported to analytics in onPause and onResume. It stays null when the title
     * matches none of the three known strings.
     */
    private String pageAction;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
     */
    public static void start(Context context, String title, String loadUrl) {
        Intent intent = new Intent(context, BaseWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("loadUrl", loadUrl);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * isShare only controls whether the share control is visible. name, content and picUrl are
     * passed on to the share calls later and may be null.
     */
    public static void startWithShare(Context context, String title, String loadUrl, String name, String content, String picUrl, boolean isShare) {
        Intent intent = new Intent(context, BaseWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("loadUrl", loadUrl);
        intent.putExtra("name", name);
        intent.putExtra("content", content);
        intent.putExtra("picUrl", picUrl);
        intent.putExtra("isShare", isShare);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @SuppressLint("AddJavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        title = getIntent().getStringExtra("title");
        loadUrl = getIntent().getStringExtra("loadUrl");
        // Both title and URL are required. If either is missing the screen finishes before any
        // view is inflated, leaving mWebView null.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(loadUrl)) {
            finish();
            return;
        }
        shareName = getIntent().getStringExtra("name");
        content = getIntent().getStringExtra("content");
        picUrl = getIntent().getStringExtra("picUrl");
        boolean isShare = getIntent().getBooleanExtra("isShare", false);
        try {
            // Inflation fails when the system web view cannot be created. A failure whose message
            // mentions "webview" shows a toast first; any failure finishes the screen.
            ButterKnife.bind(this, getLayoutInflater().inflate(R.layout.base_web_view, containerLayout, true));
        } catch (Exception e) {
            if (e.getMessage() != null && e.getMessage().contains("webview")) {
                ToastUtils.show(this, R.string.tip_webview_err);
            }
            finish();
            return;
        }
        // The analytics page name depends on the title matching one of these string resources
        // exactly; for example, a page opened with any other title reports a null page name.
        if (title.equals(getString(R.string.ctrl_sign_tip))) {
            pageAction = "ACTION_FOUND_INTEGRAL_CENTER_FAQs";
        } else if (title.equals(getString(R.string.ctrl_vip_charges))) {
            pageAction = "ACTION_ME_SET_VIP_DISCLAIMER";
        } else if (title.equals(getString(R.string.ctrl_red_packet_loc))) {
            pageAction = "ACTION_ME_SET_REDBAD_FAQs";
        }
        tv_share.setVisibility(isShare ? View.VISIBLE : View.GONE);
        titleView.setText(title);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAppCacheEnabled(true);
        //设置支持缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        //是否使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadWithOverviewMode(false);
        //混合加载
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        //设置UA(User-Agent)
        webSettings.setUserAgentString(String.format("%s webclient/%s", webSettings.getUserAgentString(), DeviceUtils.getVersionName(this)));
        // 使用硬件加速
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        mWebView.setWebViewClient(new WebViewClient() {
                                      @Override
                                      public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                          // Every link is loaded in this same web view and true is
                                          // returned, so no outside browser opens. If the view
                                          // field is null, false hands the load back to the
                                          // system.
                                          if (mWebView != null) {
                                              // Links with this fixed prefix are replaced by a web
                                              // search built from the device brand and OS version.
                                              // The wording is Chinese when isChinese returns true
                                              // and English otherwise.
                                              if (url.startsWith("http://whitelist.example")) {
                                                  String searchUrl = "";
                                                  if (DeviceUtils.isChinese()) {
                                                      searchUrl = "http://www.baidu.com/s?wd=" + DeviceUtils.getBrand() + "安卓" + DeviceUtils.getOsVersion() + "设置受保护应用";
                                                  } else {
                                                      searchUrl = "http://www.google.com.hk/search?&q=" + DeviceUtils.getBrand() + "Android " + DeviceUtils.getOsVersion() + " whiteList";
                                                  }
                                                  mWebView.loadUrl(searchUrl);
                                                  return true;
                                              }
                                              mWebView.loadUrl(url);
                                              return true;
                                          }
                                          return false;
                                      }

                                      @Override
                                      public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                                          // Only on the channel that reads "google" is the user
                                          // asked whether to continue past the certificate error.
                                          // On every other channel the load is cancelled without a
                                          // prompt.
                                          String channel = WalleChannelReader.getChannel(BaseWebViewActivity.this);
                                          if ("google".equals(channel)) {
                                              final DialogBuilder dialog = new DialogBuilder(BaseWebViewActivity.this);
                                              dialog.setTitle(getString(R.string.tips));
                                              dialog.setMessage("The website's security certificate is not trusted!");
                                              dialog.setListener(new DialogBuilder.DialogListener() {
                                                  @Override
                                                  public void onConfirm(DialogBuilder builder) {
                                                      builder.dismiss();
                                                      handler.proceed();
                                                  }

                                                  @Override
                                                  public void onCancel(DialogBuilder builder) {
                                                      builder.dismiss();
                                                      handler.cancel();
                                                  }
                                              });
                                              dialog.create().show();
                                          } else {
                                              handler.cancel();
                                          }
                                      }
                                  }
        );
        // Exposes JsBridge to page scripts under the name "alreza". Only methods annotated
        // @JavascriptInterface can be called from script.
        mWebView.addJavascriptInterface(new JsBridge(), "alreza");
        mWebView.loadUrl(loadUrl);
        // Replaces the base class listener for back only, with the same finish. The function
        // controls keep the base listener.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onFunctionClick() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the web history first. It falls back to the default behaviour, which
        // closes the screen, only when there is no earlier page.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // mWebView stays null when onCreate returned early, so these calls are guarded. pageAction
        // may also be null then.
        if (mWebView != null)
            mWebView.onPause();
        super.onPause();
        MobclickAgent.onPageEnd(pageAction);
    }

    @Override
    protected void onResume() {
        if (mWebView != null)
            mWebView.onResume();
        super.onResume();
        MobclickAgent.onPageStart(pageAction);
    }

    @Override
    protected void onDestroy() {
        // Stops loading and clears child views before destroy. The finally block destroys the view
        // even when the clearing steps throw.
        if (mWebView != null) {
            try {
                mWebView.stopLoading();
                mWebView.removeAllViews();
                mWebView.removeView(mWebView);
            } catch (Exception e) {
                Logger.e("BaseWebViewActivity", "destroy exception", e);
            } finally {
                if (mWebView != null) {
                    mWebView.destroy();
                }
            }
        }
        ButterKnife.unbind(this);
        // BaseMeActivity unbinds the views too, so it runs once the web view is destroyed.
        super.onDestroy();
    }

    @OnClick(R.id.tv_share)
    void onNewsShare() {
        // The first item maps to share type 2 and the second to type 3. That code is sent to the
        // server and picks the share path in share.
        AndroidActionSheetFragment.build(getSupportFragmentManager())
                .setChoice(AndroidActionSheetFragment.Builder.CHOICE.ITEM).setTitle(getString(R.string.ctrl_loc_news_way)).setTag("BaseWebViewActivity")
                .setColor(getResources().getColor(R.color.main_blue)).setItems(new String[]{getString(R.string.ctrl_loc_news_qq), getString(R.string.ctrl_loc_news_wechat)})
                .setOnItemClickListener(new AndroidActionSheetFragment.ItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        share(position == 0 ? 2 : 3);
                    }
                })
                .show();
    }

    private void share(final int type) {
        // Records the share with the server first, sending the type, title and page URL. Sharing
        // only happens when ret is 0, and it uses the "Url" field of the response as the link.
        // Type 3 first loads picUrl as a bitmap; type 2 passes picUrl directly and reports its
        // outcome through shareListener.
        SystemController.getInstance(this).submitNewsRecord(shareName, type, 1, title, loadUrl, new LoopRequestCallbackBridge<JSONObject>() {

            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject data, String apiController, String apiAction) {
                // Hides the progress indicator whatever the result.
                showProgressBar(false);
                if (ret == 0) {
                    if (type == 3) {
                        sharePicture(data.optString("Url"));
                    } else if (type == 2) {
                        // The picture URL is wrapped in a one-element list, which holds null when
                        // no picUrl was passed.
                        ShareUtils.shareToQQ(BaseWebViewActivity.this, false, title, content, new ArrayList<String>() {{
                            add(picUrl);
                        }}, data.optString("Url"), shareListener);
                    }
                } else {
                    ToastUtils.show(BaseWebViewActivity.this, getString(R.string.tip_ctrl_no));
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String apiController, String apiAction) {
                showProgressBar(false);
                ToastUtils.show(BaseWebViewActivity.this, err);
            }
        });
    }

    private void sharePicture(final String url) {
        // The share runs from onResourceReady, so it happens only after the bitmap for picUrl has
        // loaded. url is the link returned by the server, not picUrl.
        ImageController.getInstance(this).loadBitmap(picUrl, new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                ShareUtils.shareToWeixin(BaseWebViewActivity.this, false, title, content, url, resource);
            }
        });
    }

    /**
     * Receives the outcome of a type 2 share. A cancel shows nothing.
     */
    private IUiListener shareListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            ToastUtils.show(BaseWebViewActivity.this, getString(R.string.tip_ctrl_ok));
        }

        @Override
        public void onError(UiError uiError) {
            ToastUtils.show(BaseWebViewActivity.this, getString(R.string.tip_ctrl_no));
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Called by page script through the "alreza" object. onClickFeedback opens the feedback screen
     * on top of this page.
     */
    private class JsBridge {

        @JavascriptInterface
        public void onClickFeedback() {
            startActivity(new Intent(BaseWebViewActivity.this, FeedbackActivity.class));
        }
    }
}
