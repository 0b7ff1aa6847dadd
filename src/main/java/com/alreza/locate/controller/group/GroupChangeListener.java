package com.alreza.locate.controller.group;

import com.alreza.locate.model.group.GroupAllModel;
import com.alreza.locate.model.group.MemberModel;

/**
 * Told by GroupController about group changes. Calls may arrive on a network thread.
 */
public abstract class GroupChangeListener {
    /**
     * @param record {group index, member index} to show, from GroupController.selectPosition
     */
    public abstract void onMemberPosRestored(int[] record);

    /**
     * Every group of the user, after each successful load.
     */
    public abstract void onGroupsLoaded(GroupAllModel allInfoModel);

    /**
     * One member after a locate request. On failure the UID is empty and Name holds the error
     * text.
     */
    public abstract void onMemberChanged(MemberModel memberModel);
}
