/*
 * Holds a group as returned by the server: its id, icon address and name, readable only through
 * getters.
 */
package com.ixmelia.doting.bean;

/**
 * 服务器返回的群组
 */
public class GroupChat {
    private int id;//群组id
    private String icon;//群组头像地址
    private String groupName;//群组名字

    public int getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public String getGroupName() {
        return groupName;
    }
}
