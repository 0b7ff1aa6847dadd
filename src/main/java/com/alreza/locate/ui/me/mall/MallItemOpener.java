package com.alreza.locate.ui.me.mall;

import android.content.Context;
import android.text.TextUtils;

import com.alreza.locate.model.mall.MallBaseModel;
import com.alreza.locate.ui.base.BaseWebViewActivity;

/**
 * Opens what a tapped mall item links to: its Url in the in-app browser, under its title. An item
 * without a link opens nothing.
 */
public class MallItemOpener {

    public static void open(Context context, MallBaseModel model) {
        if (model == null || TextUtils.isEmpty(model.getUrl())) {
            return;
        }
        BaseWebViewActivity.start(context, model.getTitle(), model.getUrl());
    }
}
