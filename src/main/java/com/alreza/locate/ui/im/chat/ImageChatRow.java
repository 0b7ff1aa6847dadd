package com.alreza.locate.ui.im.chat;

import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alreza.locate.R;
import com.alreza.locate.controller.image.ImageController;
import com.alreza.locate.db.model.V3ChatMsg;
import com.alreza.locate.ui.base.PhotoViewActivity;

import java.io.File;
import java.util.Collections;

/**
 * Row of an image message (MType 2). It shows the local picture when there is one, otherwise the
 * uploaded image CImgID; a tap opens the picture full screen.
 */
public class ImageChatRow extends ChatRow {
    private ImageView imageView;

    public ImageChatRow(Context context, V3ChatMsg message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void setupLayout() {
        inflater.inflate(message.getSendType() == 0 ? R.layout.row_chat_image_received : R.layout.row_chat_image_sent, this);
    }

    @Override
    protected void setupViews() {
        imageView = findViewById(R.id.iv_chat_image);
    }

    @Override
    protected void updateContent() {
        // The local thumbnail, else the original file, else the uploaded image id.
        String image = existing(message.getImgSmallLocPath());
        if (image == null) {
            image = existing(message.getImgLocPath());
        }
        if (image == null) {
            image = message.getCImgID();
        }
        ImageController.getInstance(context).displayImage(image, imageView);
        // A message the user has just added (4) is sent from its row; resend moves it to 1 first.
        if (message.getSendType() == 4) {
            resend();
        }
        updateStatus();
    }

    /**
     * Opens the full picture: the original local file when present, otherwise the uploaded image.
     */
    @Override
    protected void onBubbleClick() {
        String path = existing(message.getImgLocPath());
        if (path == null) {
            path = existing(message.getImgSmallLocPath());
        }
        if (path == null) {
            path = message.getCImgID();
        }
        if (!TextUtils.isEmpty(path)) {
            PhotoViewActivity.start(path, Collections.singletonList(path), context);
        }
    }

    private static String existing(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists() ? path : null;
    }
}
