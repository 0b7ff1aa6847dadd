package com.alreza.locate.ui.im;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alreza.locate.R;
import com.alreza.locate.utils.ToastUtils;

/**
 * The "hold to talk" panel. While the talk button is held it records and shows a microphone with
 * a hint; sliding the finger above the button and releasing cancels, releasing on it sends.
 */
public class IMVoiceRecorderView extends LinearLayout {
    private ImageView micView;
    private TextView hintView;
    private VoiceRecordManager recordManager;
    private SwipeRefreshLayout swipeRefreshLayout;

    public IMVoiceRecorderView(Context context) {
        super(context);
        initViews(context);
    }

    public IMVoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        recordManager = new VoiceRecordManager(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = dp(16);
        setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x99000000);
        background.setCornerRadius(dp(8));
        setBackgroundDrawable(background);
        micView = new ImageView(context);
        micView.setImageResource(android.R.drawable.ic_btn_speak_now);
        addView(micView, new LayoutParams(dp(64), dp(64)));
        hintView = new TextView(context);
        hintView.setTextColor(Color.WHITE);
        hintView.setGravity(Gravity.CENTER);
        addView(hintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Shown only while recording.
        setVisibility(INVISIBLE);
    }

    /**
     * Pull-to-refresh is turned off while recording, so a drag of the finger does not also pull
     * the list.
     */
    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    /**
     * Handles a touch on the talk button v. Returns true for the gestures it consumes. The
     * callback gets the file and its length in seconds when a recording is kept.
     */
    public boolean handleTouch(View v, MotionEvent event, VoiceRecordCallback callback) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Playback and recording do not run together.
                if (VoiceRecordManager.isPlaying && VoiceRecordManager.currentPlayer != null) {
                    VoiceRecordManager.currentPlayer.stopPlay();
                }
                v.setPressed(true);
                startRecording();
                return true;
            case MotionEvent.ACTION_MOVE:
                showCancelHint(event.getY() < 0);
                return true;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                if (event.getY() < 0) {
                    discardRecording();
                } else {
                    int length = stopRecording();
                    if (length > 0) {
                        callback.onVoiceRecordComplete(recordManager.getVoiceFilePath(), length);
                    } else if (length == 0) {
                        ToastUtils.show(getContext(), R.string.tip_voice_too_short);
                    }
                }
                return true;
            default:
                v.setPressed(false);
                discardRecording();
                return false;
        }
    }

    private void startRecording() {
        try {
            recordManager.startRecording();
        } catch (Exception e) {
            ToastUtils.show(getContext(), R.string.tip_voice_record_failed);
            return;
        }
        showCancelHint(false);
        setVisibility(VISIBLE);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    /**
     * Returns the length in seconds, 0 for too short, or -1 when nothing was being recorded.
     */
    private int stopRecording() {
        hide();
        if (!recordManager.isRecording()) {
            return -1;
        }
        return recordManager.stopRecording();
    }

    private void discardRecording() {
        hide();
        if (recordManager.isRecording()) {
            recordManager.discardRecording();
        }
    }

    private void hide() {
        setVisibility(INVISIBLE);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(true);
        }
    }

    private void showCancelHint(boolean willCancel) {
        hintView.setText(willCancel ? R.string.tip_voice_release_cancel : R.string.tip_voice_slide_cancel);
        hintView.setBackgroundColor(willCancel ? 0xFFD32F2F : Color.TRANSPARENT);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public interface VoiceRecordCallback {
        void onVoiceRecordComplete(String localPath, int length);
    }
}
