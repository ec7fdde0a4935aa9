/*
 * Stores a group id and user id pair as a LitePal row; its fields have setters only.
 */
package com.ixmelia.doting.bean.db;

import org.litepal.crud.DataSupport;

/**
 * 最近联系人
 */
public class RecentContactsDB extends DataSupport {
    private int groupId;//群组id
    private int userId;//用户id

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
