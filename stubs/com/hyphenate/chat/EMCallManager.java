/*
 * Stand-in for the Hyphenate (Easemob) chat/call SDK: the call manager. No Hyphenate call ever
 * rings here, so there is never a call to reject.
 */
package com.hyphenate.chat;

public class EMCallManager {

    EMCallManager() {
    }

    public void rejectCall() {
    }

    public void answerCall() {
    }

    public void endCall() {
    }
}
