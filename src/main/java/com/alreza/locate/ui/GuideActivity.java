/*
 * Shows the first-run guide as a swipeable pager of GuideFragment pages with a dot indicator. A
 * login label appears only on the last page and moves on to LoginActivity. initViews fills the
 * static guide arrays, sets the adapter, attaches the indicator, and records the guide as seen in
 * AppPrefs as soon as the screen is built. The adapter's page count, its fragment tags and the
 * last-page check all follow the length of guideTags.
 */
package com.alreza.locate.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.viewpagerindicator.CirclePageIndicator;
import com.alreza.locate.App;
import com.alreza.locate.R;
import com.alreza.locate.ui.base.BaseActivity;
import com.alreza.locate.utils.Logger;
import com.alreza.locate.utils.AppPrefs;

public class GuideActivity extends BaseActivity {

    @Bind(R.id.viewpager)
    ViewPager viewPager;
    @Bind(R.id.indicator)
    CirclePageIndicator indicator;
    @Bind(R.id.tv_login)
    TextView tv_login;

    /**
     * Static, and filled with four drawables on each initViews call.
     */
    public static int[] guideImages;

    private static String[] guideTags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("GuideActivity", "on create");
        setContentView(R.layout.activity_guide);
        ButterKnife.bind(this);

        initViews();
    }

    @Override
    protected void onDestroy() {
        Logger.log("GuideActivity", "on destroy");
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes every activity through App, and the default key handling still runs
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ((App) getApplication()).finishAllActivities();
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void initViews() {
        //指引图片
        guideImages = new int[]{
                R.drawable.ic_guide1,
                R.drawable.ic_guide2,
                R.drawable.ic_guide3,
                R.drawable.ic_guide4
        };
        if ("CP".equals("ITOD")) {
            guideTags = new String[]{
                    "guide1",
                    "guide2",
                    "guide3",
            };
        } else {
            // This is the tag list the adapter and the page listener use: four tags give four
            // pages, and the last index is 3.
            guideTags = new String[]{
                    "guide1",
                    "guide2",
                    "guide3",
                    "guide4"
            };
        }
        //页面圆点指示设置
        indicator.setFillColor(getResources().getColor(R.color.guide_indicator));
        indicator.setPageColor(getResources().getColor(R.color.guide_indicator_in));
        indicator.setStrokeColor(Color.TRANSPARENT);
        // The radius comes from a dimension resource already converted to pixels.
        indicator.setRadius(getResources().getDimensionPixelOffset(R.dimen.guide_indicator_radius));
        viewPager.setAdapter(new GuidePagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With four tags, the login label shows only at position 3; INVISIBLE on other
                // pages keeps its space in the layout.
                if (position == guideTags.length - 1) {
                    tv_login.setVisibility(View.VISIBLE);
                } else {
                    tv_login.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Attached after setAdapter, because the indicator reads its page count from the pager's
        // adapter.
        indicator.setViewPager(viewPager);
        //保存引导页状态
        AppPrefs.getInstance(this).setGuideState(1);
    }

    @Override
    protected boolean isSupportSwipeFinish() {
        return false;
    }

    @Override
    protected boolean isOverridePendingTransitionFinish() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @OnClick(R.id.tv_login)
    void login() {
        // Finishing here keeps the guide out of the back stack behind the login screen.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private class GuidePagerAdapter extends FragmentPagerAdapter {

        public GuidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The modulo keeps the index inside guideTags. Positions stay below getCount, so
            // position n maps to tag n.
            return createFragment(guideTags[position % guideTags.length]);
        }

        @Override
        public int getCount() {
            return guideTags.length;
        }

        private Fragment createFragment(String tag) {
            // Each known tag maps to a GuideFragment built with that tag; an unknown tag throws
            // IllegalArgumentException.
            switch (tag) {
                case "guide1":
                    return GuideFragment.newInstance("guide1");
                case "guide2":
                    return GuideFragment.newInstance("guide2");
                case "guide3":
                    return GuideFragment.newInstance("guide3");
                case "guide4":
                    return GuideFragment.newInstance("guide4");
                case "guide5":
                    return GuideFragment.newInstance("guide5");
            }
            throw new IllegalArgumentException("tag param error!");
        }
    }
}
