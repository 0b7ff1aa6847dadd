/*
 * Stand-in for the Mob SMSSDK: phone-number verification by SMS code. No SMS gateway is
 * reachable here, so "sending" a code means generating a random 4-digit code and keeping it for
 * that number; only submitting that same code verifies the number (once), anything else gives
 * RESULT_ERROR. Results go to every registered EventHandler on the calling thread. Tests read a
 * kept code with getCodeForTesting.
 */
package cn.smssdk;

import android.content.Context;
import android.text.TextUtils;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
    public static final int RESULT_COMPLETE = 1;
    public static final int RESULT_ERROR = 2;

    public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final List<EventHandler> sHandlers = new CopyOnWriteArrayList<>();
    /**
     * Codes sent and not yet submitted, keyed by "country phone".
     */
    private static final Map<String, String> sCodes = new HashMap<>();
    private static final SecureRandom sRandom = new SecureRandom();

    private SMSSDK() {
    }

    public static void initSDK(Context context, String appKey, String appSecret) {
    }

    public static void registerEventHandler(EventHandler handler) {
        if (handler != null && !sHandlers.contains(handler)) {
            sHandlers.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        sHandlers.remove(handler);
    }

    /**
     * "Sends" a new code to the number, replacing any earlier one.
     */
    public static void getVerificationCode(String country, String phone) {
        if (TextUtils.isEmpty(phone)) {
            notifyHandlers(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new IllegalArgumentException("phone number is empty"));
            return;
        }
        String code = String.format(Locale.US, "%04d", sRandom.nextInt(10000));
        synchronized (sCodes) {
            sCodes.put(key(country, phone), code);
        }
        notifyHandlers(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
    }

    /**
     * Checks the code against the one sent to the number; a matching code is used up.
     */
    public static void submitVerificationCode(String country, String phone, String code) {
        boolean verified;
        synchronized (sCodes) {
            String sent = sCodes.get(key(country, phone));
            verified = sent != null && sent.equals(code);
            if (verified) {
                sCodes.remove(key(country, phone));
            }
        }
        if (verified) {
            notifyHandlers(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, phone);
        } else {
            notifyHandlers(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new IllegalArgumentException("wrong verification code"));
        }
    }

    /**
     * For tests only: the code last "sent" to the number and not yet submitted, or null.
     */
    public static String getCodeForTesting(String country, String phone) {
        synchronized (sCodes) {
            return sCodes.get(key(country, phone));
        }
    }

    private static String key(String country, String phone) {
        return country + " " + phone;
    }

    private static void notifyHandlers(int event, int result, Object data) {
        for (EventHandler handler : sHandlers) {
            handler.afterEvent(event, result, data);
        }
    }
}
