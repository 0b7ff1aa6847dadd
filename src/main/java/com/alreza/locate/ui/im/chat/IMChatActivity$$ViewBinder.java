/*
 * Connects IMChatActivity's view fields to the inflated chat layout and wires four click handlers
 * to its methods. bind looks up each view by resource id in source through the ButterKnife Finder,
 * casts it to the field's type and stores it on target. The send button, both emoji toggles and
 * the voice button also get listeners that call clickSend, clickEmojiNormal, clickEmojiCheck and
 * imVoice. unbind clears the same fifteen fields, so both methods must change together when a
 * binding is added or removed.
 */
package com.alreza.locate.ui.im.chat;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.alreza.locate.R;
import com.alreza.locate.ui.im.IMVoiceRecorderView;
import com.alreza.locate.ui.im.emoji.IMEmojiIconMenu;
import com.alreza.locate.ui.widget.PasteEditText;

/**
 * Generic over T so the same binder also serves any subclass of IMChatActivity; ButterKnife.bind
 * on the activity runs bind, and ButterKnife.unbind runs unbind.
 */
public class IMChatActivity$$ViewBinder<T extends IMChatActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with an error naming the quoted field when the id is absent from
        // source, and castView does the same when the view has the wrong type, so a layout change
        // shows up at bind time instead of as a later null field.
        view = (View) finder.findRequiredView(source, R.id.et_sendmessage, "field 'mEditTextContent'");
        target.mEditTextContent = (PasteEditText) finder.castView(view, R.id.et_sendmessage, "field 'mEditTextContent'");
        view = (View) finder.findRequiredView(source, R.id.edittext_layout, "field 'edittext_layout'");
        target.edittext_layout = (RelativeLayout) finder.castView(view, R.id.edittext_layout, "field 'edittext_layout'");
        // One lookup serves both the field and the click handler, which is why the description
        // string names both.
        view = (View) finder.findRequiredView(source, R.id.btn_send, "field 'btn_Send' and method 'clickSend'");
        target.btn_Send = (Button) finder.castView(view, R.id.btn_send, "field 'btn_Send'");
        // ButterKnife's debouncing listener drops rapid repeat taps, so a quick double tap reaches
        // clickSend only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickSend();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.iv_record_tip, "field 'iv_record_tip'");
        target.iv_record_tip = (ImageView) finder.castView(view, R.id.iv_record_tip, "field 'iv_record_tip'");
        view = (View) finder.findRequiredView(source, R.id.emoji_menu, "field 'emojiIconMenu'");
        target.emojiIconMenu = (IMEmojiIconMenu) finder.castView(view, R.id.emoji_menu, "field 'emojiIconMenu'");
        view = (View) finder.findRequiredView(source, R.id.ll_btn_container, "field 'btnContainer'");
        target.btnContainer = (LinearLayout) finder.castView(view, R.id.ll_btn_container, "field 'btnContainer'");
        view = (View) finder.findRequiredView(source, R.id.iv_emoticons_normal, "field 'iv_emoticons_normal' and method 'clickEmojiNormal'");
        target.iv_emoticons_normal = (ImageView) finder.castView(view, R.id.iv_emoticons_normal, "field 'iv_emoticons_normal'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickEmojiNormal();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.iv_emoticons_checked, "field 'iv_emoticons_checked' and method 'clickEmojiCheck'");
        target.iv_emoticons_checked = (ImageView) finder.castView(view, R.id.iv_emoticons_checked, "field 'iv_emoticons_checked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickEmojiCheck();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.btn_more, "field 'btn_More'");
        target.btn_More = (ImageButton) finder.castView(view, R.id.btn_more, "field 'btn_More'");
        view = (View) finder.findRequiredView(source, R.id.more, "field 'more_Container'");
        target.more_Container = (LinearLayout) finder.castView(view, R.id.more, "field 'more_Container'");
        view = (View) finder.findRequiredView(source, R.id.message_list, "field 'message_list'");
        // ChatMessageList needs no import because it is in this same package.
        target.message_list = (ChatMessageList) finder.castView(view, R.id.message_list, "field 'message_list'");
        view = (View) finder.findRequiredView(source, R.id.gv_more, "field 'gvMore'");
        target.gvMore = (GridView) finder.castView(view, R.id.gv_more, "field 'gvMore'");
        view = (View) finder.findRequiredView(source, R.id.ib_im_voice, "field 'ibImVoice' and method 'imVoice'");
        target.ibImVoice = (ImageButton) finder.castView(view, R.id.ib_im_voice, "field 'ibImVoice'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.imVoice();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.ll_im_voice_click, "field 'llIMVoiceClick'");
        target.llIMVoiceClick = (LinearLayout) finder.castView(view, R.id.ll_im_voice_click, "field 'llIMVoiceClick'");
        view = (View) finder.findRequiredView(source, R.id.recorder_view, "field 'recorderView'");
        target.recorderView = (IMVoiceRecorderView) finder.castView(view, R.id.recorder_view, "field 'recorderView'");
    }

    /**
     * Nulls every field bind set, so the destroyed activity no longer holds its views; the click
     * listeners set in bind stay on the views themselves.
     */
    @Override
    public void unbind(T target) {
        target.mEditTextContent = null;
        target.edittext_layout = null;
        target.btn_Send = null;
        target.iv_record_tip = null;
        target.emojiIconMenu = null;
        target.btnContainer = null;
        target.iv_emoticons_normal = null;
        target.iv_emoticons_checked = null;
        target.btn_More = null;
        target.more_Container = null;
        target.message_list = null;
        target.gvMore = null;
        target.ibImVoice = null;
        target.llIMVoiceClick = null;
        target.recorderView = null;
    }
}
