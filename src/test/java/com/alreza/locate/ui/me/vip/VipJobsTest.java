/*
 * Checks the purchase screen for VIP, ad-free and call-time packages against the test server's
 * price lists and orders. open() builds the screen with TYPE and ID extras and waits until its
 * tile rows match the prices. tile() finds a package tile by index, and pay() selects one, presses
 * pay and returns the single order once the app has stored the payment's ClientRet. near() calls
 * the group distance endpoint and returns its result code, which stays -1 while the account has no
 * valid VIP. PayUtil's result is set per test and reset afterwards, and orders must be cleared
 * between payments in one test.
 */
package com.alreza.locate.ui.me.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.alreza.locate.R;
import com.alreza.locate.ServerTestBase;
import com.alreza.locate.controller.group.GroupController;
import com.alreza.locate.controller.user.UserController;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseWebViewActivity;
import com.alreza.locate.ui.me.vip.widget.VipPackageView;
import com.alreza.locate.utils.PayUtil;
import com.alreza.locate.utils.SettingsHelper;
import com.koushikdutta.async.http.AsyncHttpResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import localserver.Orders;

public class VipJobsTest extends ServerTestBase {

    /**
     * Restores the payment result to 0 after each test, so a test that sets 1 does not leak into
     * the next.
     */
    @After
    public void unpaid() {
        PayUtil.setStandInResult(0);
    }

    /**
     * Runs the click and then the work it posted to the main looper, so that toasts, dialogs and
     * requests started by the click exist before the next assertion.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The purchase screen as the me tab opens it (TYPE, ID), once the server's prices are shown. */
    private VIPBuyActivity open(int type, String id, String kind) throws Exception {
        Intent intent = new Intent(app, VIPBuyActivity.class).putExtra("TYPE", type).putExtra("ID", id);
        VIPBuyActivity buy = Robolectric.buildActivity(VIPBuyActivity.class, intent).setup().get();
        LinearLayout rows = buy.findViewById(R.id.ll_parent);
        List<Map<String, Object>> prices = Orders.priceList(server.state(), kind);
        // Tiles are laid out two per row, so the row count is the price count rounded up: 5 prices
        // give (5+1)/2 = 3 rows. Each tile's first child must then show the server's Fee, in
        // order.
        await(() -> rows.getChildCount() == (prices.size() + 1) / 2);
        for (int i = 0; i < prices.size(); i++) {
            assertEquals(prices.get(i).get("Fee"), ((TextView) tile(buy, i).getChildAt(0)).getText().toString());
        }
        return buy;
    }

    /**
     * Index i sits in row i/2, column i%2. For example, i = 3 gives row 1, column 1.
     */
    private static VipPackageView tile(VIPBuyActivity buy, int i) {
        LinearLayout row = (LinearLayout) ((LinearLayout) buy.findViewById(R.id.ll_parent)).getChildAt(i / 2);
        return (VipPackageView) row.getChildAt(i % 2);
    }

    /** Pays for tile i and returns the order once the app has told the server what the payment said. */
    private Map<String, Object> pay(VIPBuyActivity buy, int i) throws Exception {
        click(tile(buy, i));
        click(buy.findViewById(R.id.tv_pay));
        // The order exists once pay is pressed, but the wait lasts until it also carries
        // ClientRet, which is the point when the app has reported the payment outcome.
        await(() -> !Orders.all(server.state()).isEmpty()
                && Orders.all(server.state()).values().iterator().next().containsKey("ClientRet"));
        // Exactly one order must exist. This is why a test paying twice clears the orders in
        // between.
        assertEquals(1, Orders.all(server.state()).size());
        return Orders.all(server.state()).values().iterator().next();
    }

