/*
 * Runs a menu screen. onCreate binds the layout's views and fills the title, frequency, map and
 * version labels from SettingsHelper, MapProvider and DeviceUtils, and chooses the four binding
 * icons. Each row's click handler either opens another screen or drives a flow kept in this class:
 * a frequency picker whose change goes to the server through UserController, a lazily built share
 * popup that routes each target to ShareUtils or an ACTION_SEND intent, a logout confirmation, and
 * a map-provider toggle whose current state is held in tv_map_name's tag. The version-check and
 * frequency callbacks test their views for null because onDestroy unbinds them.
 */
package com.alreza.locate.ui.me.menu;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.alreza.locate.App;
import com.alreza.locate.AppRecord;
import com.alreza.locate.R;
import com.alreza.locate.controller.image.ImageController;
import com.alreza.locate.controller.user.UserController;
import com.alreza.locate.db.dao.V3ActionPointDAO;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.LoginActivity;
import com.alreza.locate.ui.base.BaseActivity;
import com.alreza.locate.ui.base.BaseWebViewActivity;
import com.alreza.locate.ui.me.account.AccountBindActivity;
import com.alreza.locate.ui.me.setting.ActivityAbout;
import com.alreza.locate.ui.me.setting.ModifyPwdActivity;
import com.alreza.locate.ui.me.setting.WhiteListSettingActivity;
import com.alreza.locate.ui.me.share.ShareLocationActivity;
import com.alreza.locate.ui.widget.DialogBuilder;
import com.alreza.locate.ui.widget.FrequencyPickerDialog;
import com.alreza.locate.utils.DeviceUtils;
import com.alreza.locate.utils.ShareUtils;
import com.alreza.locate.utils.SettingsHelper;
import com.alreza.locate.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import sun.mappal.MapProvider;

public class ActivityMeMore extends BaseActivity {

	@Bind(R.id.tv_title_center)
	TextView tv_title_center;
	@Bind(R.id.iv_wx)
	ImageView ivWx;
	@Bind(R.id.iv_mail)
	ImageView iv_mail;
	@Bind(R.id.iv_isnew_tip)
	ImageView iv_isnew_tip;
	@Bind(R.id.iv_qq)
	ImageView ivQQ;
	@Bind(R.id.iv_sim)
	ImageView ivSim;
	@Bind(R.id.tv_freq)
	TextView tv_freq;
	@Bind(R.id.ll_freq)
	LinearLayout ll_freq;
	@Bind(R.id.ll_bind)
	LinearLayout ll_bind;
	@Bind(R.id.rl_item_white_setting)
	RelativeLayout rl_item_white_setting;
	@Bind(R.id.view_white_setting)
	View view_white_setting;
	@Bind(R.id.ll_item_share)
	LinearLayout ll_item_share;
	@Bind(R.id.tv_version)
	TextView tv_version;
	@Bind(R.id.tv_map_name)
	TextView tv_map_name;
	@Bind(R.id.ll_share)
	LinearLayout ll_share;
	@Bind(R.id.rl_item_share)
	RelativeLayout rl_item_share;
	private SettingsHelper settingsHelper;
	/**
	 * Built on the first share click by initSharePopup and reused for every later click.
	 */
	private PopupWindow sharePopup;

