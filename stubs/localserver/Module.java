/*
 * Part of the replacement server (stands in for the app's backend): one backend module, e.g.
 * "group" or "pos", answering the actions of its name.
 */
package localserver;

public interface Module {
    /**
     * Answers one action of this module. The return value becomes the body: a Map / List / bean as
     * JSON, a String as text, a byte[] as raw bytes, null as "{}". A refusal is thrown as Refusal.
     */
    Object handle(String action, Request req) throws Exception;
}
