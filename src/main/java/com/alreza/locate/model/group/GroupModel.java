package com.alreza.locate.model.group;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One group with its members, as group/oneGroup returns it and as each entry of GroupAllModel.
 * Top, Dis, Auth, Start and End are the current user's own settings for this group.
 */
public class GroupModel implements Serializable {
    private String GID;
    private String GName;
    private String Creator;
    private List<MemberModel> Member = new ArrayList<MemberModel>();
    /**
     * Bit 0x01 the user shares the location with the group, 0x02 the footprints.
     */
    private int Auth;
    /**
     * 1 pinned.
     */
    private int Top;
    /**
     * Near-alert distance, 0 off.
     */
    private int Dis;
    /**
     * Sharing time span "HH:mm".
     */
    private String Start;
    private String End;

    public String getGID() {
        return GID;
    }

    public void setGID(String GID) {
        this.GID = GID;
    }

    public String getGName() {
        return GName;
    }

    public void setGName(String GName) {
        this.GName = GName;
    }

    public String getCreator() {
        return Creator;
    }

    public void setCreator(String creator) {
        Creator = creator;
    }

    public List<MemberModel> getMember() {
        return Member;
    }

    public void setMember(List<MemberModel> member) {
        Member = member;
    }

    public int getAuth() {
        return Auth;
    }

    public void setAuth(int auth) {
        Auth = auth;
    }

    public int getTop() {
        return Top;
    }

    public void setTop(int top) {
        Top = top;
    }

    public int getDis() {
        return Dis;
    }

    public void setDis(int dis) {
        Dis = dis;
    }

    public String getStart() {
        return Start;
    }

    public void setStart(String start) {
        Start = start;
    }

    public String getEnd() {
        return End;
    }

    public void setEnd(String end) {
        End = end;
    }
}
