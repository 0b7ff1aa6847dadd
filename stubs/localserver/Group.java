/*
 * Part of the replacement server (stands in for the app's backend): a group of users who see one
 * another's positions.
 */
package localserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Group {
    public String gid;
    public String name;
    public String creator;
    public final List<Member> members = new ArrayList<Member>();
    /**
     * Pending invitations: invited UID -> inviting UID.
     */
    public final Map<String, String> invites = new LinkedHashMap<String, String>();

    public Group(String gid, String name, String creator) {
        this.gid = gid;
        this.name = name;
        this.creator = creator;
    }

    public Member member(String uid) {
        for (Member m : members) {
            if (m.uid.equals(uid)) {
                return m;
            }
        }
        return null;
    }

    public Member addMember(String uid) {
        Member m = member(uid);
        if (m == null) {
            m = new Member(uid);
            members.add(m);
        }
        invites.remove(uid);
        return m;
    }

    public boolean removeMember(String uid) {
        return members.remove(member(uid));
    }
}
