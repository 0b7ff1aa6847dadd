package com.alreza.locate.network;

import static org.junit.Assert.assertEquals;

import com.alreza.locate.ServerTestBase;
import com.alreza.locate.controller.pos.PosController;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.vo.PosOneDayInfo;
import com.koushikdutta.async.http.AsyncHttpResponse;

import org.junit.Test;

import java.util.concurrent.Callable;

/**
 * The network layer's refusal path: the server's err text reaches the caller's failure callback.
 * (A write read back is an uploaded position seen by another member; the upload rules are
 * PositionJobsTest's.)
 */
public class NetworkTest extends ServerTestBase {

    @Test
    public void refusalBringsItsTextToTheFailureCallback() throws Exception {
        login("10003", "123456");
        final Object[] got = new Object[2];
        PosController.getInstance(app).fetchOneDayInfo("10001", "2024-05-01", new LoopRequestCallbackBridge<PosOneDayInfo>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int code, PosOneDayInfo result, String ctrl, String act) {
                got[0] = "completed";
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int code, String err, String ctrl, String act) {
                got[0] = code;
                got[1] = err;
            }
        });
        await(new Callable<Boolean>() {
            public Boolean call() {
                return got[0] != null;
            }
        });
        assertEquals(-1, got[0]);
        assertEquals("This member does not share the footprints with you", got[1]);
    }
}
