package com.alreza.locate;

/**
 * Run-time switches and settings of the whole app: feature flags, app state, map switches,
 * product type, the backend base URL and the web pages built on it.
 */
public class AppRecord {

    /**
     * The ONE backend setting: every call goes to apiBaseUrl + module + "/" + action. It points at
     * the local replacement server (stubs/localserver, LocalServer.DEFAULT_PORT); tests set it to
     * LocalServer.baseUrl().
     */
    public static String apiBaseUrl = "http://127.0.0.1:18760/api/";

    /**
     * Feature bits: 0x01 account binding, 0x02 WeChat/rating/protocol entries, 0x04 QR sharing,
     * add friend and launch counting, 0x08 ad countdown, 0x10 VIP badge and near alert, 0x20 hide
     * the company line.
     */
    public static int flags = 0x1F;
    /**
     * 4 while the map screen is shown, 0 when hidden (UserController.setAppState).
     */
    public static int state = 0;
    /**
     * Map switches: traffic layer (sv_map_r) and satellite view (sv_map_w).
     */
    public static boolean trafficEnabled = false;
    public static boolean satelliteEnabled = false;
    /**
     * Product type, sent as parameter P.
     */
    public static int productType = 1;

    /**
     * Web pages, relative to the backend's web root (see appendCommonParams).
     */
    public static String protocolUrl = "protocol.html";
    public static String faqUrl = "faq.html";
    public static String whitelistUrl = "whitelist.html";
    public static final String URL_VIP_CHARGES = "vip_charges.html";
    public static final String URL_CALL_RECHARGE_AGREEMENT = "call_recharge_agreement.html";

    /**
     * Rows of the alarm repeat chooser: once, every day, Monday to Friday (0111110), weekends
     * (1000001).
     */
    public static final int[] ctrlOptions = {R.string.ctrl_repeat_once, R.string.ctrl_repeat_everyday,
            R.string.ctrl_repeat_workday, R.string.ctrl_repeat_weekend};

    public enum MEDIA_TYPE {
        MEDIA_QZONE, MEDIA_QQ, MEDIA_WEIXIN, MEDIA_WEIXINSHAR, MEDIA_SEND
    }

    /**
     * The full address of a web page: a page name is resolved under apiBaseUrl + "web/"; the
     * common parameter P (product type) is appended.
     */
    public static String appendCommonParams(String url) {
        if (!url.contains("://")) {
            url = apiBaseUrl + "web/" + url;
        }
        return url + (url.contains("?") ? "&" : "?") + "P=" + productType;
    }
}
