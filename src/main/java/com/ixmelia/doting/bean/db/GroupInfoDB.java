/*
 * Stores one chat group as a LitePal model: its group id, name, icon and mute flag, the user id
 * used to find it, and lists of its messages and members. Both lists start empty, so the getters
 * return a list rather than null until a setter replaces it.
 */
package com.ixmelia.doting.bean.db;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class GroupInfoDB extends DataSupport {

    private List<ChatMessageDB> msgList = new ArrayList<>();//配聊天消息一起操作
    private List<GroupMemberDB> memberList = new ArrayList<>();//群聊成员的Bean
    private int muteMode;//全体禁音标记
    private int groupId;//群组id
    /**
     * Separate from groupId; the four-argument constructor sets groupId but leaves id and muteMode
     * at zero.
     */
    private int id;
    /**
     * Kept as a String while the other ids here are int, so lookups by this field need a string
     * value.
     */
    private String userid;//通过他的id 来找群聊的组id
    private String icon;//群聊头像地址
    private String groupName;//群聊名字

    public GroupInfoDB(String userid, int groupId, String icon, String groupName) {
        this.userid = userid;
        this.groupId = groupId;
        this.icon = icon;
        this.groupName = groupName;
    }


    public GroupInfoDB() {
    }



    public List<ChatMessageDB> getMsgList() {
        return msgList;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * Replaces the whole list reference instead of copying its entries.
     */
    public void setMsgList(List<ChatMessageDB> msgList) {
        this.msgList = msgList;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getMuteMode() {
        return muteMode;
    }

    public void setMuteMode(int muteMode) {
        this.muteMode = muteMode;
    }

    public List<GroupMemberDB> getMemberList() {
        return memberList;
    }

    public void setMemberList(List<GroupMemberDB> memberList) {
        this.memberList = memberList;
    }
}
