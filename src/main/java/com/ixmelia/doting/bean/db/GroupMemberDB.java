/*
 * Stores one group member locally as a LitePal model, mirroring GroupMember but keeping the server
 * membership id under serverMemId. The full constructor fills every field, and the no-argument
 * constructor lets instances be built by reflection.
 */
package com.ixmelia.doting.bean.db;

import org.litepal.crud.DataSupport;

/**
 * 群组成员（GroupInfoDB.memberList 的元素）
 */
public class GroupMemberDB extends DataSupport {
    /**
     * 服务器端的成员id（GroupMember.id），上报已读时使用；id 留给数据库主键
     */
    private int serverMemId;
    private String icon;//头像地址
    private String nickName;//昵称
    private int memberId;//用户id或宝贝id
    private int memberType;//1 家长 2 宝贝
    private int groupId;//群组id

    public GroupMemberDB() {
    }

    public GroupMemberDB(int serverMemId, String icon, String nickName, int memberId, int memberType, int groupId) {
        this.serverMemId = serverMemId;
        this.icon = icon;
        this.nickName = nickName;
        this.memberId = memberId;
        this.memberType = memberType;
        this.groupId = groupId;
    }

    public int getServerMemId() {
        return serverMemId;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * icon is the only field with a setter, so it is the one value that can change after
     * construction.
     */
    public void setIcon(String icon) {
        this.icon = icon;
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
