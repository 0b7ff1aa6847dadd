/*
 * Builds the emoji panel from emoji groups. initGroups cuts each group's list into slices, wraps
 * each slice in a GridView page, and gives the pages to the ViewPager through a PagerAdapter that
 * adds and removes those same prebuilt views. A tap on a cell goes to the listener held by
 * IMEmojiIconMenuBase, as either the chosen IMEmojiIcon or a delete request. The constructors
 * create the pager, so it exists before initGroups sets its adapter.
 */
package com.alreza.locate.ui.im.emoji;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji panel of the chat input: pages of 7 x 3 cells that are swiped sideways. Each page
 * ends with a delete key; the other cells are emoji of the groups given to initGroups.
 */
public class IMEmojiIconMenu extends IMEmojiIconMenuBase {
    private static final int COLUMNS = 7;
    private static final int ROWS = 3;
    private static final int CELL_HEIGHT_DP = 48;

    private ViewPager pager;
    private List<View> pages = new ArrayList<>();

    public IMEmojiIconMenu(Context context) {
        super(context);
        initViews(context);
    }

    public IMEmojiIconMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(VERTICAL);
        pager = new ViewPager(context);
        // A pager does not size itself to its pages, so it gets the height of three rows.
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, dp(ROWS * CELL_HEIGHT_DP)));
    }

    /**
     * Splits every group into pages of 20 emoji plus the delete key, in group order.
     */
    public void initGroups(List<EmojiIconGroupEntity> groups) {
        // Clearing first makes a second call replace the pages rather than append to them; the
        // pager also gets a fresh adapter below.
        pages.clear();
        // 7 x 3 = 21 cells, less one for the delete key, leaves 20 emoji per page.
        int perPage = COLUMNS * ROWS - 1;
        for (EmojiIconGroupEntity group : groups) {
            List<IMEmojiIcon> icons = group.getEmojiconList();
            // A group of 45 emoji gives slices 0-19, 20-39 and 40-44: three pages, the last with 5
            // emoji and the delete key. An empty group adds no page, and pages of one group never
            // mix with the next.
            for (int start = 0; start < icons.size(); start += perPage) {
                pages.add(createPage(icons.subList(start, Math.min(start + perPage, icons.size()))));
            }
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself, so a page is its own key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = pages.get(position);
                // Pages are built once and kept in pages; destroyItem only detaches one, so
                // swiping back adds the same view again.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    private GridView createPage(final List<IMEmojiIcon> icons) {
        GridView grid = new GridView(getContext());
        grid.setNumColumns(COLUMNS);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setGravity(Gravity.CENTER);
        grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // One cell more than the emoji, for the delete key at index icons.size(); with 20
                // emoji it is the 21st, the last cell of the grid.
                return icons.size() + 1;
            }

            @Override
            public Object getItem(int position) {
                // The delete cell has no emoji, so it yields null.
                return position < icons.size() ? icons.get(position) : null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, dp(CELL_HEIGHT_DP));
                // The last cell is the delete key; the others show their emoji as text.
                if (position == icons.size()) {
                    ImageView deleteView = new ImageView(getContext());
                    deleteView.setImageResource(android.R.drawable.ic_input_delete);
                    deleteView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    deleteView.setLayoutParams(params);
                    return deleteView;
                }
                // A recycled view is reused only if it is a TextView, since the grid may hand back
                // the delete cell's ImageView.
                TextView emojiView = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
                emojiView.setGravity(Gravity.CENTER);
                emojiView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                emojiView.setLayoutParams(params);
                emojiView.setText(icons.get(position).getEmoji());
                return emojiView;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps do nothing until setEmojiconMenuListener has given a listener.
                if (listener == null) {
                    return;
                }
                // Same index test as in getView, so the cell drawn as the delete key is the one
                // that deletes.
                if (position == icons.size()) {
                    listener.onDeleteImageClicked();
                } else {
                    listener.onExpressionClicked(icons.get(position));
                }
            }
        });
        return grid;
    }

    private int dp(int value) {
        // Converts dp to pixels by the screen density; 48 dp at density 2.0 gives 96 px, and the
        // cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
