/*
 * Shows the check-in result: a seven-cell grid, a label with the streak length, and an optional
 * bonus line. Both numbers arrive as the intent extras "day" and "add" and are read once in
 * onCreate. The inner adapter reads the day field for every cell, so day is set before the adapter
 * is attached.
 */
package com.alreza.locate.ui.sign;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.umeng.analytics.MobclickAgent;
import com.alreza.locate.R;
import com.alreza.locate.ui.base.BaseMeActivity;
import com.alreza.locate.ui.watch.view.CustomGridView;

public class SignActivity extends BaseMeActivity {

    @Bind(R.id.tv_day)
    TextView tv_day;

    @Bind(R.id.tv_add)
    TextView tv_add;

    @Bind(R.id.gv_view)
    CustomGridView gv_view;

    private SignActivityAdapter adapter;
    private int day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout goes into the base class's containerLayout before ButterKnife.bind, because
        // binding looks the views up there and fails on a missing required view.
        LayoutInflater.from(this).inflate(R.layout.activity_sign, containerLayout);
        ButterKnife.bind(this);
        day = getIntent().getIntExtra("day", 0);
        gv_view.setAdapter(adapter = new SignActivityAdapter());
        tv_day.setText(getString(R.string.tip_sign_day, day + ""));
        int add = getIntent().getIntExtra("add", 0);
        // A missing or zero "add" extra leaves tv_add with whatever visibility the layout gives
        // it; only a positive bonus sets its text and shows it.
        if (add > 0) {
            tv_add.setText(getString(R.string.tip_sign_add, add + ""));
            tv_add.setVisibility(View.VISIBLE);
        }
        titleView.setText(R.string.ctrl_check_in);
    }

    @Override
    public void onFunctionClick() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ACTION_FOUND_INTEGRAL_CENTER_SIGN");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ACTION_FOUND_INTEGRAL_CENTER_SIGN");
    }

    @Override
    protected void onDestroy() {
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    /**
     * Reports exactly seven cells; positions 0 to 6 are shown as days 1 to 7.
     */
    private final class SignActivityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 7;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SignActivityViewHolder holder;
            // Recycled cells reuse the holder stored in their tag, so findViewById runs only once
            // for each newly inflated cell.
            if (convertView == null) {
                convertView = LayoutInflater.from(SignActivity.this).inflate(R.layout.item_sign_gold, parent,
                        false);
                holder = new SignActivityViewHolder();
                holder.goldIcon = convertView.findViewById(R.id.iv_gold);
                holder.dayText = convertView.findViewById(R.id.tv_day);
                holder.goldText = convertView.findViewById(R.id.tv_gold);
                convertView.setTag(holder);
            } else {
                holder = (SignActivityViewHolder) convertView.getTag();
            }
            holder.dayText.setText(getString(R.string.tip_sign_day_, (position + 1) + ""));
            holder.goldText.setText(getString(R.string.tip_sign_gold, (position + 1) + ""));
            // A cell is filled once the streak reaches its day. With day = 3, positions 0, 1 and 2
            // (days 1 to 3) get icon_gold, and positions 3 to 6 get icon_gold_no.
            holder.goldIcon.setBackgroundDrawable(day >= position + 1 ? getResources().getDrawable(R.drawable.icon_gold) : getResources().getDrawable(R.drawable.icon_gold_no));
            return convertView;
        }
    }

    private static final class SignActivityViewHolder {
        ImageView goldIcon;
        TextView dayText;
        TextView goldText;
    }

}
