/*
 * Part of the replacement server (stands in for the app's backend): a refused request. It reaches
 * the app as the "ret" code with the URL-encoded "err" header.
 */
package localserver;

public class Refusal extends RuntimeException {
    public final int ret;
    /**
     * false: HTTP 200, the app's onCompleted gets ret (callers that read the code there);
     * true: HTTP 400, the app's onFailure gets ret and the message.
     */
    public final boolean failure;

    /**
     * A completion with a non-zero code (e.g. group/invite: -1 with a message, 1 = no WID).
     */
    public Refusal(int ret, String err) {
        this(ret, err, false);
    }

    private Refusal(int ret, String err, boolean failure) {
        super(err);
        this.ret = ret;
        this.failure = failure;
    }

    /**
     * A failure: the app's onFailure gets ret and the message (shown to the user).
     */
    public static Refusal failure(int ret, String err) {
        return new Refusal(ret, err, true);
    }

    public static Refusal unknown(String action) {
        return failure(-1, "Unknown action: " + action);
    }
}
