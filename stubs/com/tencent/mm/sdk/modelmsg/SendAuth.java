/*
 * Stand-in for the WeChat open SDK: the sign-in (authorization) exchange.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    /**
     * Answer to a sign-in request: the authorization code, the state string the request carried
     * and the url.
     */
    public static class Resp extends BaseResp {
        public String code;
        public String state;
        public String url;

        @Override
        public int getType() {
            return 1;
        }
    }
}
