/*
 * Stand-in for the Mob SMSSDK: receives the outcome of each SMSSDK call.
 */
package cn.smssdk;

public class EventHandler {
    /**
     * @param event  SMSSDK.EVENT_* of the call
     * @param result SMSSDK.RESULT_COMPLETE or SMSSDK.RESULT_ERROR
     * @param data   on EVENT_GET_VERIFICATION_CODE success, Boolean false (a code was sent, the
     *               number is not verified without it); on submit success, the verified phone;
     *               on error, a Throwable
     */
    public void afterEvent(int event, int result, Object data) {
    }
}
