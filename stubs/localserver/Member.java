/*
 * Part of the replacement server (stands in for the app's backend): one user's membership of a
 * group, with that user's own settings for the group.
 */
package localserver;

public class Member {
    public String uid;
    /**
     * Bit 0x01 the member shares the location with the group, 0x02 the footprints.
     */
    public int auth = 3;
    /**
     * Sharing time span "HH:mm" ("" = always).
     */
    public String start = "";
    public String end = "";
    /**
     * 1 = the member pinned the group.
     */
    public int top;
    /**
     * Near-alert distance chosen by the member, 0 off.
     */
    public int dis;
    public long joined;

    public Member(String uid) {
        this.uid = uid;
        this.joined = System.currentTimeMillis();
    }
}
