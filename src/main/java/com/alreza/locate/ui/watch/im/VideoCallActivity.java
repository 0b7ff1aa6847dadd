package com.alreza.locate.ui.watch.im;

/**
 * The call screen for a video call a device started; opened by CallReceiver with the same extras
 * as VoiceCallActivity, and handled the same way.
 */
public class VideoCallActivity extends VoiceCallActivity {

    @Override
    protected boolean isVideo() {
        return true;
    }
}
