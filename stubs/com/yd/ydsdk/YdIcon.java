/*
 * Stand-in for the YD ads SDK: an icon ad. There is no ad server here, so every request
 * answers at once, on the calling thread, with onAdFailed (no ad).
 */
package com.yd.ydsdk;

import android.content.Context;

import com.yd.base.interfaces.AdViewIconListener;
import com.yd.config.exception.YdError;

public class YdIcon {
    private AdViewIconListener mListener;

    private YdIcon(Builder builder) {
        mListener = builder.mListener;
    }

    public void requestIcon() {
        if (mListener != null) {
            mListener.onAdFailed(new YdError("no ad"));
        }
    }

    /**
     * After this the listener hears nothing more.
     */
    public void destroy() {
        mListener = null;
    }

    public static class Builder {
        private AdViewIconListener mListener;

        public Builder(Context context) {
        }

        public Builder setKey(String key) {
            return this;
        }

        public Builder setWidth(int width) {
            return this;
        }

        public Builder setHeight(int height) {
            return this;
        }

        public Builder setIconListener(AdViewIconListener listener) {
            mListener = listener;
            return this;
        }

        public YdIcon build() {
            return new YdIcon(this);
        }
    }
}
