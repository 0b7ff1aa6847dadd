/*
 * setViewPager registers one page-change listener and builds one TextView tab per adapter page.
 * From then on three fields drive the strip. currentPosition and currentOffset, fed by
 * onPageScrolled, place the indicator and the scroll. selectedPosition, fed by onPageSelected,
 * decides which tab updateTabStyles colours and scales. onDraw paints the indicator, underline and
 * dividers from the tabs' bounds. Tabs are built only by setViewPager and setShouldExpand, so the
 * pager needs its adapter before setViewPager is called.
 */
package com.alreza.locate.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for a ViewPager, titled by the adapter's getPageTitle. An indicator bar under the
 * current tab follows the pager while it scrolls; a thin underline runs under the whole row and
 * dividers stand between the tabs. Tapping a tab shows its page. Sizes are given in dp (text in
 * sp); colours as ARGB ints.
 */
public class PagerTabStrip extends HorizontalScrollView {
    /**
     * The scroll view's only child. Tab i sits at child index i, matching page i.
     */
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    /**
     * currentPosition is the left page of the two visible during a swipe; currentOffset is the
     * fraction, from 0 to under 1, moved toward the next page.
     */
    private int currentPosition;
    private float currentOffset;
    /**
     * selectedPosition is the page the pager last selected, which may differ from currentPosition
     * mid-swipe.
     */
    private int selectedPosition;
    private boolean shouldExpand;
    private int underlineHeight;
    private int underlineColor = 0x1A000000;
    private int indicatorHeight;
    private int indicatorColor = 0xFF666666;
    private int dividerColor = 0x1A000000;
    private int dividerPaddingTopBottom;
    private int textSize = 14;
    private int textColor = 0xFF666666;
    private int selectedTextColor = 0xFF666666;
    /**
     * Percent added to the selected tab's scale; the default 0 means no zoom.
     */
    private int zoomMax;

    public PagerTabStrip(Context context) {
        this(context, null);
    }

    public PagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the container to the strip's width when the tabs are narrower, which the equal
        // weights used by shouldExpand need.
        setFillViewport(true);
        // ViewGroups skip onDraw by default; without this the indicator, underline and dividers
        // would never be drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        underlineHeight = dp(2);
        indicatorHeight = dp(3);
        dividerPaddingTopBottom = dp(12);
    }

    private int dp(int value) {
        // applyDimension returns a float and the cast truncates: 3 dp at density 1.5 is 4.5,
        // giving 4 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentOffset = positionOffset;
                View tab = tabsContainer.getChildAt(position);
                if (tab != null) {
                    // Scrolls by the swiped fraction of the current tab's width, so the strip
                    // follows the finger: offset 0.5 on a 200 px tab shifts it by 100 px.
                    scrollToTab(position, (int) (positionOffset * tab.getWidth()));
                }
                // Redraws so onDraw moves the indicator to the new position and offset.
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
                updateTabStyles();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Once the swipe settles, this recentres the current tab with no leftover
                    // offset.
                    scrollToTab(pager.getCurrentItem(), 0);
                }
            }
        });
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager's adapter. */
    private void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // With no adapter there are no tabs, and onDraw returns early.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // A final copy so each click listener captures its own page index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(dp(12), 0, dp(12), 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 makes all tabs share the container's width equally.
            tabsContainer.addView(tab, shouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Both start at the pager's page, so the indicator and the styling agree before any scroll
        // event.
        currentPosition = selectedPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            boolean selected = i == selectedPosition;
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            tab.setTextColor(selected ? selectedTextColor : textColor);
            // zoomMax 20 gives scale 1.2. Scaling changes only how the tab is drawn, not its
            // layout width.
            float scale = selected ? 1 + zoomMax / 100f : 1;
            tab.setScaleX(scale);
            tab.setScaleY(scale);
        }
        invalidate();
    }

    private void scrollToTab(int position, int offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab: left 300, width 100 in a 400 px strip gives 300 - 150 = 150.
            // smoothScrollTo keeps the target within the scrollable range, so the first tabs stay
            // at the edge.
            smoothScrollTo(tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        // No tabs means no current tab to measure, so nothing is drawn.
        if (count == 0) {
            return;
        }
        int height = getHeight();
        View current = tabsContainer.getChildAt(currentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Interpolates toward the next tab: current 0 to 100, next 100 to 250, offset 0.4 gives
        // left 40 and right 160.
        if (currentOffset > 0 && next != null) {
            left += currentOffset * (next.getLeft() - left);
            right += currentOffset * (next.getRight() - right);
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
        paint.setColor(underlineColor);
        // The underline spans the whole container, not just the visible part, because drawing uses
        // the same content coordinates as the tabs' getLeft and getRight.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
        paint.setColor(dividerColor);
        paint.setStrokeWidth(1);
        // count - 1 dividers, one at each tab's right edge except the last, inset from the top and
        // bottom by dividerPaddingTopBottom.
        for (int i = 0; i < count - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPaddingTopBottom, tab.getRight(), height - dividerPaddingTopBottom, paint);
        }
    }

    /** Tabs share the strip's width equally instead of taking their text's width. */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        // Rebuilds the tabs so the new layout params take effect; before setViewPager it only
        // stores the flag.
        if (pager != null) {
            notifyDataSetChanged();
        }
    }

    /**
     * Heights and paddings are given in dp and stored in pixels, so onDraw uses them directly.
     */
    public void setUnderlineHeight(int heightDp) {
        underlineHeight = dp(heightDp);
        invalidate();
    }

    public void setUnderlineColor(int color) {
        underlineColor = color;
        invalidate();
    }

    public void setIndicatorHeight(int heightDp) {
        indicatorHeight = dp(heightDp);
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    public void setDividerPaddingTopBottom(int paddingDp) {
        dividerPaddingTopBottom = dp(paddingDp);
        invalidate();
    }

    /**
     * Stored in sp and applied to every tab by updateTabStyles.
     */
    public void setTextSize(int textSizeSp) {
        textSize = textSizeSp;
        updateTabStyles();
    }

    public void setTextColor(int color) {
        textColor = color;
        updateTabStyles();
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        updateTabStyles();
    }

    /** How much larger, in percent, the selected tab's title is drawn; 0 for the same size. */
    public void setZoomMax(int percent) {
        zoomMax = percent;
        updateTabStyles();
    }
}
