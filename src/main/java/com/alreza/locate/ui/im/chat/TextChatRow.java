package com.alreza.locate.ui.im.chat;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alreza.locate.R;
import com.alreza.locate.db.model.V3ChatMsg;
import com.alreza.locate.ui.im.imutils.SmileUtils;

/**
 * Row of a text message (MType 0). Emoji keys in the text are shown as emoji.
 */
public class TextChatRow extends ChatRow {
    private TextView contentView;

    public TextChatRow(Context context, V3ChatMsg message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void setupLayout() {
        inflater.inflate(message.getSendType() == 0 ? R.layout.row_chat_text_received : R.layout.row_chat_text_sent, this);
    }

    @Override
    protected void setupViews() {
        contentView = findViewById(R.id.tv_chatcontent);
    }

    @Override
    protected void updateContent() {
        contentView.setText(SmileUtils.getSmiledText(context, message.getContent()), TextView.BufferType.SPANNABLE);
        // A message the user has just added (4) is sent from its row; resend moves it to 1 first.
        if (message.getSendType() == 4) {
            resend();
        }
        updateStatus();
    }

    @Override
    protected void onBubbleClick() {
        // Text has nothing to open; a long press offers copy and delete.
    }
}
