/*
 * Pairs a chat group id with its unread message count and a detail object for that group.
 */
package com.ixmelia.doting.bean;

public class ChatNotReadBean {
    private int groupId;//聊天群组id
    private int unreadCount;
    private ChatNotReadDetailBean msg;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * The accessors are named DdMsg while the field is msg, so anything matching by name sees
     * different property names.
     */
    public ChatNotReadDetailBean getDdMsg() {
        return msg;
    }

    public void setDdMsg(ChatNotReadDetailBean ddMsg) {
        this.msg = ddMsg;
    }

    public ChatNotReadBean(int groupId, int unreadCount, ChatNotReadDetailBean ddMsg) {
        this.groupId = groupId;
        this.unreadCount = unreadCount;
        this.msg = ddMsg;
    }

    public ChatNotReadBean() {
    }
}
