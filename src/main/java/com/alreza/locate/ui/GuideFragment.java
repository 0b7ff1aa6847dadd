package com.alreza.locate.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alreza.locate.R;

/**
 * One first-run guide page: the image of GuideActivity.guideImages that its tag names ("guide1"
 * is the first image).
 */
public class GuideFragment extends Fragment {
    private static final String ARG_TAG = "tag";

    public static Fragment newInstance(String tag) {
        GuideFragment fragment = new GuideFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TAG, tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = (ImageView) inflater.inflate(R.layout.fragment_guide, container, false);
        int index = Integer.parseInt(getArguments().getString(ARG_TAG).substring("guide".length())) - 1;
        // A tag without an image (guide5 has none) leaves the page empty.
        if (GuideActivity.guideImages != null && index < GuideActivity.guideImages.length) {
            imageView.setImageResource(GuideActivity.guideImages[index]);
        }
        return imageView;
    }
}