	/**
	 * Left null until the first logout click, when showLogoutDialog creates it; the same dialog is
	 * then shown again on later clicks.
	 */
	private Dialog logoutDialog;
	private V3ActionPointDAO actionPointDao;
	private UserController userController;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_more);
		ButterKnife.bind(this);

		// When bit 0 of AppRecord.flags is clear, the binding row is hidden with INVISIBLE, so it
		// still takes its space in the layout.
		if ((AppRecord.flags & 1) != 1) {
			ll_bind.setVisibility(View.INVISIBLE);
		}
		if (DeviceUtils.getRomType() == 0 && TextUtils.isEmpty("ITOD")) {
			rl_item_white_setting.setVisibility(View.VISIBLE);
			view_white_setting.setVisibility(View.VISIBLE);
		}
		actionPointDao = V3ActionPointDAO.getInstance();
		// settingsHelper must be assigned before the frequency label and updateShareIcons below
		// read it.
		settingsHelper = SettingsHelper.getInstance(this);
		mImageController = ImageController.getInstance(this);
		userController = UserController.getInstance(this);
		loadNewTipStatus();
		if ("WT".equals("ITOD")) {
			ll_freq.setVisibility(View.GONE);
		} else {
			ll_freq.setVisibility(View.VISIBLE);
		}

		tv_title_center.setText(getString(R.string.ctrl_setting));
		// ctrl_freq is a format string filled with the stored frequency; changeFreq reuses the
		// same format after a successful update.
		tv_freq.setText(String.format(getString(R.string.ctrl_freq), settingsHelper.getFrequency()));

		// The label and the tag come from one getMapType reading. Type 1 gives the amap label and
		// tag 1, and any other type gives the google label and tag 2.
		tv_map_name.setText(MapProvider.getMapType() == 1 ? R.string.tip_change_map_name_amap : R.string.tip_change_map_name_google);
		tv_map_name.setTag(MapProvider.getMapType() == 1 ? 1 : 2);

		tv_version.setText(getString(R.string.tip_str_version, DeviceUtils.getVersionName(this)));
		updateShareIcons();
	}

	/**
	 * Each of the four bound flags picks between the highlighted drawable and its _normal variant.
	 * For example, if only the mail flag is set, only iv_mail shows the highlighted icon.
	 */
	private void updateShareIcons() {
		boolean isSim = settingsHelper.isSimBound();
		boolean isQQ = settingsHelper.isQQBound();
		boolean isWx = settingsHelper.isWxBound();
		boolean isMail = settingsHelper.isMailBound();
		ivWx.setImageResource(isWx ? R.drawable.ic_b_wx : R.drawable.ic_b_wx_normal);
		ivQQ.setImageResource(isQQ ? R.drawable.ic_b_qq : R.drawable.ic_b_qq_normal);
		ivSim.setImageResource(isSim ? R.drawable.ic_b_phone : R.drawable.ic_b_phone_normal);
		iv_mail.setImageResource(isMail ? R.drawable.ic_b_mail : R.drawable.ic_b_mail_normal);
	}

	@OnClick(R.id.rl_item_rpwd) void onClickRePwd() {
		MobclickAgent.onEvent(this, "ACTION_ME_SET_CHANGE_THE_PASSWORD");
		startActivity(new Intent(this, ModifyPwdActivity.class));
	}

	@OnClick(R.id.ib_back) void onBack() {
		finish();
	}

	/**
	 * The picker opens only when the location switch is on; otherwise a toast asks the user to
	 * turn it on.
	 */
	@OnClick(R.id.rl_freq) void onFreq() {
		if (!settingsHelper.isLocationSwitchOn()) {
			ToastUtils.show(this, R.string.tip_open_loc_switch);
		} else {
			FrequencyPickerDialog builder = new FrequencyPickerDialog(this);
			// The dialog opens with the stored frequency already selected, so keeping that choice
			// leads changeFreq to send nothing.
			builder.setMode(1).setSelected(settingsHelper.getFrequency())
					.setListener(new FrequencyPickerDialog.OnFrequencySelectedListener() {
						@Override public void onFrequencySelected(int time) {
							// The action point is recorded for every selection, including one
							// equal to the current frequency.
							actionPointDao.addPoint("06110100", "" + time);
							changeFreq(time);
						}
					});
			builder.build().show();
		}
	}

	@OnClick(R.id.rl_sys_account_bind) void onClickAccountBind() {
		MobclickAgent.onEvent(this, "ACTION_ME_SET_ACCOUNT_BINDING");
		startActivity(new Intent(this, AccountBindActivity.class));
	}

	@OnClick(R.id.rl_about) void onClickAbout() {
		startActivity(new Intent(this, ActivityAbout.class));
	}

	/**
	 * The popup is built only once. Each show then dims the activity window to 0.7 alpha, and the
	 * popup's dismiss listener sets it back to 1.
	 */
	@OnClick(R.id.rl_item_share) void onClickShare() {
		actionPointDao.addPoint("06070000", "");
		if (sharePopup == null) {
			initSharePopup();
		}
		sharePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		setWindowAlpha(0.7f);
	}

	/**
	 * The click is recorded before the dialog is created or reused, so every tap is counted even
	 * if the dialog is already built.
	 */
	@OnClick(R.id.ll_logout) void onClickLogout() {
		actionPointDao.addPoint("06140000", "");
		if (logoutDialog == null) {
			showLogoutDialog();
		}
		logoutDialog.show();
	}

	@OnClick(R.id.rl_change_map) void onClickChangeMap() {
		showChangeMapDialog();
	}

	@OnClick(R.id.rl_share) void onClickShareLocation() {
		ShareLocationActivity.start(this);
	}

	@OnClick(R.id.rl_item_white_setting) void onClickSetting() {
		WhiteListSettingActivity.start(this, 1);
	}

	@OnClick(R.id.rl_item_help) void onClickHelp() {
		BaseWebViewActivity.start(this, getString(R.string.ctrl_guide_problem_str), AppRecord.appendCommonParams(AppRecord.faqUrl));
	}

	/**
	 * 退出登录提示对话框
	 */
	private void showLogoutDialog() {
		// Confirming shows a progress bar and starts the logout request. Both the completed and
		// the failure callbacks call logout(), so the local logout takes place whatever the server
		// answers.
		logoutDialog = new DialogBuilder(this).setTitle(getString(R.string.tips)).setMessage(getString(R.string.tip_is_to_logout))
				.setListener(new DialogBuilder.DialogListener() {
					@Override public void onConfirm(DialogBuilder dialog) {
						showProgressBar(true, getString(R.string.tip_logouting));
						userController.logout(new LoopRequestCallbackBridge() {
							@Override
							public void onMainCompleted(Exception exception, AsyncHttpResponse response, int resultCode,
									Object object, String moduleController, String moduleAction) {
								handleCompleted(exception, response, resultCode, (JSONObject) object, moduleController, moduleAction);
							}

							public void handleCompleted(Exception exception, AsyncHttpResponse response, int resultCode,
									JSONObject object, String moduleController, String moduleAction) {
								logout();
							}

							@Override
							public void onMainFailure(Exception exception, AsyncHttpResponse response, int errorCode,
									String message, String moduleController, String moduleAction) {
								logout();
							}
						});
						// The dialog closes as soon as the request starts. The progress bar stays
						// up until logout() hides it.
						dialog.dismiss();
					}

					@Override public void onCancel(DialogBuilder dialog) {
						dialog.dismiss();
					}
				}).create();
	}

	/**
	 * Finishes every activity through App and starts LoginActivity with CLEAR_TASK and CLEAR_TOP,
	 * so the back stack holds only the login screen. This activity is then finished as well.
	 */
	private void logout() {
		showProgressBar(false);
		((App) getApplication()).finishAllActivities();
		startActivity(new Intent(ActivityMeMore.this, LoginActivity.class) {
			{
				setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}
		});
		finish();
		showToast(getString(R.string.tip_logout_success));
	}

	/**
	 * 显示地图切换对话框
	 */
	private void showChangeMapDialog() {
		// The message names the provider the user would switch to: tag 1 names the google map, and
		// any other tag names the amap one.
		DialogBuilder changeMapDialog = new DialogBuilder(this);
		changeMapDialog.setTitle(getString(R.string.tips)).setMessage(getString(R.string.tip_change_map_tip,
				getString(((Integer) tv_map_name.getTag()) == 1 ? R.string.tip_change_map_name_google : R.string.tip_change_map_name_amap)))
				.setListener(new DialogBuilder.DialogListener() {
					@Override public void onConfirm(DialogBuilder dialog) {
						dialog.dismiss();
						toggleMapProvider();
					}

					@Override public void onCancel(DialogBuilder dialog) {
						dialog.dismiss();
					}
				});
		changeMapDialog.create().show();
	}

	private void toggleMapProvider() {
		// Moving to provider 2 needs DeviceUtils.isGoogleServiceAvailable(). If that fails, only a
		// toast is shown and nothing changes. Moving back to 1 is always allowed. The label, tag,
		// MapProvider and mSystemController are updated together so they agree.
		if (((Integer) tv_map_name.getTag()) == 1) {
			if (DeviceUtils.isGoogleServiceAvailable()) {
				tv_map_name.setText(R.string.tip_change_map_name_google);
				tv_map_name.setTag(2);
				MapProvider.setMapType(2);
				mSystemController.notifyMapType(2);
				actionPointDao.addPoint("06120000", "1");
			} else {
				ToastUtils.show(this, R.string.tip_route_navi_google_not_sup);
			}
		} else {
			actionPointDao.addPoint("06120000", "0");
			tv_map_name.setText(R.string.tip_change_map_name_amap);
			tv_map_name.setTag(1);
			MapProvider.setMapType(1);
			mSystemController.notifyMapType(1);
		}
	}

	/**
	 * The null check repeats the one in onClickShare, so calling this method twice still builds a
	 * single popup.
	 */
	private void initSharePopup() {
		if (sharePopup == null) {
			View view = getLayoutInflater().inflate(R.layout.popup_me_share, null);
			sharePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			//动画效果
			sharePopup.setAnimationStyle(R.style.popup_window_anim_style);
			sharePopup.setFocusable(true);
			sharePopup.setOutsideTouchable(true);
			// The background drawable, together with setFocusable and setOutsideTouchable, lets a
			// touch outside the popup or the back key dismiss it.
			sharePopup.setBackgroundDrawable(new BitmapDrawable());
			sharePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			sharePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			// Each way the popup closes passes through this listener, which restores the window
			// alpha lowered by onClickShare.
			sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override public void onDismiss() {
					sharePopup.dismiss();
					setWindowAlpha(1f);
				}
			});
			// All five share rows use one listener, which tells them apart by view id.
			view.findViewById(R.id.ll_wx).setOnClickListener(shareClickListener);
			view.findViewById(R.id.ll_wxs).setOnClickListener(shareClickListener);
			view.findViewById(R.id.ll_qzone).setOnClickListener(shareClickListener);
			view.findViewById(R.id.ll_qq).setOnClickListener(shareClickListener);
			view.findViewById(R.id.ll_more).setOnClickListener(shareClickListener);
		}
	}

	/**
	 * Changes the alpha of the whole activity window by copying its attributes, setting alpha, and
	 * applying them again. The value 0.7 dims the screen and 1 restores it.
	 */
	private void setWindowAlpha(float alpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * The two MEDIA_WEIXIN cases differ only in the boolean passed to shareToWeixin. The QQ and
	 * QZONE cases differ the same way, and they also send a one-image list and report the result
	 * to shareListener.
	 */
	private void share(AppRecord.MEDIA_TYPE media) {
		switch (media) {
		case MEDIA_WEIXIN:
			ShareUtils.shareToWeixin(ActivityMeMore.this, false, getString(R.string.tip_share_app_str_title), getString(R.string.tip_share_app_str_desc),
					"http://www.locator.example");
			break;
		case MEDIA_WEIXINSHAR:
			ShareUtils.shareToWeixin(ActivityMeMore.this, true, getString(R.string.tip_share_app_str_title), getString(R.string.tip_share_app_str_desc), "http://www.locator.example");
			break;
		case MEDIA_QQ:
			ShareUtils.shareToQQ(ActivityMeMore.this, false, getString(R.string.tip_share_app_str_title), getString(R.string.tip_share_app_str_desc), new ArrayList<String>() {
				{
					add("https://static.locator.example/images/app_logo.png");
				}
			}, "http://www.locator.example", shareListener);
			break;
		case MEDIA_QZONE:
			ShareUtils.shareToQQ(ActivityMeMore.this, true, getString(R.string.tip_share_app_str_title), getString(R.string.tip_share_app_str_desc),
					new ArrayList<String>() {
						{
							add("https://static.locator.example/images/app_logo.png");
						}
					}, "http://www.locator.example", shareListener);
			break;
		// Hands a plain-text subject and link to whatever app handles ACTION_SEND.
		// FLAG_ACTIVITY_NEW_TASK starts it in its own task.
		case MEDIA_SEND:
			startActivity(new Intent(Intent.ACTION_SEND) {
				{
					setType("text/plain");
					setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					putExtra(Intent.EXTRA_SUBJECT, getString(R.string.tip_share_app_str_title));
					putExtra(Intent.EXTRA_TEXT, "http://www.locator.example");
				}
			});
			break;
		}
		// The popup is already dismissed by shareClickListener before share is called.
		sharePopup.dismiss();
	}

	/**
	 * Maps each popup row id to a MEDIA_TYPE. A click from any other view only dismisses the
	 * popup.
	 */
	private View.OnClickListener shareClickListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			if (sharePopup != null) {
				sharePopup.dismiss();
			}
			switch (v.getId()) {
			case R.id.ll_more:
				share(AppRecord.MEDIA_TYPE.MEDIA_SEND);
				break;
			case R.id.ll_qq:
				share(AppRecord.MEDIA_TYPE.MEDIA_QQ);
				break;
			case R.id.ll_qzone:
				share(AppRecord.MEDIA_TYPE.MEDIA_QZONE);
				break;
			case R.id.ll_wx:
				share(AppRecord.MEDIA_TYPE.MEDIA_WEIXIN);
				break;
			case R.id.ll_wxs:
				share(AppRecord.MEDIA_TYPE.MEDIA_WEIXINSHAR);
				break;
			}
		}
	};
	/**
	 * Receives the result of the QQ and QZONE shares. Success and error toasts are posted through
	 * runOnUiThread so they run on the main thread whichever thread calls back.
	 */
	private IUiListener shareListener = new IUiListener() {
		@Override public void onError(UiError arg0) {
			runOnUiThread(new Runnable() {
				@Override public void run() {
					ToastUtils.show(ActivityMeMore.this, getString(R.string.tip_share_failed));
				}
			});
		}

		@Override public void onComplete(Object arg0) {
			runOnUiThread(new Runnable() {
				@Override public void run() {
					ToastUtils.show(ActivityMeMore.this, R.string.tip_share_success);
				}
			});
		}

		// A cancelled share shows nothing.
		@Override public void onCancel() {

		}
	};

	/**
	 * Sends a request only when freq differs from the stored frequency. For example, if the stored
	 * value is 10 and 10 is picked, nothing is sent. The returned future is added to
	 * simpleFutureList.
	 */
	private void changeFreq(final int freq) {
		if (freq != settingsHelper.getFrequency()) {
			simpleFutureList.add(userController.updateFrequency(freq, new LoopRequestCallbackBridge() {

				@Override public void onMainCompleted(Exception exception, AsyncHttpResponse response, int resultCode, Object object, String moduleController,
						String moduleAction) {
					handleCompleted(exception, response, resultCode, (JSONObject) object, moduleController, moduleAction);
				}

				public void handleCompleted(Exception exception, AsyncHttpResponse response, int resultCode, JSONObject object, String moduleController,
						String moduleAction) {
					// Any non-zero resultCode is treated as failure: an error toast is shown and
					// the label keeps its old value.
					if (resultCode != 0) {
						ToastUtils.show(ActivityMeMore.this, getString(R.string.tip_request_error));
						return;
					}
					// The label is gone (unbound) when the answer comes after the screen closed.
					if (tv_freq != null)
						tv_freq.setText(String.format(getString(R.string.ctrl_freq), freq));
					ToastUtils.show(ActivityMeMore.this, getString(R.string.tip_modify_success));
				}

				@Override public void onMainFailure(Exception exception, AsyncHttpResponse response, int errorCode, String message, String moduleController,
						String moduleAction) {
					ToastUtils.show(ActivityMeMore.this, message + " ");
				}
			}));
		}
	}

	/**
	 * The version check runs again on every resume, so the new-version tip follows changes made
	 * while another screen was on top.
	 */
	@Override protected void onResume() {
		super.onResume();
		loadNewTipStatus();
		MobclickAgent.onPageStart("ACTION_ME_SET_SETING"); //统计页面
	}

	/**
	 * onPageEnd pairs with the onPageStart in onResume under the same page name.
	 */
	@Override protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ACTION_ME_SET_SETING"); //统计页面
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		// After this call the bound fields are null, which the request callbacks check for before
		// touching views.
		ButterKnife.unbind(this);
	}

	/**
	 * Asks mSystemController whether the current version name has an update and adds the future to
	 * simpleFutureList. A non-zero status shows iv_isnew_tip. A zero status or a failed request
	 * hides it.
	 */
	private void loadNewTipStatus() {
		simpleFutureList.add(mSystemController.checkVersion(DeviceUtils.getVersionName(this), new LoopRequestCallbackBridge() {
			@Override public void onMainCompleted(Exception exception, AsyncHttpResponse response, int resultCode, Object object, String moduleController,
					String moduleAction) {
				handleCompleted(exception, response, resultCode, (JSONObject) object, moduleController, moduleAction);
			}

			public void handleCompleted(Exception exception, AsyncHttpResponse response, int resultCode, JSONObject object, String moduleController,
					String moduleAction) {
				// A null result or an already unbound view leaves the tip as it is. A missing or
				// non-integer status is caught and only printed.
				if (object != null && iv_isnew_tip != null) {
					try {
						int status = object.getInt("status");
						// For example, status 1 shows the tip and status 0 hides it.
						if (status != 0) {
							iv_isnew_tip.setVisibility(View.VISIBLE);
						} else {
							iv_isnew_tip.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override public void onMainFailure(Exception exception, AsyncHttpResponse response, int errorCode, String message, String moduleController,
					String moduleAction) {
				if (iv_isnew_tip != null) iv_isnew_tip.setVisibility(View.GONE);
			}
		}));
	}
}
