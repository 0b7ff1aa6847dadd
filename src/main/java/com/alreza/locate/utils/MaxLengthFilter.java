package com.alreza.locate.utils;

import android.text.InputFilter;

/**
 * Keeps a text field at no more than max characters; input past the limit is cut off.
 */
public class MaxLengthFilter extends InputFilter.LengthFilter {

    public MaxLengthFilter(int max) {
        super(max);
    }
}
