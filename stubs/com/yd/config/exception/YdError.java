/*
 * Stand-in for the YD ads SDK: why an ad request failed.
 */
package com.yd.config.exception;

public class YdError extends Exception {

    public YdError(String message) {
        super(message);
    }
}
