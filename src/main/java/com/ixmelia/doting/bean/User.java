/*
 * Holds a selectable user's icon address and name as a mutable pair. CreateGroupAdapter reads the
 * name for display and for section lookup.
 */
package com.ixmelia.doting.bean;

/**
 * 建群时可选的用户（CreateGroupAdapter 显示），与 bean.json.User 无关
 */
public class User {
    private String headUrl;//头像地址
    private String userName;//用户名

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
