/*
 * Holds a group member from the server: the membership id, icon, nickname, the user or baby id,
 * the member type and the owning group id.
 */
package com.ixmelia.doting.bean;

/**
 * 服务器返回的群组成员
 */
public class GroupMember {
    /**
     * Differs from memberId: this value identifies the membership, while memberId identifies the
     * person.
     */
    private int id;//成员在群组中的id
    private String icon;//头像地址
    private String nickName;//昵称
    private int memberId;//用户id或宝贝id
    private int memberType;//1 家长 2 宝贝
    private int groupId;//群组id

    public int getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public String getNickName() {
        return nickName;
    }

    public int getMemberId() {
        return memberId;
    }

    public int getMemberType() {
        return memberType;
    }

    public int getGroupId() {
        return groupId;
    }
}
