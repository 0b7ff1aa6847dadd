/*
 * Stand-in for the YD ads SDK: told how an icon ad request ended.
 */
package com.yd.base.interfaces;

import android.view.View;

import com.yd.config.exception.YdError;

public interface AdViewIconListener {
    void onAdDisplay(View view);

    void onAdClick();

    void onAdFailed(YdError error);
}
