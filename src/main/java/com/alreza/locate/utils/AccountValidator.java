package com.alreza.locate.utils;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Checks of what a user types as an account: a phone number or a mail address.
 */
public class AccountValidator {
    /** Digits only, 6 to 15 of them (the longest international number), an optional leading "+". */
    private static final Pattern PHONE = Pattern.compile("\\+?\\d{6,15}");

    public static boolean isPhoneNumber(String text) {
        return !TextUtils.isEmpty(text) && PHONE.matcher(text).matches();
    }

    public static boolean isEmail(String text) {
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}
