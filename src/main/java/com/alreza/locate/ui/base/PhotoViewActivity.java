/*
 * A full-screen image gallery that pages through a list of image URLs, starting at the one the
 * caller chose. start copies the list and the chosen URL into the Intent. initViews reads them
 * back, finds the starting index and hands the list to PhotoViewPagerAdapter inside the
 * HackyViewPager. A page-change listener keeps the current index and the position counter in step
 * as the user swipes, and the back icon closes the screen.
 */
package com.alreza.locate.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alreza.locate.R;
import com.alreza.locate.ui.widget.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

public class PhotoViewActivity extends FragmentActivity implements View.OnClickListener {
    private HackyViewPager viewPager;
    private PhotoViewPagerAdapter adapter;
    private List<String> imageUrls;
    private int currentIndex = 0;
    ImageView backButton;
    private TextView numberText;
    String imageUrl;

    /**
     * paths is copied into an ArrayList so it can travel as an Intent extra that initViews reads
     * with getStringArrayListExtra. imagePath should be one of paths for the gallery to open on
     * it.
     */
    public static void start(String imagePath, List<String> paths, Context context) {
        ArrayList<String> imagePaths = new ArrayList<String>();
        imagePaths.addAll(paths);
        Intent intent = new Intent(context,PhotoViewActivity.class);
        intent.putExtra("list_img", imagePaths);
        intent.putExtra("img_url",imagePath);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoview_page);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        viewPager = (HackyViewPager) findViewById(R.id.viewpage);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        numberText = (TextView) findViewById(R.id.tv_num);
        // Both extras are needed, and finish() is called when either is absent.
        if(getIntent().hasExtra("list_img") && getIntent().hasExtra("img_url")){
            imageUrls = getIntent().getStringArrayListExtra("list_img");
            imageUrl = getIntent().getStringExtra("img_url");
        }else {
            finish();
        }

        // A linear search for the first entry equal to imageUrl; with no match, currentIndex stays
        // 0. For example, the list [a, b, c] with imageUrl b gives index 1 and the counter text
        // 2/3.
        for(int i =0; i<imageUrls.size(); i++){
            if(imageUrl.equals(imageUrls.get(i))) {
                currentIndex = i;
                break;
            }
        }

        numberText.setText((currentIndex + 1) + "/" + imageUrls.size());
        adapter = new PhotoViewPagerAdapter(this, PhotoViewActivity.this,imageUrls);
        viewPager.setAdapter(adapter);
        // Keeps one page on each side of the current one built.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setCurrentItem(currentIndex);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The pager reports zero-based positions, and the counter adds 1 so the first
                // image reads 1/n.
                currentIndex = position;
                numberText.setText((currentIndex + 1) + "/" + imageUrls.size());
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
