/*
 * Stores chat groups, their members, users and recent contacts in a local LitePal database, mostly
 * through static methods. The singleton created by newInstance records the Context in a static
 * field. The group sync and group delete methods use that Context to read the current user id from
 * SharePreferenceUtils, so newInstance must run before them. saveGroupInfoAndMemBerIntoDB
 * reconciles the local tables with a server list in three passes: it deletes stale groups, upserts
 * groups, upserts members, and then calls the given callback.
 */
package com.ixmelia.doting.utils;

import android.content.ContentValues;
import android.content.Context;

import com.ixmelia.doting.bean.db.ChatMessageDB;
import com.ixmelia.doting.bean.db.GroupInfoDB;
import com.ixmelia.doting.bean.db.GroupMemberDB;
import com.ixmelia.doting.bean.db.RecentContactsDB;
import com.ixmelia.doting.bean.json.User;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class DBUtils {
    private static final String TAG = "DBUtils";
    /**
     * Static and shared by all callers. Only the Context passed to the first newInstance call is
     * kept, because later calls return the existing instance.
     */
    private static Context c;
    private static DBUtils instance;
    /**
     * Static, so setOnFinshSaveDB on any instance replaces it for all.
     * saveGroupInfoAndMemBerIntoDB never reads it, because its parameter of the same name shadows
     * it.
     */
    public static OnFinshSaveDB onFinshSaveDB;

    private DBUtils(Context c) {
        this.c = c;
    }

    public static DBUtils newInstance(Context c) {
        if (instance == null) {
            instance = new DBUtils(c);
        }
        return instance;
    }

    /**
     * 保存组内信息到数据库,增加查询更新操作
     *
     * @param gInf       组内基本信息
     * @param listMember 组内成员列表详细信息
     */
    public static void saveGroupInfoAndMemBerIntoDB(ArrayList<GroupInfoDB> gInf, ArrayList<GroupMemberDB> listMember, OnFinshSaveDB onFinshSaveDB) {
        //更新某个群组的详细信息
        //以查询手机当前User所有的群组Id
        ArrayList<GroupInfoDB> localDBList = (ArrayList<GroupInfoDB>) DataSupport.where("userid = ?", SharePreferenceUtils.getInstance(c).readString("userId")).find(GroupInfoDB.class);
        // Pass one deletes each local group of the current user that has no gInf entry with the
        // same userid and group id, along with its members and recent contact. An empty gInf
        // therefore deletes every local group for this user.
        for (int i1 = 0, len = localDBList.size(); i1 < len; i1++) {
            String localUserId = localDBList.get(i1).getUserid();
            int localGroupId = localDBList.get(i1).getGroupId();
            boolean isFindGroup = false;//是否找到其中的某个match
            for (int j = 0, len_j = gInf.size(); j < len_j; j++) {
                if (localUserId.equals(gInf.get(j).getUserid())
                        && localGroupId == gInf.get(j).getGroupId()) {
                    isFindGroup = true;
                    break;
                }
            }
            if (!isFindGroup) {//服务器端返回的列表中已没有该本地群组
                LogUtils.e(TAG, "匹配不到该群组,本地删除该群组");
                deleteGroupForId(localGroupId);
            }
        }

        //遍历所有群组信息进行存储
        for (int i = 0, len = gInf.size(); i < len; i++) {
            //获取当前群组个人基本详细信息
            GroupInfoDB groupInfoDB = gInf.get(i);
            //根据GroupId和UserId进行查询,如果不存在,则为第一次保存
            List<GroupInfoDB> listGDB = DataSupport.where("groupid = ? and userid = ?", ""+groupInfoDB.getGroupId(),groupInfoDB.getUserid()).find(GroupInfoDB.class);
            // Pass two updates when a row with this group id and userid exists; otherwise it saves
            // the server object itself as a new row.
            if (listGDB != null && listGDB.size() > 0) {//已存在该群组，更新群组数据
                ContentValues values = new ContentValues();
                values.put("groupname", groupInfoDB.getGroupName());
                values.put("icon", groupInfoDB.getIcon());
                // The update filters on groupid alone, so every stored row with this group id
                // receives the new name and icon, whichever user it belongs to.
                DataSupport.updateAll(GroupInfoDB.class, values, "groupid =? ", String.valueOf(groupInfoDB.getGroupId()));

            } else {
                LogUtils.d(TAG, "**********新的组Id,新增数据*****:" + String.valueOf(groupInfoDB.getGroupId()));
                // The insert holds the Context's monitor, so concurrent callers serialize on that
                // object only for this save.
                synchronized (c) {
                    groupInfoDB.save();
                }
            }
        }

        // Pass three processes each member once per gInf entry whose group id matches it. Members
        // of groups absent from gInf are ignored.
        for (int i = 0; i < gInf.size(); i++) {
            for (GroupMemberDB groupMember : listMember) {
                //遍历所有组内成员列表进行存储入数据库
                //当成员所属的组Id和群组列表相同时
                if (gInf.get(i).getGroupId() == groupMember.getGroupId()) {
                    //查询该成员是否已存在
                    List<GroupMemberDB> gm = DataSupport.where("memberid = ? and groupid  = ? and membertype = ?",
                            String.valueOf(groupMember.getMemberId()), String.valueOf(groupMember.getGroupId())
                            , String.valueOf(groupMember.getMemberType())).find(GroupMemberDB.class);
                    if (gm != null && gm.size() > 0) {//已存在该成员，更新成员数据
                        ContentValues values = new ContentValues();
                        values.put("nickname", groupMember.getNickName());
                        values.put("icon", groupMember.getIcon());
                        // Matching uses member id, group id and member type together, so the same
                        // member id with a different type counts as a separate row.
                        DataSupport.updateAll(GroupMemberDB.class, values, "memberid = ? and groupid  = ? and membertype = ?",
                                String.valueOf(groupMember.getMemberId()), String.valueOf(groupMember.getGroupId())
                                , String.valueOf(groupMember.getMemberType()));
                    } else {
                        LogUtils.d(TAG, "**********新的成员Id,新增成员*****:" + String.valueOf(groupMember.getMemberId()));
                        // A new member is stored only when the current user's row for its group
                        // exists. Pass two ensures this when the gInf entry's userid equals the
                        // stored userId; otherwise the member is dropped without any log.
                        ArrayList<GroupInfoDB> groupdbList = (ArrayList<GroupInfoDB>) DataSupport.where("userid = ? and groupid = ?", SharePreferenceUtils.getInstance(c).readString("userId"), groupMember.getGroupId() + "").find(GroupInfoDB.class);
                        if (groupdbList != null && groupdbList.size() > 0) {
                            groupdbList.get(0).getMemberList().add(groupMember);
                            groupMember.save();
                            groupdbList.get(0).save();
                        }
                    }
                }
            }
        }
        // The callback fires synchronously on the calling thread, after all three passes.
        if (onFinshSaveDB != null) {
            onFinshSaveDB.onFinsh();
        }

    }


    /**
     * 从数据库中取回所有群组信息(包括群成员信息)
     */
    public static ArrayList<GroupInfoDB> loadAllGroupInfoByUserId(String userId) {
        //查询群组集合
        LogUtils.e(TAG, "查询的用户id:" + userId);
        return (ArrayList<GroupInfoDB>) DataSupport.where("userid = ?", userId).find(GroupInfoDB.class);
    }

    /**
     * 根据群组id查询群组成员
     */
    public static ArrayList<GroupMemberDB> findMemberListById(int groupid) {
        // Matches on groupid only, so the result can mix members stored under the same group id
        // for different users.
        return (ArrayList<GroupMemberDB>) DataSupport.where("groupid = ?", String.valueOf(groupid)).find(GroupMemberDB.class);
    }


    /**
     * 概述：根据userdbid获取用户的基本信息
     */
    public static ArrayList<User> loadAllUserInfo(String userdbid) {
        return (ArrayList<User>) DataSupport.where("userdbid = ?", userdbid).find(User.class);
    }

    /**
     * 概述：保存用户的新信息
     */
    public static void saveUserInfo(User user) {
        // When no row has this userdbid, nothing is written, so this method never inserts a user.
        ArrayList<User> list = (ArrayList<User>) DataSupport.where("userdbid = ?", String.valueOf(user.getUserDBid())).find(User.class);
        if (list != null && list.size() > 0) {
            LogUtils.e(TAG, "数据库有这个用户信息，更新用户信息");
            ContentValues values = new ContentValues();
            values.put("addr", user.getAddr());
            values.put("email", user.getEmail());
            values.put("password", user.getPassword());
            values.put("phone", user.getPhone());
            values.put("sex", user.getSex());
            values.put("tel", user.getTel());
            values.put("username", user.getUserName());
            // Only these seven columns are overwritten; the icon is changed through updateUserIcon
            // instead. SQLite accepts == as equality.
            DataSupport.updateAll(User.class, values, "userdbid==? ", String.valueOf(user.getUserDBid()));
        }
    }

    /**
     * 概述：替换保存用户的头像地址
     */
    public static void updateUserIcon(String iconUrl, String userId) {
        User user = new User();
        user.setIcon(iconUrl);
        // Updating from a blank User writes only the icon just set, to every row whose userdbid
        // matches.
        user.updateAll("userdbid = ?", userId);
    }

    /**
     * 概述：替换保存群成员和“我”在这个群的头像地址
     */
    public static void updateGroupIcon(String iconUrl, String userId) {
        GroupMemberDB user = new GroupMemberDB();
        user.setIcon(iconUrl);
        // Every member row with this member id gets the icon across all groups, which covers the
        // user's own entry in each group.
        user.updateAll("memberid = ?", userId);
    }

    /**
     * 概述：根据群组id删除相应的群组、成员和最近联系人数据
     */
    public static void deleteGroupForId(int groupid) {
        // Groups and members are deleted by group id for all users, while recent contacts are
        // deleted only for the current user's id.
        int groupCount = DataSupport.deleteAll(GroupInfoDB.class, " groupid = ?", "" + groupid);
        LogUtils.e(TAG, "删除孩子（群组）影响的行数" + groupCount);
        int memberCount = DataSupport.deleteAll(GroupMemberDB.class, " groupid = ?", "" + groupid);
        LogUtils.e(TAG, "删除孩子（群成员）影响的行数" + memberCount);
        int recentCount = DataSupport.deleteAll(RecentContactsDB.class, " groupid = ? and userid =? ", "" + groupid, SharePreferenceUtils.getInstance(c).readString("userId"));
        LogUtils.e(TAG, "删除最近联系人" + recentCount);
    }

    /**
     * 概述：删除每个群组的历史对话记录
     */
    public static void deleteGroupMesszgeForId(int groupid) {
        ArrayList<GroupInfoDB> list = (ArrayList<GroupInfoDB>) DataSupport.where(" groupid = ?", "" + groupid).find(GroupInfoDB.class);
        if (list == null || list.size() == 0) {
            return;
        }
        // Messages link to a group through its row id, so the first matching group row's id
        // selects which messages are deleted. An unknown group id returns before anything is
        // deleted.
        int groupinfodb_id = list.get(0).getId();
        int count = DataSupport.deleteAll(ChatMessageDB.class, " groupinfodb_id = ?", "" + groupinfodb_id);
        LogUtils.e(TAG, "删除语音信息数据影响的行数" + count);
    }

    /**
     * 概述：查询该最近联系人中是否已经存在此人
     */
    public static boolean findRecentContacts(String userId, int groupid) {
        ArrayList<RecentContactsDB> list = (ArrayList<RecentContactsDB>) DataSupport.where(" groupid = ? and userid = ?", "" + groupid, "" + userId).find(RecentContactsDB.class);
        return list == null || list.size() <= 0 ? false : true;
    }

    /**
     * 概述：保存到最近联系人中
     */
    public static void saveRecentContacts(String userId, int groupId) {
        // Inserts without checking for an existing row, so a duplicate check has to come from
        // findRecentContacts. userId must be numeric, or parseInt throws NumberFormatException.
        RecentContactsDB recent = new RecentContactsDB();
        recent.setGroupId(groupId);
        recent.setUserId(Integer.parseInt(userId));
        recent.save();
    }


    public OnFinshSaveDB getOnFinshSaveDB() {
        return onFinshSaveDB;
    }

    public void setOnFinshSaveDB(OnFinshSaveDB onFinshSaveDB) {
        this.onFinshSaveDB = onFinshSaveDB;
    }

    /**
     * Invoked once at the end of saveGroupInfoAndMemBerIntoDB when a non-null listener is passed
     * in.
     */
    public interface OnFinshSaveDB {
        void onFinsh();
    }


}
