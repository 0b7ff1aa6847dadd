package com.alreza.locate.ui.im.chat;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alreza.locate.R;
import com.alreza.locate.controller.chat.ChatController;
import com.alreza.locate.db.model.V3ChatMsg;
import com.alreza.locate.ui.im.VoiceRecordManager;
import com.alreza.locate.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Row of a voice message (MType 1). A tap plays it, or stops it while it plays. A received message
 * shows a dot until it has been listened to (clickRead); when such a message finishes, the screen
 * is told through onVoiceClick so it can play the next unheard one.
 */
public class VoiceChatRow extends ChatRow {
    private ImageView voiceImageView;
    private TextView voiceLengthView;
    private View readStatusView;
    private MediaPlayer mediaPlayer;

    public VoiceChatRow(Context context, V3ChatMsg message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void setupLayout() {
        inflater.inflate(message.getSendType() == 0 ? R.layout.row_chat_voice_received : R.layout.row_chat_voice_sent, this);
    }

    @Override
    protected void setupViews() {
        voiceImageView = findViewById(R.id.iv_voice);
        voiceLengthView = findViewById(R.id.tv_voice_length);
        readStatusView = findViewById(R.id.iv_unread_voice);
    }

    @Override
    protected void updateContent() {
        voiceLengthView.setText(message.getAmrLen() + "\"");
        showPlaying(isPlayingThis());
        if (readStatusView != null) {
            readStatusView.setVisibility(Boolean.TRUE.equals(message.getClickRead()) ? GONE : VISIBLE);
        }
        // A message the user has just recorded (4) is sent from its row; resend moves it to 1
        // first.
        if (message.getSendType() == 4) {
            resend();
        }
        updateStatus();
    }

    @Override
    protected void onBubbleClick() {
        if (isPlayingThis()) {
            VoiceRecordManager.currentPlayer.stopPlay();
            return;
        }
        // Only one message plays at a time.
        if (VoiceRecordManager.isPlaying && VoiceRecordManager.currentPlayer != null) {
            VoiceRecordManager.currentPlayer.stopPlay();
        }
        String path = getVoicePath();
        if (path == null) {
            ToastUtils.show(context, R.string.tip_voice_unavailable);
            return;
        }
        final boolean isRead = Boolean.TRUE.equals(message.getClickRead());
        if (!isRead) {
            message.setClickRead(true);
            ChatController.getInstance(context).updateMessage(message);
            if (readStatusView != null) {
                readStatusView.setVisibility(GONE);
            }
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlay();
                    if (itemClickListener != null) {
                        itemClickListener.onVoiceClick(message, isRead);
                    }
                }
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException | RuntimeException e) {
            mediaPlayer.release();
            mediaPlayer = null;
            ToastUtils.show(context, R.string.tip_voice_unavailable);
            return;
        }
        VoiceRecordManager.currentPlayer = this;
        VoiceRecordManager.isPlaying = true;
        showPlaying(true);
    }

    /**
     * Stops this row's playback and redraws the list, so a row rebuilt for the same message also
     * shows it stopped.
     */
    public void stopPlay() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (VoiceRecordManager.currentPlayer == this) {
            VoiceRecordManager.currentPlayer = null;
            VoiceRecordManager.isPlaying = false;
        }
        showPlaying(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Rows are rebuilt on every list refresh, so the playing state is looked up by message rather
     * than kept in the row.
     */
    private boolean isPlayingThis() {
        return VoiceRecordManager.isPlaying && VoiceRecordManager.currentPlayer != null
                && VoiceRecordManager.currentPlayer.message == message;
    }

    private void showPlaying(boolean playing) {
        voiceImageView.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_lock_silent_mode_off);
    }

    /**
     * The local file, or, for a message that carries the audio itself, a file written from those
     * bytes and remembered as its local path. Null when neither exists.
     */
    private String getVoicePath() {
        String path = message.getAmrLocPath();
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            return path;
        }
        byte[] data = message.getFile();
        if (data == null || data.length == 0) {
            return null;
        }
        File dir = new File(context.getFilesDir(), "voice");
        dir.mkdirs();
        File file = new File(dir, message.getChatID() + ".amr");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return null;
        }
        message.setAmrLocPath(file.getAbsolutePath());
        ChatController.getInstance(context).updateMessage(message);
        return file.getAbsolutePath();
    }
}