    private int near(int dis) throws Exception {
        // Integer.MIN_VALUE marks "no answer yet". Either callback overwrites it with the response
        // code, which ends the wait.
        int[] ret = {Integer.MIN_VALUE};
        GroupController.getInstance(app).updateNearDistance("20001", dis, new LoopRequestCallbackBridge<JSONObject>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse r, int code, JSONObject o, String c, String a) {
                ret[0] = code;
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse r, int code, String m, String c, String a) {
                ret[0] = code;
            }
        });
        await(() -> ret[0] != Integer.MIN_VALUE);
        return ret[0];
    }

    /** Opens the screen's terms and fetches their page, which shows the title. */
    private void terms(VIPBuyActivity buy, String title) throws Exception {
        click(buy.findViewById(R.id.tv_agreement));
        // The web view screen is built from the very next started intent, so the terms click must
        // be the latest thing that started an activity.
        page(Robolectric.buildActivity(BaseWebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get(), title);
    }

    /** The terms open their page; a VIP package needs the agreement, makes an order on the server, the payment answers unpaid: no VIP. */
    @Test
    public void vipPurchaseStaysUnpaid() throws Exception {
        guideSeen();
        login("10001", "123456");
        VIPBuyActivity buy = open(0, "10001", Orders.VIP);
        terms(buy, "VIP charges");
        click(tile(buy, 1));
        click(buy.findViewById(R.id.tv_pay));
        // Paying before the agreement box is ticked only shows the toast and makes no order.
        assertEquals(buy.getString(R.string.tip_price_see_agree), ShadowToast.getTextOfLatestToast());
        click(buy.findViewById(R.id.cb_agree));
        Map<String, Object> order = pay(buy, 1);
        assertEquals(Orders.VIP, order.get("Kind"));
        // Tile 1 of the VIP list is stored as Type 2.
        assertEquals(2, order.get("Type"));
        assertEquals("10001", order.get("UID"));
        assertEquals(0, order.get("ClientRet"));
        assertFalse(Orders.isPaid(order));
        assertEquals(buy.getString(R.string.tip_pay_unpaid),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, SettingsHelper.getInstance(app).getVipStatus());
        // With no VIP, the group distance call answers -1.
        assertEquals(-1, near(500));
    }

    /** Ad-free (no agreement row) and call-time packages: their own lists and orders, unpaid. */
    @Test
    public void adFreeAndCallPackages() throws Exception {
        guideSeen();
        login("10001", "123456");
        // TYPE 3 opens the ad-free list, which is paid without ticking an agreement.
        Map<String, Object> order = pay(open(3, "10001", Orders.AD_FREE), 0);
        assertEquals(Orders.AD_FREE, order.get("Kind"));
        assertFalse(Orders.isPaid(order));
        assertEquals(0, SettingsHelper.getInstance(app).getAdFreeStatus());

        // Clearing the orders keeps pay()'s single-order check valid for the second purchase.
        Orders.all(server.state()).clear();
        // Making 30001 a member of group 20001 lets the call-time purchase target that account.
        server.state().group("20001").addMember("30001");
        VIPBuyActivity call = open(1, "30001", Orders.CALL);
        terms(call, "Call recharge agreement");
        click(call.findViewById(R.id.cb_agree));
        order = pay(call, 1);
        assertEquals(Orders.CALL, order.get("Kind"));
        assertEquals("30001", order.get("Target"));
        // Because the order is unpaid, the target account gets no CallMinutes property.
        assertNull(server.state().account("30001").props.get("CallMinutes"));
    }

    /** A payment app that claims "paid" buys nothing: the server's Status resets the stored VIP; expired VIP counts as none. */
    @Test
    public void vipCheckHolds() throws Exception {
        guideSeen();
        login("10001", "123456");
        SettingsHelper settings = SettingsHelper.getInstance(app);
        settings.setVipStatus(1);
        // With PayUtil set to 1, the payment step reports ClientRet 1, as asserted below. The
        // locally stored VIP status of 1 must still fall back to 0 after the server's answer.
        PayUtil.setStandInResult(1);
        VIPBuyActivity buy = open(0, "10001", Orders.VIP);
        click(buy.findViewById(R.id.cb_agree));
        Map<String, Object> order = pay(buy, 0);
        assertEquals(1, order.get("ClientRet"));
        await(() -> settings.getVipStatus() == 0);
        assertFalse(Orders.isPaid(order));
        assertEquals(-1, near(500));

        // The server account is marked VIP, but VipExpire lies one second in the past. The
        // distance call must still answer -1, and a user info refresh must clear the locally set
        // VIP status.
        server.state().account("10001").vip = 1;
        server.state().account("10001").props.put("VipExpire", System.currentTimeMillis() - 1000);
        assertEquals(-1, near(500));
        settings.setVipStatus(1);
        UserController.getInstance(app).refreshUserInfo();
        await(() -> settings.getVipStatus() == 0);
    }
}
