package com.alreza.locate.model.group;

import java.io.Serializable;
import java.util.List;

/**
 * Every group of the current user with its members: the reply of group/totalInfo, also kept
 * locally by V3AllInfoDAO.
 */
public class GroupAllModel implements Serializable {
    private List<GroupModel> Data;

    public List<GroupModel> getData() {
        return Data;
    }

    public void setData(List<GroupModel> data) {
        Data = data;
    }
}
