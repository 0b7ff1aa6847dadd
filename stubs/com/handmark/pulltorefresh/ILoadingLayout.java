/*
 * Stand-in for the Android-PullToRefresh library: the text shown in the pull header and footer.
 */
package com.handmark.pulltorefresh;

public interface ILoadingLayout {
    /**
     * Second line of the header and footer, e.g. when the list was last refreshed.
     */
    void setLastUpdatedLabel(CharSequence label);
}
