/*
 * Stand-in for the Android-PullToRefresh library: a vertical container holding a header, the
 * refreshable view (made by the subclass) and a footer. Dragging the content down while it is
 * scrolled to its start, or up while at its end, shows the header or footer; releasing after
 * half a drag of REFRESH_DISTANCE_DP keeps it showing a spinner and calls the refresh listener
 * until onRefreshComplete(). The Mode decides which ends may be pulled.
 */
package com.handmark.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /**
     * Pull distance (finger travel / FRICTION) that starts a refresh, and the header and footer
     * height while refreshing.
     */
    static final int REFRESH_DISTANCE_DP = 48;
    static final float FRICTION = 2.0f;

    /**
     * This stub's Mode has four values; the library's Mode also has MANUAL_REFRESH_ONLY.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /**
     * Called for a refresh from either end.
     */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Called with the end that was pulled: down at the start, up at the end.
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final FrameLayout mRefreshableViewWrapper;
    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;
    private final int mTouchSlop;
    private final int mRefreshDistance;

    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;

    private boolean mRefreshing;
    private boolean mIsBeingDragged;
    /**
     * While dragging or refreshing: true for the start (header), false for the end (footer).
     */
    private boolean mPullingFromStart;
    private float mInitialY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshDistance = (int) (REFRESH_DISTANCE_DP * context.getResources().getDisplayMetrics().density + 0.5f);

        mHeaderLayout = new LoadingLayout(context);
        mFooterLayout = new LoadingLayout(context);
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        addView(mHeaderLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableViewWrapper, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooterLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mHeaderLayout.setVisibility(GONE);
        mFooterLayout.setVisibility(GONE);
    }

    /**
     * The view that scrolls inside this container.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /**
     * The frame around the refreshable view, where subclasses may add an empty view.
     */
    protected FrameLayout getRefreshableViewWrapper() {
        return mRefreshableViewWrapper;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    /**
     * Here the proxy sets only the last-updated label, on both the header and the footer. The
     * library's ILoadingLayout also sets pull, release and refreshing labels, the loading drawable
     * and the typeface.
     */
    public ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                mHeaderLayout.setLastUpdatedLabel(label);
                mFooterLayout.setLastUpdatedLabel(label);
            }
        };
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Ends a refresh: the header or footer is hidden and pulls are possible again.
     */
    public void onRefreshComplete() {
        // The header and footer are hidden at once here, while the library scrolls them back with
        // an animation.
        mRefreshing = false;
        mIsBeingDragged = false;
        showLoading(mHeaderLayout, 0, false);
        showLoading(mFooterLayout, 0, false);
    }

    private boolean isReadyForPullStart() {
        return mMode.permitsPullFromStart() && !mRefreshableView.canScrollVertically(-1);
    }

    private boolean isReadyForPullEnd() {
        return mMode.permitsPullFromEnd() && !mRefreshableView.canScrollVertically(1);
    }

    /**
     * Starts a drag when the finger has moved past the touch slop toward an end that may be
     * pulled.
     */
    private boolean checkStartDrag(float y) {
        float dy = y - mInitialY;
        if (dy > mTouchSlop && isReadyForPullStart()) {
            mPullingFromStart = true;
            mIsBeingDragged = true;
        } else if (dy < -mTouchSlop && isReadyForPullEnd()) {
            mPullingFromStart = false;
            mIsBeingDragged = true;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    checkStartDrag(event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mIsBeingDragged = false;
                return isReadyForPullStart() || isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged || checkStartDrag(event.getY())) {
                    float distance = (event.getY() - mInitialY) / FRICTION;
                    int height = (int) Math.max(0, mPullingFromStart ? distance : -distance);
                    showLoading(mPullingFromStart ? mHeaderLayout : mFooterLayout, height, false);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    float distance = (event.getY() - mInitialY) / FRICTION;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP
                            && (mPullingFromStart ? distance : -distance) >= mRefreshDistance) {
                        startRefreshing();
                    } else {
                        onRefreshComplete();
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private void startRefreshing() {
        mRefreshing = true;
        showLoading(mPullingFromStart ? mHeaderLayout : mFooterLayout, mRefreshDistance, true);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (mPullingFromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    /**
     * The stub shows a header or footer by giving it a layout height, while the library scrolls
     * the whole container to reveal it.
     */
    private static void showLoading(LoadingLayout layout, int height, boolean refreshing) {
        layout.setRefreshing(refreshing);
        layout.setVisibility(height > 0 ? VISIBLE : GONE);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        if (params.height != height) {
            params.height = height;
            layout.setLayoutParams(params);
        }
    }

    /**
     * Header or footer: a spinner shown while refreshing and the last-updated label.
     */
    private static class LoadingLayout extends LinearLayout implements ILoadingLayout {
        private final ProgressBar mProgress;
        private final TextView mLastUpdated;

        LoadingLayout(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            mProgress = new ProgressBar(context);
            mProgress.setIndeterminate(true);
            mProgress.setVisibility(INVISIBLE);
            mLastUpdated = new TextView(context);
            mLastUpdated.setVisibility(GONE);
            addView(mProgress, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(mLastUpdated, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        void setRefreshing(boolean refreshing) {
            mProgress.setVisibility(refreshing ? VISIBLE : INVISIBLE);
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            mLastUpdated.setText(label);
            mLastUpdated.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
        }
    }
}
