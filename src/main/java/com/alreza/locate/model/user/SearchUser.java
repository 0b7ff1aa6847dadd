package com.alreza.locate.model.user;

import com.alreza.locate.model.group.MemberModel;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a user search: the users found by id or phone, each shaped as a group member (Rel tells
 * whether the user is already a friend).
 */
public class SearchUser implements Serializable {
    private List<MemberModel> Data;

    public List<MemberModel> getData() {
        return Data;
    }

    public void setData(List<MemberModel> data) {
        Data = data;
    }
}
