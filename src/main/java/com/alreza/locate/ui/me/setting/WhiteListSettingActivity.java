/*
 * Hosts a web page of white-list instructions. The page URL carries the device maker and OS
 * release, and WhiteListHelper opens native settings for links of the form tosetting:N. A
 * JavaScript bridge named alreza lets the page open the feedback screen. The from extra picks a
 * back button or a home entry, and the lifecycle callbacks pause, resume and tear down the
 * WebView.
 */
package com.alreza.locate.ui.me.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.ButterKnife;

import com.alreza.locate.AppRecord;
import com.alreza.locate.R;
import com.alreza.locate.ui.base.BaseActivity;
import com.alreza.locate.ui.me.menu.FeedbackActivity;
import com.alreza.locate.ui.widget.ProgressWebView;
import com.alreza.locate.utils.DeviceUtils;
import com.alreza.locate.utils.WhiteListHelper;

public class WhiteListSettingActivity extends BaseActivity implements View.OnClickListener {
	ProgressWebView webView;
	private WhiteListHelper whiteListHelper;
	private int from;

	/**
	 * 启动本Activity，from 为0时显示回到主页入口，否则显示返回按钮
	 *
	 * @param from 来源
	 */
	public static void start(Activity activity, int from) {
		activity.startActivity(new Intent(activity, WhiteListSettingActivity.class).putExtra("from", from));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_white_list);
		whiteListHelper = new WhiteListHelper(this);
		initWebView();
	}

	private void initWebView() {
		// A missing extra gives 0, which shows the home entry; PermissionGuideActivity passes 1 to
		// get the back button instead.
		from = getIntent().getIntExtra("from", 0);
		if (from == 0) {
			findViewById(R.id.tv_main).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_main).setOnClickListener(this);
		} else {
			findViewById(R.id.ib_back).setVisibility(View.VISIBLE);
			findViewById(R.id.ib_back).setOnClickListener(this);
		}
		webView = (ProgressWebView) findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放
		webSettings.setDomStorageEnabled(true);// 设置支持DOM存储API
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setLoadWithOverviewMode(false);
		// setMixedContentMode exists only from API 21, so it is guarded; it blocks http resources
		// on https pages.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		// Keeps the default agent and appends " locator/" plus the app's version name.
		webSettings.setUserAgentString(String.format("%s locator/%s", webSettings.getUserAgentString(), DeviceUtils.getVersionName(this)));
		if (Build.VERSION.SDK_INT >= 19) {
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
		// Page scripts call alreza.onClickFeedback(); from API 17 only methods marked
		// @JavascriptInterface are reachable.
		webView.addJavascriptInterface(new FeedbackJsInterface(), "alreza");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean handled = false;
				// For "tosetting:4" the piece after ':' selects the action. Unknown numbers still
				// return true, so the WebView does not load them; any other URL returns false and
				// loads normally.
				if (null != WhiteListSettingActivity.this.webView && url.startsWith("tosetting")) {
					handled = true;
					switch (url.split(":")[1]) {
						case "2":
							whiteListHelper.openSettingForAction2();
							break;
						case "4":
							whiteListHelper.openSettingForAction4();
							break;
						case "6":
							whiteListHelper.openSettingForAction6();
							break;
						default:
					}


				}
				return handled;
			}
		});
		// Puts Build.MANUFACTURER in sjcs and Build.VERSION.RELEASE in azbbint; appendCommonParams
		// then adds the app's shared parameters.
		String url = AppRecord.appendCommonParams(String.format("%s?sjcs=%s&azbbint=%s&mb=1&v=3", AppRecord.whitelistUrl, Build.MANUFACTURER, Build.VERSION.RELEASE));

		webView.loadUrl(url);
		// This runs after the branch above, so for ib_back this listener takes the place of the
		// activity's own; both call finish().
		findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_back:
				finish();
				break;
			case R.id.tv_main:
				finish2Main(this);
				break;
		}
	}

	@Override
	protected void onPause() {
		if (webView != null) {
			webView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (webView != null) {
			webView.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ButterKnife.unbind(this);
		if (webView != null) {
			// Each teardown step may throw, for example when the view has no parent; the catch
			// ignores that and finally still destroys the WebView.
			try {
				webView.stopLoading();
				webView.removeAllViews();
				((ViewGroup) webView.getParent()).removeView(webView);
			} catch (Exception ignore) {
			} finally {
				if (webView != null) {
					webView.destroy();
				}
			}
		}
	}

	/**
	 * Runs on a WebView background thread rather than the main thread, and only starts
	 * FeedbackActivity.
	 */
	private class FeedbackJsInterface {
		@JavascriptInterface
		public void onClickFeedback() {
			//打开意见反馈
			WhiteListSettingActivity.this.startActivity(new Intent(WhiteListSettingActivity.this, FeedbackActivity.class));
		}
	}
}
