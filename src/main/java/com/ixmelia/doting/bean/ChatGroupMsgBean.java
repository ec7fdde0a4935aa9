/*
 * Holds one group row of the recent contacts list: the group's identity and icon, its unread
 * count, and a summary of the latest message with its time, type, sender type, text and voice
 * length.
 */
package com.ixmelia.doting.bean;

/**
 * 最近联系人列表中的一个群组条目
 */
public class ChatGroupMsgBean {
    private int groupId;//群组id
    private String groupName;//群组名字
    private String icon;//群组头像
    private int unReadNum;//未读消息数
    /**
     * Stored as text. The fixed-width yyyy-MM-dd HH:mm:ss form orders correctly under plain string
     * comparison.
     */
    private String time;//最新消息时间 yyyy-MM-dd HH:mm:ss
    private int msgTyep;//最新消息类型
    /**
     * Only the value 2 is singled out; every other value is read as a parent.
     */
    private int senderType;//发送者类型 2 宝贝 其他 家长
    private String content;//最新消息内容
    private String length;//语音时长

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getUnReadNum() {
        return unReadNum;
    }

    public void setUnReadNum(int unReadNum) {
        this.unReadNum = unReadNum;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setMsgTyep(int msgTyep) {
        this.msgTyep = msgTyep;
    }

    public int getSenderType() {
        return senderType;
    }

    public void setSenderType(int senderType) {
        this.senderType = senderType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLength(String length) {
        this.length = length;
    }
}
