/*
 * Part of the replacement server (stands in for the app's backend): one user account (a person,
 * or a device with dtype 1) and its latest reported state.
 */
package localserver;

import java.util.HashMap;
import java.util.Map;

public class Account {
    public String uid;
    /**
     * The short id shown to others; empty = the user has no WID (group/invite answers ret 1).
     */
    public String wid = "";
    public String password = "";
    public String name = "";
    /**
     * Signature line.
     */
    public String tag = "";
    public String sim = "";
    public String mail = "";
    public String imgId = "";
    public String bd = "";
    /**
     * 0 unset, 1 male, 2 female.
     */
    public int sex;
    public int vip;
    /**
     * "1" = may change the password.
     */
    public String userType = "1";
    public boolean tourist;
    /**
     * 0 person, 1 device.
     */
    public int dtype;
    public String imei = "";

    /**
     * Latest state from pos/upload, pos/idle and pos/unlocate: battery (-1 unknown), network tag,
     * the unlocate status (0 none) and its reason, and when the account last reported.
     */
    public int battery = -1;
    public int netTag;
    public int unlocStatus;
    public String unlocReason = "";
    public long lastActive;

    /**
     * Further values other modules keep per account (e.g. "Score", "Freq", "VipExpire").
     */
    public final Map<String, Object> props = new HashMap<String, Object>();
}
