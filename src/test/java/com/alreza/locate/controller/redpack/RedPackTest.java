/*
 * Drives RedPackController against the local test server through one gift's life. It reads the
 * offered amounts and sends a gift, then shows that the client's own payment report leaves the
 * gift unpaid and unrefundable. It then marks the gift paid on the server side, refunds it, and
 * pages the records. Each controller call answers through a callback; a Reply collects it, and
 * get() blocks until that callback has run, so every assertion reads a finished reply.
 */
package com.alreza.locate.controller.redpack;

import static org.junit.Assert.assertEquals;

import com.alreza.locate.ServerTestBase;
import com.alreza.locate.model.redpacket.RedPacketList;
import com.alreza.locate.model.redpacket.RedPacketModel;
import com.alreza.locate.network.callback.IApiCallback;
import com.koushikdutta.async.http.AsyncHttpResponse;

import org.json.JSONObject;
import org.junit.Test;


import localserver.RedPackModule;

public class RedPackTest extends ServerTestBase {

    /** Create a gift, report the payment, page the records, refund it once the server has it paid. */
    @Test
    public void giftIsPaidOnlyByTheServerThenRefunded() throws Exception {
        login("10001", "123456");
        RedPackController controller = RedPackController.getInstance(app);
        Reply<JSONObject> amounts = new Reply<JSONObject>();
        controller.fetchRedPackStatus(amounts);
        // Index 1 is the second entry of the server's "Data" array of amounts.
        assertEquals("5.20", amounts.get().result.getJSONArray("Data").getString(1));

        Reply<JSONObject> sent = new Reply<JSONObject>();
        controller.sendRedPack("10002", 5.2f, 101, "For you", sent);
        String bno = sent.get().result.getString("BNO");
        // the client's own word does not pay it, and an unpaid gift cannot be refunded
        Reply<RedPacketModel> reported = new Reply<RedPacketModel>();
        controller.submitRedPackResult(bno, 101, 1, "paid", reported);
        // Status stays 0 after the client reports a result of 1 with "paid", so the report alone
        // changes nothing.
        assertEquals(0, reported.get().result.getStatus());
        Reply<JSONObject> early = new Reply<JSONObject>();
        controller.queryRedPack(bno, early);
        // The refused query arrives through onFailure, so only code is set and result stays null.
        assertEquals(-1, early.get().code);

        // This server-side call is what moves the gift to paid; the same query now answers with
        // Status 2.
        RedPackModule.markPaid(server.state(), bno);
        Reply<JSONObject> refund = new Reply<JSONObject>();
        controller.queryRedPack(bno, refund);
        assertEquals(2, refund.get().result.getInt("Status"));

        // Each send is awaited, so all twenty are recorded before the list is paged.
        for (int i = 0; i < 20; i++) {
            controller.sendRedPack("10003", 1f, 98, "", new Reply<JSONObject>()).get();
        }
        Reply<RedPacketList> first = new Reply<RedPacketList>();
        controller.fetchRedPackList(0, first);
        // With 21 gifts sent, the first page holds 20 and the next holds 1. That one is the first
        // gift, so pages run from newest to oldest.
        assertEquals(20, first.get().result.getData().size());
        Reply<RedPacketList> second = new Reply<RedPacketList>();
        // The first page's last time is the cursor for the next page; 0 asks for the first page.
        controller.fetchRedPackList(first.result.getLastTime(), second);
        assertEquals(1, second.get().result.getData().size());
        RedPacketModel gift = second.result.getData().get(0);
        assertEquals(bno, gift.getBNO());
        assertEquals(2, gift.getStatus());
        assertEquals("10002", gift.getObj());
    }

    /** A controller reply: the code and the result, or the failure's code. */
    private static final class Reply<T> implements IApiCallback<T> {
        volatile boolean done;
        int code;
        T result;

        Reply<T> get() throws Exception {
            await(() -> done);
            return this;
        }

        @Override
        public void onConnect(AsyncHttpResponse resp, String ctrl, String act) {
        }

        @Override
        public void onProgress(AsyncHttpResponse resp, long downloaded, long total, String ctrl, String act) {
        }

        @Override
        public void onCompleted(Exception e, AsyncHttpResponse resp, int ret, T result, String ctrl, String act) {
            this.code = ret;
            this.result = result;
            done = true;
        }

        @Override
        public void onFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String ctrl, String act) {
            // A failure leaves result as it was (null on a fresh Reply) and keeps only the code.
            this.code = ret;
            done = true;
        }
    }
}
