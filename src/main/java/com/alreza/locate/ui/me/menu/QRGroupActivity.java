/*
 * Shows either a group QR code or a personal QR code, chosen by the "state" intent extra, and
 * fills the name, sign and avatar from the serialized "group" or "member" extra. loadQrCode builds
 * the bitmap on a worker thread and stores it in qrBitmap. It then posts the bitmap to qrHandler
 * as message 1031, which hides the progress bar and puts the image into ivQrCode. When long-press
 * sharing is enabled, the share dialog reads qrBitmap, so it gets whatever the worker last
 * produced.
 */
package com.alreza.locate.ui.me.menu;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.umeng.analytics.MobclickAgent;
import com.alreza.locate.AppRecord;
import com.alreza.locate.R;
import com.alreza.locate.controller.image.ImageController;
import com.alreza.locate.model.group.GroupModel;
import com.alreza.locate.model.group.MemberModel;
import com.alreza.locate.ui.base.BaseMeActivity;
import com.alreza.locate.ui.widget.CircleImageView;
import com.alreza.locate.ui.widget.QQAndWeiChatShareDialog;
import com.alreza.locate.utils.QrCodeUtils;

public class QRGroupActivity extends BaseMeActivity {

    /**
     * Screen mode from the "state" extra: 11 shows the group code and 10 the personal code; 0, the
     * default when the extra is absent, calls finish().
     */
    private int qrMode;

    private GroupModel group;
    private MemberModel member;

    /**
     * Written by the worker thread in loadQrCode and null until it finishes; the long-press share
     * dialog reads it.
     */
    private Bitmap qrBitmap;

    @Bind(R.id.iv_qr_code) ImageView ivQrCode;
    @Bind(R.id.iv_me_avatar) CircleImageView ivAvatar;

    @Bind(R.id.tv_nickname) TextView tvNickname;
    @Bind(R.id.tv_person_sign) TextView tvSign;
    @Bind(R.id.tv_qr_str) TextView tvQrStr;
    @Bind(R.id.tv_qr_long) TextView tv_qr_long;

    /**
     * Created on the first long press and reused for later presses.
     */
    private QQAndWeiChatShareDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.qrMode = getIntent().getIntExtra("state", 0);
        this.group = (GroupModel) getIntent().getSerializableExtra("group");
        this.member = (MemberModel) getIntent().getSerializableExtra("member");
        if (this.qrMode == 0) {
            finish();
        }
        containerLayout.setBackgroundColor(getResources().getColor(R.color.qr_bg));
        // Views must be bound before bindQrContent runs, because that method writes into them
        // immediately.
        ButterKnife.bind(this, getLayoutInflater().inflate(R.layout.activity_qr, containerLayout, true));
        bindQrContent();
    }

    @Override
    public void onFunctionClick() {

    }

    /**
     * The no-argument Handler takes the looper of the thread that constructs the activity, so
     * handleMessage runs where views may be touched.
     */
    @SuppressLint("HandlerLeak")
    Handler qrHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress bar is hidden for every message, before the checks below.
            QRGroupActivity.this.showProgressBar(false);
            // 1031: QR code bitmap generated. The view is unbound (null) when the screen has
            // closed before the worker finished.
            if (msg.what == 1031 && msg.obj instanceof Bitmap && ivQrCode != null) {
                ivQrCode.setImageBitmap((Bitmap) msg.obj);
            }
        }
    };

    /**
     * The two mode checks are independent; a mode other than 10 or 11 leaves the title and texts
     * unchanged and starts no QR generation.
     */
    private void bindQrContent() {
        ImageController mImageController = ImageController.getInstance(getApplicationContext());
        // 11: group QR code
        if (qrMode == 11) {
            titleView.setText(R.string.ctrl_group_qr);
            tvNickname.setText(group.getGName());
            tvSign.setVisibility(View.GONE);
            ivAvatar.setVisibility(View.GONE);
            // Arguments are color 0, isDeviceType false, isGroup true, and the group id as the
            // encoded number.
            loadQrCode(0, false, true, group.getGID());
        }
        // 10: personal QR code
        if (qrMode == 10) {
            titleView.setText(R.string.ctrl_my_qr);
            // Falls back to the WID when the member has no name.
            tvNickname.setText(!TextUtils.isEmpty(member.getName()) ? member.getName() : member.getWID());
            tvSign.setText(!TextUtils.isEmpty(member.getTag()) ? member.getTag() : getString(R.string.app_sign));
            loadQrCode(0, false, false, member.getUID());
            mImageController.displayImage(member.getImgID(), ivAvatar);
            // A DType of 1 selects the device-specific hint text; any other value selects the
            // general one.
            tvQrStr.setText(getString(member.getDType() == 1 ? R.string.tip_qr_str_device : R.string.tip_qr_str));
        }
        // Long-press sharing is offered only when the value 4 bit is set in AppRecord.flags;
        // otherwise tv_qr_long is made INVISIBLE, which keeps its layout space.
        if ((AppRecord.flags & 4) == 4) {
            ivQrCode.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (shareDialog == null) {
                        shareDialog = new QQAndWeiChatShareDialog(QRGroupActivity.this);
                    }
                    // Set before every show so the dialog gets the current bitmap, which is still
                    // null if generation has not finished.
                    shareDialog.setShareBitmap(qrBitmap);
                    shareDialog.show();
                    // Returning true consumes the long press, so no ordinary click follows.
                    return true;
                }
            });
        } else {
            tv_qr_long.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The parameters go unchanged to QrCodeUtils.createQrCode; the result reaches the UI only
     * through qrHandler.
     */
    private void loadQrCode(final int color, final boolean isDeviceType, final boolean isGroup, final String nums) {
        showProgressBar(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                qrBitmap = QrCodeUtils.createQrCode(color, isDeviceType, isGroup, nums);
                qrHandler.obtainMessage(1031, qrBitmap).sendToTarget();
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // Unbinding nulls ivQrCode, which the handler's null check depends on when a result
        // arrives late.
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ACTION_ME_SET_MY_CODE");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ACTION_ME_SET_MY_CODE");
    }
}
