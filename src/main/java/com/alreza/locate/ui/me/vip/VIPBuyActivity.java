/*
 * Runs a purchase screen for four kinds of paid package, chosen by the "TYPE" extra: VIP, call
 * recharge, device recharge, and VIP with an ad-free option. onCreate reads the mode and target
 * id, then setupForMode sets the title and agreement link and fetches that mode's price list. A
 * non-empty list becomes two-column package tiles; a failed or empty fetch shows a toast and
 * closes the screen. Tapping a tile records its type. The pay button creates an order for that
 * type with the chosen pay way, hands the order data to PayUtil, and reports the payment result to
 * the controller for that mode. buyMode is read again at each of these steps to pick the branch.
 */
package com.alreza.locate.ui.me.vip;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.locate.AppRecord;
import com.alreza.locate.R;
import com.alreza.locate.controller.device.DeviceController;
import com.alreza.locate.controller.vedio.VedioController;
import com.alreza.locate.controller.vip.VipController;
import com.alreza.locate.model.vip.VIPPriceList;
import com.alreza.locate.model.vip.VIPPriceModel;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseMeActivity;
import com.alreza.locate.ui.base.BaseWebViewActivity;
import com.alreza.locate.ui.me.vip.widget.VipPackageView;
import com.alreza.locate.utils.PayUtil;
import com.alreza.locate.utils.Logger;
import com.alreza.locate.utils.ToastUtils;
import com.alreza.locate.utils.SettingsHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VIPBuyActivity extends BaseMeActivity {
    /**
     * vipController serves modes 0 and 3 and vedioController serves mode 1, while mode 2 fetches
     * the DeviceController singleton on each call. Both fields are assigned in onCreate before any
     * request goes out.
     */
    private VipController vipController;
    private VedioController vedioController;
    @Bind(R.id.tv_pay_discout)
    TextView          tv_pay_discout;
    @Bind(R.id.tv_package)
    TextView          tv_package;
    @Bind(R.id.tv_ad)
    TextView          tv_ad;
    @Bind(R.id.tv_agreement)
    TextView          tv_agreement;
    @Bind(R.id.ll_parent)
    LinearLayout      ll_parent;
    @Bind(R.id.cb_agree)
    CheckBox          cb_agree;
    @Bind(R.id.rb_alipay)
    RadioButton       rb_alipay;
    @Bind(R.id.rb_weichat)
    RadioButton       rb_weichat;
    @Bind(R.id.rl_weichat)
    RelativeLayout    rl_weichat;
    /**
     * Only setupForMode assigns these, and only in modes 0 and 1. In modes 2 and 3 the agreement
     * row is hidden, so they stay null and are never opened.
     */
    private       String       agreementTitle;
    private       String       agreementUrl;
    /**
     * Used as the analytics page name in onResume and onPause. It is assigned only when the
     * agreement link is tapped in mode 0, so before that it is null.
     */
    private       String       pageName;
    /**
     * Comes from the "ID" extra. It keys the device price list and is passed when creating
     * call-recharge and device orders.
     */
    private       String       targetId;
    /**
     * Filled from the latest successful price response and read by renderPriceItems.
     */
    private       List<VIPPriceModel>       priceModels          = new ArrayList<>();
    /**
     * Holds two tiles per rendered row in model order, including the hidden filler tile when the
     * count is odd. This lets the selection listener uncheck every tile on screen.
     */
    private       List<VipPackageView>      priceItemViews       = new ArrayList<>();
    /**
     * -1 means no package is chosen yet, and createOrder refuses to proceed while it stays -1.
     * Otherwise it holds the type reported by the last checked tile, which is the model's type and
     * not its position in the list.
     */
    private       int                       selectedPriceType    = -1;
    // 0: VIP, 1: call recharge, 2: device recharge, 3: VIP with ad option
    public        int                       buyMode              = 0;
    /**
     * Unchecks every tile except the one tapped so that only one stays checked, then remembers its
     * type for the next pay tap. Checking the tapped tile itself is left to the tile.
     */
    private       VipPackageView.OnPackageClickListener  itemSelectListener = new VipPackageView.OnPackageClickListener() {
        @Override
        public void onPackageChecked(View v, int type) {
            for (VipPackageView subView : priceItemViews) {
                if (v != subView) {
                    subView.setChecked(false);
                }
            }
            selectedPriceType = type;
        }
    };
    private       PayUtil                   payUtil              = new PayUtil();
    /**
     * Sends the payment outcome to the controller that owns the current mode. Only modes 0 and 3
     * pass statusCallback, and only when ret is 1, so the stored status is refreshed only after
     * that result; the other modes report without any follow-up.
     */
    private       PayUtil.PayResultCallback payCallback          = new PayUtil.PayResultCallback() {
        @Override
        public void onPayResult(String order, int payWay, int ret, final String tip) {
            if (buyMode == 0) {
                vipController.reportPayResult(order, payWay, ret, tip, ret == 1 ? statusCallback : null);
            } else if (buyMode == 1) {
                vedioController.reportPayResult(order, payWay, ret, tip, null);
            } else if (buyMode == 2) {
                DeviceController.getInstance(VIPBuyActivity.this).reportPayResult(order, payWay, ret, tip, null);
            } else if (buyMode == 3) {
                vipController.reportPayResult(order, payWay, ret, tip, ret == 1 ? statusCallback : null);
            }
            // The result dialog is posted to the main thread so it is shown there whichever thread
            // delivers the pay result.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    payUtil.showResult(true, tip, true);
                }
            });
        }
    };
    /**
     * Stores the status returned after a ret 1 payment report. The Status value 1 is stored as 1
     * and any other value as 0. Mode 0 writes the VIP status and every other mode writes the
     * ad-free status; since this callback is passed only in modes 0 and 3, that other case is mode
     * 3.
     */
    private       LoopRequestCallbackBridge<JSONObject>             statusCallback       = new LoopRequestCallbackBridge<JSONObject>() {
        @Override
        public void onMainCompleted(Exception e, AsyncHttpResponse resp, int code, JSONObject json,
                                    String urlPath, String action) {
            if (code == 0 && json != null && json.has("Status")) {
                if (buyMode == 0) {
                    mUserPreference.setVipStatus(json.optInt("Status") == 1 ? 1 : 0);
                } else {
                    mUserPreference.setAdFreeStatus(json.optInt("Status") == 1 ? 1 : 0);
                }
            }
        }

        // A failed status request is ignored, so the stored status stays as it was until something
        // else updates it.
        @Override
        public void onMainFailure(Exception e, AsyncHttpResponse resp, int code, String errMsg,
                                  String urlPath, String action) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating with attach set to true returns containerLayout itself, so ButterKnife
        // searches for the bound ids inside that container.
        ButterKnife.bind(this, getLayoutInflater().inflate(R.layout.activity_vip_buy, containerLayout, true));
        vipController = VipController.getInstance(getApplication());
        vedioController = VedioController.getInstance(getApplication());
        // A missing extra defaults to 0, the plain VIP mode. A value outside 0 to 3 matches no
        // branch in setupForMode, so no price list is requested.
        buyMode = getIntent().getIntExtra("TYPE", 0);
        targetId = getIntent().getStringExtra("ID");
        // The discount line is shown only in VIP mode.
        tv_pay_discout.setVisibility(buyMode == 0 ? View.VISIBLE : View.GONE);
        rl_weichat.setVisibility("com.alreza.locate".equals("com.alreza.iotlocate") ? View.VISIBLE : View.GONE);
        // Has to run after buyMode, targetId and both controllers are set, because it issues the
        // price request that uses them.
        setupForMode();
    }

    @Override
    public void onFunctionClick() {
    }

    /**
     * In mode 0 this also logs an analytics event and sets pageName, so later onResume and onPause
     * calls report under that name. The web page opens with the title and URL that setupForMode
     * chose.
     */
    @OnClick(R.id.tv_agreement)
    void agreement() {
        if (buyMode == 0) {
            MobclickAgent.onEvent(this, "ACTION_ME_SET_VIP_DISCLAIMER");
            pageName = "ACTION_ME_SET_VIP_BUY";
        }
        BaseWebViewActivity.start(this, agreementTitle, agreementUrl);
    }

    /**
     * Sets both radio buttons explicitly so exactly one is checked after the row is tapped.
     * alipayChoose below does the same in reverse.
     */
    @OnClick(R.id.rl_weichat)
    void weichatChoose() {
        rb_weichat.setChecked(true);
        rb_alipay.setChecked(false);
    }

    @OnClick(R.id.rl_alipay)
    void alipayChoose() {
        rb_weichat.setChecked(false);
        rb_alipay.setChecked(true);
    }

    /**
     * The pay way is 1 when the WeChat button is checked and 2 otherwise, which includes the case
     * where neither button is checked. The selected type is passed on, and createOrder validates
     * it.
     */
    @OnClick(R.id.tv_pay)
    void pay() {
        createOrder(selectedPriceType, rb_weichat.isChecked() ? 1 : 2);
    }

    /**
     * Builds (n+1)/2 horizontal rows, each holding two equal-width tiles. For example, with 5
     * models there are 3 rows: the first two rows show models 0–1 and 2–3, the last row shows
     * model 4 on the left, and its right tile is hidden. Nothing is built while ll_parent is null,
     * which is the case after unbind.
     */
    private void renderPriceItems() {
        if (ll_parent != null) {
            int priceSize = priceModels.size();
            priceItemViews.clear();
            for (int i = 0; i < (priceSize + 1) / 2; i++) {
                LinearLayout linearLayout = new LinearLayout(this);
                android.widget.LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(parentParams);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                VipPackageView leftView = new VipPackageView(this);
                // Both tiles in a row share these params. A weight of 1 on each splits the row
                // evenly between them.
                final android.widget.LinearLayout.LayoutParams relParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                relParams.weight = 1;
                leftView.setLayoutParams(relParams);
                VIPPriceModel priceModel = priceModels.get(i * 2);
                leftView.setPackage(priceModel.getFee(), priceModel.getOFee(), priceModel.getDesc(), priceModel.getType(), itemSelectListener);
                linearLayout.addView(leftView);
                VipPackageView rightView = new VipPackageView(this);
                // With an odd count, only the right tile of the last row has no model. With an
                // even count, index i*2+1 always exists.
                if (priceSize % 2 == 1) {
                    if (i == (priceSize + 1) / 2 - 1) {
                        // INVISIBLE rather than GONE keeps the empty slot's space, so the single
                        // left tile stays half width like the tiles above it.
                        rightView.setVisibility(View.INVISIBLE);
                    } else {
                        VIPPriceModel priceModel1 = priceModels.get(i * 2 + 1);
                        rightView.setPackage(priceModel1.getFee(), priceModel1.getOFee(), priceModel1.getDesc(), priceModel1.getType(), itemSelectListener);
                    }
                } else {
                    VIPPriceModel priceModel1 = priceModels.get(i * 2 + 1);
                    rightView.setPackage(priceModel1.getFee(), priceModel1.getOFee(), priceModel1.getDesc(), priceModel1.getType(), itemSelectListener);
                }
                rightView.setLayoutParams(relParams);
                linearLayout.addView(rightView);
                ll_parent.addView(linearLayout);
                // Adding left and then right keeps priceItemViews in the same order as
                // priceModels, with the filler tile included.
                priceItemViews.add(leftView);
                priceItemViews.add(rightView);
            }
        }
    }

    /**
     * Shows the progress bar, which each price loader's callbacks hide again. The mode then picks
     * the title, the package label, the agreement link and which price list to fetch.
     */
    private void setupForMode() {
        showProgressBar(true);
        priceModels.clear();
        if (buyMode == 0) {
            titleView.setText(R.string.ctrl_vip_buy);
            tv_package.setText(R.string.tip_price);
            tv_agreement.setText(agreementTitle = getString(R.string.ctrl_vip_charges));
            agreementUrl = AppRecord.appendCommonParams(AppRecord.URL_VIP_CHARGES);
            loadVipPrices();
        } else if (buyMode == 1) {
            titleView.setText(R.string.ctrl_call_recharge);
            tv_package.setText(R.string.ctrl_call_recharge_package);
            tv_agreement.setText(agreementTitle = getString(R.string.ctrl_call_recharge_agreement));
            agreementUrl = AppRecord.appendCommonParams(AppRecord.URL_CALL_RECHARGE_AGREEMENT);
            loadVedioPrices();
        } else if (buyMode == 2) {
            titleView.setText(R.string.ctrl_recharge);
            tv_package.setText(R.string.ctrl_call_recharge_package);
            // Modes 2 and 3 hide the agreement row, and createOrder skips the checkbox test for
            // these modes to match.
            findViewById(R.id.ll_agreement).setVisibility(View.GONE);
            loadDevicePrices();
        } else if (buyMode == 3) {
            SettingsHelper settingsHelper = SettingsHelper.getInstance(this);
            // When both the ad-free and VIP statuses are 1, the title shows an info string
            // formatted with the ad-free expiry time. Otherwise it shows the call-recharge title.
            titleView.setText(settingsHelper.getAdFreeStatus() == 1 && settingsHelper.getVipStatus() == 1 ? getString(R.string.tip_vip_info_ad2, settingsHelper.getAdFreeExpireTime()) : getString(R.string.ctrl_call_recharge));
            tv_package.setText(R.string.ctrl_call_recharge_package);
            tv_ad.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_agreement).setVisibility(View.GONE);
            loadVipAdPrices();
        }
    }

    /**
     * All four loaders follow the same pattern. They hide the progress bar and accept only code 0
     * with a non-empty data list, which they copy into priceModels and render. Anything else shows
     * a toast and calls finish, so the screen never stays open without packages.
     */
    private void loadVedioPrices() {
        vedioController.getPriceList(new LoopRequestCallbackBridge<VIPPriceList>() {
            @Override
            public void onMainCompleted(Exception ex, AsyncHttpResponse resp, int code, VIPPriceList priceList,
                                        String urlPath, String action) {
                showProgressBar(false);
                if (code == 0 && priceList != null && priceList.getData() != null && priceList.getData().size() > 0) {
                    // Clearing first means a new list replaces the previous models instead of
                    // being appended to them.
                    priceModels.clear();
                    priceModels.addAll(priceList.getData());
                    renderPriceItems();
                } else {
                    ToastUtils.show(VIPBuyActivity.this, R.string.tip_get_price_err);
                    finish();
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int code, String errMsg,
                                      String urlPath, String action) {
                showProgressBar(false);
                ToastUtils.show(VIPBuyActivity.this, errMsg);
                finish();
            }
        });
    }

    private void loadVipPrices() {
        // Argument 0 requests the plain VIP list. createVipOrder uses the same 0 for non-ad
        // orders.
        vipController.getPriceList(0, new LoopRequestCallbackBridge<VIPPriceList>() {
            @Override
            public void onMainCompleted(Exception ex, AsyncHttpResponse resp, int code, VIPPriceList priceList,
                                        String urlPath, String action) {
                showProgressBar(false);
                if (code == 0 && priceList != null && priceList.getData() != null && priceList.getData().size() > 0) {
                    Logger.e("Price", priceList.toString());
                    priceModels.clear();
                    priceModels.addAll(priceList.getData());
                    renderPriceItems();
                } else {
                    ToastUtils.show(VIPBuyActivity.this, R.string.tip_get_price_err);
                    finish();
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int code, String errMsg,
                                      String urlPath, String action) {
                showProgressBar(false);
                ToastUtils.show(VIPBuyActivity.this, errMsg);
                finish();
            }
        });
    }

    private void loadVipAdPrices() {
        // Argument 1 requests the ad-free VIP list, matching the isAd value 1 that createVipOrder
        // sends.
        vipController.getPriceList(1, new LoopRequestCallbackBridge<VIPPriceList>() {
            @Override
            public void onMainCompleted(Exception ex, AsyncHttpResponse resp, int code,
                                        VIPPriceList priceList, String urlPath, String action) {
                showProgressBar(false);
                if (code == 0 && priceList != null && priceList.getData() != null && priceList.getData().size() > 0) {
                    Logger.e("Price", priceList.toString());
                    priceModels.clear();
                    priceModels.addAll(priceList.getData());
                    renderPriceItems();
                } else {
                    ToastUtils.show(VIPBuyActivity.this, R.string.tip_get_price_err);
                    finish();
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int code, String errMsg,
                                      String urlPath, String action) {
                showProgressBar(false);
                ToastUtils.show(VIPBuyActivity.this, errMsg);
                finish();
            }
        });
    }

    private void loadDevicePrices() {
        // The device price list is looked up for the device named by targetId.
        DeviceController.getInstance(this).getPriceList(targetId, new LoopRequestCallbackBridge<VIPPriceList>() {
            @Override
            public void onMainCompleted(Exception ex, AsyncHttpResponse resp, int code, VIPPriceList priceList,
                                        String urlPath, String action) {
                showProgressBar(false);
                if (code == 0 && priceList != null && priceList.getData() != null && priceList.getData().size() > 0) {
                    Logger.e("Price", priceList.toString());
                    priceModels.clear();
                    priceModels.addAll(priceList.getData());
                    renderPriceItems();
                } else {
                    ToastUtils.show(VIPBuyActivity.this, R.string.tip_get_price_err);
                    finish();
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int code, String errMsg,
                                      String urlPath, String action) {
                showProgressBar(false);
                ToastUtils.show(VIPBuyActivity.this, errMsg);
                finish();
            }
        });
    }

    /**
     * Checks run in this order: first that a package is chosen, then that the agreement box is
     * checked (modes 0 and 1 only), and only then is the progress bar shown and an order created.
     * Here type always equals selectedPriceType, because pay passes it in.
     */
    private void createOrder(final int type, final int payType) {
        if (selectedPriceType == -1) {
            ToastUtils.show(this, R.string.tip_choose_price);
        } else if (cb_agree.isChecked() || buyMode == 2 || buyMode == 3) {
            showProgressBar(true, getString(R.string.tip_pay_create_no));
            if (buyMode == 0) {
                createVipOrder(false, type, payType);
            } else if (buyMode == 1) {
                createVedioOrder(type, payType);
            } else if (buyMode == 2) {
                createDeviceOrder(type, payType);
            } else if (buyMode == 3) {
                createVipOrder(true, type, payType);
            }
        } else {
            ToastUtils.show(this, R.string.tip_price_see_agree);
        }
    }

    /**
     * On code 0 the order JSON goes to PayUtil together with the pay way. The init call receives
     * the success tip computed at that moment and the shared payCallback. A failure only shows a
     * toast and the screen stays open, so the user can tap pay again.
     */
    private void createDeviceOrder(final int type, final int payType) {
        DeviceController.getInstance(this)
                .createOrder(
                        targetId,
                        type,
                        payType,
                        new LoopRequestCallbackBridge<JSONObject>() {
                            @Override
                            public void onMainCompleted(Exception ex, AsyncHttpResponse resp, int code,
                                                        JSONObject data, String urlPath, String action) {
                                showProgressBar(false);
                                if (code == 0) {
                                    payUtil.init(VIPBuyActivity.this, getPaySuccessTip(),
                                            payCallback).pay(payType, data);
                                } else {
                                    ToastUtils.show(VIPBuyActivity.this, R.string.tip_pay_create_no_err);
                                }
                            }

                            @Override
                            public void onMainFailure(Exception e, AsyncHttpResponse resp, int code,
                                                      String errMsg, String urlPath, String action) {
                                showProgressBar(false);
                                ToastUtils.show(VIPBuyActivity.this, errMsg);
                            }
                        });
    }

    private void createVedioOrder(final int type, final int payType) {
        // This follows the same flow as the device order, but the vedio controller takes the type
        // and pay way before targetId.
        vedioController.createOrder(type, payType, targetId, new LoopRequestCallbackBridge<JSONObject>() {
            @Override
            public void onMainCompleted(Exception ex, AsyncHttpResponse resp, int code,
                                        JSONObject data, String urlPath, String action) {
                showProgressBar(false);
                if (code == 0) {
                    payUtil.init(VIPBuyActivity.this, getPaySuccessTip(),
                            payCallback).pay(payType, data);
                } else {
                    ToastUtils.show(VIPBuyActivity.this, R.string.tip_pay_create_no_err);
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int code, String errMsg,
                                      String urlPath, String action) {
                showProgressBar(false);
                ToastUtils.show(VIPBuyActivity.this, errMsg);
            }
        });
    }

    private void createVipOrder(boolean isAd, final int type, final int payType) {
        // isAd becomes 1 or 0, the same codes the two VIP price requests use.
        vipController.createOrder(isAd ? 1 : 0, type, payType, new LoopRequestCallbackBridge<JSONObject>() {
            @Override
            public void onMainCompleted(Exception ex, AsyncHttpResponse resp, int code, JSONObject data,
                                        String urlPath, String action) {
                showProgressBar(false);
                if (code == 0) {
                    payUtil.init(VIPBuyActivity.this, getPaySuccessTip(),
                            payCallback).pay(payType, data);
                } else {
                    ToastUtils.show(VIPBuyActivity.this, R.string.tip_pay_create_no_err);
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int code, String errMsg,
                                      String urlPath, String action) {
                showProgressBar(false);
                ToastUtils.show(VIPBuyActivity.this, errMsg);
            }
        });
    }

    private String getPaySuccessTip() {
        // The tip is worked out when the order succeeds, before payment, so it reflects the status
        // stored at that time. In mode 0 the VIP status is used and in mode 3 the ad-free status:
        // 0 selects tip_price_pay_sus and any other value selects tip_price_pay_sus1. Modes 1 and
        // 2 use tip_call_recharge.
        return buyMode == 0 ? getString(mUserPreference.getVipStatus() == 0 ? R.string.tip_price_pay_sus : R.string.tip_price_pay_sus1)
                : buyMode == 3 ? getString(mUserPreference.getAdFreeStatus() == 0 ? R.string.tip_price_pay_sus : R.string.tip_price_pay_sus1)
                : getString(R.string.tip_call_recharge);
    }

    @Override
    protected void onDestroy() {
        // Unbinding sets the bound view fields to null before PayUtil is released.
        ButterKnife.unbind(this);
        payUtil.release();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // pageName may still be null here. onPause passes the same field, so each page start is
        // matched by a page end with the same name.
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }
}
