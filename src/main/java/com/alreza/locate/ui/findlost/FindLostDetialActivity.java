/*
 * Shows one lost-person record passed in through the "LostModel" intent extra. It fills the text
 * fields, builds a strip of tappable images from the record's comma-separated image list, can open
 * the dialer for the phone number, and offers a share popup. start() puts the model in the intent
 * and initData reads it back, finishing at once if it is missing. The function button opens the
 * popup, which is built once and reused. Picking a target dismisses it and calls shareTo, which
 * picks a title and image and sends the record to QQ, Qzone, WeChat or the system send chooser. QQ
 * results come back through shareUiListener as toasts.
 */
package com.alreza.locate.ui.findlost;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.request.target.SimpleTarget;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.alreza.locate.AppRecord;
import com.alreza.locate.R;
import com.alreza.locate.controller.image.ImageController;
import com.alreza.locate.model.lost.LostListModel;
import com.alreza.locate.ui.base.BaseMeActivity;
import com.alreza.locate.ui.base.PhotoViewActivity;
import com.alreza.locate.ui.checkin.LostImageView;
import com.alreza.locate.utils.ShareUtils;
import com.alreza.locate.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class FindLostDetialActivity extends BaseMeActivity {
    /**
     * These views are bound in onCreate before initData fills them, and nulled again by
     * ButterKnife.unbind in onDestroy.
     */
    @Bind(R.id.tv_name) TextView tv_name;
    @Bind(R.id.tv_sex) TextView tv_sex;
    @Bind(R.id.tv_time) TextView tv_time;
    @Bind(R.id.tv_phone) TextView tv_phone;
    @Bind(R.id.tv_address) TextView tv_address;
    @Bind(R.id.ll_pic) LinearLayout ll_pic;
    @Bind(R.id.tv_desc) TextView tv_desc;
    /**
     * Set only by initData; onCall and shareTo read it without a null check, which holds because
     * the activity finishes when the extra is missing.
     */
    private LostListModel.LostModel lostModel;
    /**
     * Non-empty image URLs in display order, handed whole to PhotoViewActivity so the viewer can
     * page through all images of the record.
     */
    private List<String> imageUrls = new ArrayList<>();

    /**
     * The model travels as a Serializable extra under the key "LostModel", the same key initData
     * reads with getSerializableExtra.
     */
    public static final void start(Activity context, LostListModel.LostModel lostModel) {
        context.startActivity(new Intent(context, FindLostDetialActivity.class)
                .putExtra("LostModel", lostModel));
    }


    /**
     * The tapped view's tag is cast to String as the URL to open first; a view whose tag is not a
     * String would throw here.
     */
    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String img=  (String) v.getTag();
            PhotoViewActivity.start(img,imageUrls,FindLostDetialActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into the base activity's containerLayout with attachToRoot true,
        // and binding must happen before initData because initData writes straight into the bound
        // views.
        ButterKnife.bind(this,getLayoutInflater().inflate(R.layout.activity_find_lost_detial,containerLayout,true));
        initData();
    }

    private void initData() {
        lostModel= (LostListModel.LostModel) getIntent().getSerializableExtra("LostModel");
        // finish() only schedules the close, so the else branch is what keeps the views from being
        // filled from a null model.
        if(lostModel==null)finish();
        else{
            // functionView and titleView come from BaseMeActivity; showing the function button is
            // what makes onFunctionClick reachable.
            functionView.setText("转发");
            functionView.setVisibility(View.VISIBLE);
            titleView.setText("详细内容");
            tv_name.setText(lostModel.getName());
            // A sex value of 1 shows the first label; every other value, including 0 or unknown
            // codes, shows the second.
            tv_sex.setText(lostModel.getSex()==1?"男":"女");
            tv_time.setText(lostModel.getLTime());
            tv_phone.setText(lostModel.getPhone());
            tv_address.setText(lostModel.getLAddr());
            tv_desc.setText(lostModel.getContent());
            // Clearing keeps imageUrls in step with the image views added below.
            imageUrls.clear();
            // For "a.jpg,,b.jpg" split gives ["a.jpg","","b.jpg"]; the empty entry is skipped, so
            // two views are added and imageUrls becomes [a.jpg, b.jpg].
            String imgs[] = lostModel.getImg().split(",");
            if (imgs != null) {
                for (String img : imgs) {
                    if (!TextUtils.isEmpty(img)) {
                        LostImageView view = new LostImageView(this);
                        view.setLostImage(img);
                        view.setOnClickListener(imageClickListener);
                        ll_pic.addView(view);
                        imageUrls.add(img);
                    }
                }
            }
        }

    }
    @OnClick(R.id.tv_call)
    void onCall() {
        // ACTION_DIAL with a tel: URI opens the dialer pre-filled and places no call, so no call
        // permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + lostModel.getPhone()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    @Override
    public void onFunctionClick() {
        // Hook for the function button, labelled and shown in initData.
        showSharePopup();
    }

    @Override
    protected void onDestroy() {
        // Unbinding before super.onDestroy nulls the bound view fields while the activity is still
        // being torn down.
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    /**
     * The popup is created on first use and reused afterwards; showing it dims the whole window to
     * 0.7 alpha, which the dismiss listener restores.
     */
    void showSharePopup() {
        if (sharePopup == null) {
            createSharePopup();
        }
        sharePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        setWindowAlpha(0.7f);
    }

    /**
     * Stays null until the first showSharePopup call.
     */
    private PopupWindow sharePopup;

    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is closed before sharing starts; a click on any id not listed below just
            // closes it.
            if (sharePopup != null)
                sharePopup.dismiss();
            switch (v.getId()) {
                case R.id.ll_qzone:
                    shareTo(AppRecord.MEDIA_TYPE.MEDIA_QZONE);
                    break;
                case R.id.ll_qq:
                    shareTo(AppRecord.MEDIA_TYPE.MEDIA_QQ);
                    break;
                case R.id.ll_wx:
                    shareTo(AppRecord.MEDIA_TYPE.MEDIA_WEIXIN);
                    break;
                case R.id.ll_wxs:
                    shareTo(AppRecord.MEDIA_TYPE.MEDIA_WEIXINSHAR);
                    break;
                case R.id.ll_more:
                    shareTo(AppRecord.MEDIA_TYPE.MEDIA_SEND);
                    break;
            }
        }
    };

    /**
     * The empty BitmapDrawable background together with focusable and outside-touchable lets a tap
     * outside the popup or the back key close it.
     */
    private void createSharePopup() {
        if (sharePopup == null) {
            View view = getLayoutInflater().inflate(R.layout.popup_me_share, null);
            sharePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            sharePopup.setAnimationStyle(R.style.popup_window_anim_style);
            sharePopup.setFocusable(true);
            sharePopup.setOutsideTouchable(true);
            sharePopup.setBackgroundDrawable(new BitmapDrawable());
            sharePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            sharePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Whichever way the popup closes, the window alpha goes back to 1.0 here.
            sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    sharePopup.dismiss();
                    setWindowAlpha(1.0f);
                }
            });
            view.findViewById(R.id.ll_wx).setOnClickListener(shareClickListener);
            view.findViewById(R.id.ll_wxs).setOnClickListener(shareClickListener);
            view.findViewById(R.id.ll_qzone).setOnClickListener(shareClickListener);
            view.findViewById(R.id.ll_qq).setOnClickListener(shareClickListener);
            view.findViewById(R.id.ll_more).setOnClickListener(shareClickListener);
        }
    }

    /**
     * Alpha applies to the whole activity window, which is how the dimming behind the popup is
     * done.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Result callback for the QQ and Qzone shares; completion and error post their toasts through
     * runOnUiThread, so they work whatever thread calls back. Cancel shows nothing.
     */
    private IUiListener shareUiListener = new IUiListener() {
        @Override
        public void onCancel() {

        }

        @Override
        public void onComplete(Object response) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(getActivity(), R.string.tip_share_success);
                }
            });

        }

        @Override
        public void onError(UiError error) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(getActivity(), getString(R.string.tip_share_failed));
                }
            });

        }
    };

    private void shareTo(AppRecord.MEDIA_TYPE type) {
        // With LAddr "A" and name "B" the title is "【紧急寻人：A-B】".
        String title = "【紧急寻人：" + lostModel.getLAddr() + "-"+lostModel.getName() + "】";
        String shareImg = lostModel.getImg();
        if (!TextUtils.isEmpty(shareImg)) {
            // Only the first entry is shared; for ",b.jpg" that entry is "", which sends the QQ
            // paths to the fallback URL and the WeChat paths to a text-only share.
            String imgs[] = shareImg.split(",");
            shareImg = imgs[0];
        }
        // Declared final so the anonymous lists below can capture it; only the QQ and Qzone
        // branches use it, while the WeChat branches test shareImg directly.
        final String shareImageUrl = TextUtils.isEmpty(shareImg) ? "https://static.example/images/app_logo.png" : shareImg;
        switch (type) {
            case MEDIA_QZONE:
                // The boolean picks Qzone (true) or QQ (false); the anonymous ArrayList subclass
                // builds a one-element image list inline.
                ShareUtils.shareToQQ(this, true, title, lostModel.getContent(), new ArrayList<String>() {
                    {add(shareImageUrl);}
                },lostModel.getShare(), shareUiListener);
                break;
            case MEDIA_QQ:
                ShareUtils.shareToQQ(this, false, title, lostModel.getContent(), new ArrayList<String>(){
                        {add(shareImageUrl);}
                    },lostModel.getShare(), shareUiListener);
                break;
            case MEDIA_WEIXIN:

                if (!TextUtils.isEmpty(shareImg)) {
                    // The bitmap loads asynchronously, so the WeChat share is sent from
                    // onResourceReady, after shareTo has returned and the popup has closed.
                    ImageController.getInstance(this).loadBitmap(shareImg, new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            // false here and true in the ll_wxs branch are what tell the two
                            // WeChat targets apart.
                            ShareUtils.shareToWeixin(getActivity(),false,title,lostModel.getContent(),lostModel.getShare(),resource);
                        }
                    });
                } else {
                    ShareUtils.shareToWeixin(this,false,title,lostModel.getContent(),lostModel.getShare());
                }
                break;
            case MEDIA_WEIXINSHAR:
                if (!TextUtils.isEmpty(shareImg)) {
                    ImageController.getInstance(this).loadBitmap(shareImg, new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            ShareUtils.shareToWeixin(getActivity(),true,title,lostModel.getContent(),lostModel.getShare(),resource);
                        }
                    });
                } else {
                    ShareUtils.shareToWeixin(this,true,title,lostModel.getContent(),lostModel.getShare());
                }
                break;
            case MEDIA_SEND:
                // The anonymous Intent subclass sets its fields in an initializer block; the
                // subject is the title and the body is the record's share text.
                Intent intent = new Intent(Intent.ACTION_SEND) {{
                    setType("text/plain");
                    setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    putExtra(android.content.Intent.EXTRA_SUBJECT, title);
                    putExtra(android.content.Intent.EXTRA_TEXT,lostModel.getShare());
                }};
                startActivity(intent);

                break;
        }
        // This needs sharePopup to be non-null, which holds when shareTo is reached from
        // shareClickListener.
        sharePopup.dismiss();
    }

    /**
     * Lets the anonymous listeners above refer to the activity without writing
     * FindLostDetialActivity.this.
     */
    private Activity getActivity(){
        return this;
    }
}
