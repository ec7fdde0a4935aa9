/*
 * Fetches the user's group list from the server, then each group's member list, and writes both
 * into the local database, sending a broadcast when the save finishes. doInBackground only starts
 * the first request; the replies come back through callbacks that post messages to mHandler, where
 * the rest of the work runs. Group rows and member rows build up in gInfoDB and
 * groupMemberDBLists, and REQUEST_COUNT is checked against GROUP_CONT so the save runs once the
 * last member reply arrives, success or failure. With no network connection nothing is requested.
 */
package com.ixmelia.doting.asynctask;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Request;
import com.ixmelia.doting.bean.ChatGroupMsgBean;
import com.ixmelia.doting.bean.GroupChat;
import com.ixmelia.doting.bean.GroupMember;
import com.ixmelia.doting.bean.db.GroupInfoDB;
import com.ixmelia.doting.bean.db.GroupMemberDB;
import com.ixmelia.doting.bean.json.MyJsonMessage;
import com.ixmelia.doting.bean.json.list;
import com.ixmelia.doting.fragment.Fragment_Home;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.DBUtils;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.utils.NetWorkUtils;
import com.ixmelia.doting.utils.OkHttpUtils;
import com.zhy.http.okhttp.callback.ResultCallback;

import java.util.ArrayList;

public class LoadGroupAsynTask extends AsyncTask<String, Void, String> {
    private static final String TAG = LoadGroupAsynTask.class.getSimpleName();
    private Context context;
    /**
     * Member replies received so far, counting failures as well as successes.
     */
    private int REQUEST_COUNT = 0;
    /**
     * Member requests to wait for; set to the group count before any member request is sent.
     */
    private int GROUP_CONT = 0;
    /**
     * Stays null until a group list with status 0 arrives.
     */
    ArrayList<GroupChat> gInfo = null;
    /**
     * Never cleared, so these two lists only grow over the life of one task.
     */
    ArrayList<GroupInfoDB> gInfoDB = new ArrayList<>();
    ArrayList<GroupMemberDB> groupMemberDBLists = new ArrayList<>();
    /**
     * Message codes have meaning only inside mHandler's switch.
     */
    private static final int MSG_GROUP_SUCCESS = 35;
    private static final int MSG_GROUP_FAIL = 34;
    private static final int MSG_GROUP_MEMBER_SUCCESS = 2390;
    private static final int MSG_GROUP_MEMBER_FAIL = 2134;
    private ArrayList<ChatGroupMsgBean> chatGroupMsg = new ArrayList<>();
    private String userId = "";

    public LoadGroupAsynTask(String userId, Context context) {
        this.userId = userId;
        this.context = context;
    }


    @Override
    protected String doInBackground(String... params) {
        LogUtils.e(TAG, "doInBackground  加载群组信息");
        // The result arrives through callbacks to mHandler, not through this method's return
        // value.
        getALLGroupInfo();
        return "";
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }


    /***
     * 获取群组信息
     *
     */
    public void getALLGroupInfo() {
        // Offline, no request is sent, so nothing is saved and no broadcast is sent.
        if (NetWorkUtils.getInstance(context).getConnectState() != NetWorkUtils.NetWorkState.NONE) {
            LogUtils.e(TAG, "获取组列表userId:" + userId);
            // The user id is appended straight to the URL; the POST body is an empty JSON object.
            String url = CommonURL.GET_ALL_GROUP_INFO + userId;
            LogUtils.e(TAG, "获取组列表url:" + url);
            JSONObject jo = new JSONObject();
            OkHttpUtils okHttpUtils = new OkHttpUtils(context);
            okHttpUtils.Post(url, jo, new ResultCallback<MyJsonMessage<list<GroupChat>>>() {
                @Override
                public void onError(Request request, Exception e) {
                    // Both callbacks hand their result to mHandler, so all processing runs on that
                    // handler's thread.
                    mHandler.obtainMessage(MSG_GROUP_FAIL, e).sendToTarget();
                }

                @Override
                public void onResponse(MyJsonMessage<list<GroupChat>> response) {
                    mHandler.obtainMessage(MSG_GROUP_SUCCESS, response).sendToTarget();
                }
            });
        }
    }

    /**
     * Handler() binds to the looper of the thread that constructs this task, which runs each
     * handleMessage.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GROUP_SUCCESS:
                    MyJsonMessage<list<GroupChat>> info = (MyJsonMessage<list<GroupChat>>) msg.obj;
                    // Only status 0 counts as success; otherwise no member requests are made. No
                    // data is the server's empty list.
                    if (info.getStatus() == 0) {
                        gInfo = info.getData() == null ? new ArrayList<GroupChat>() : (ArrayList<GroupChat>) info.getData().getList();
                        LogUtils.d(TAG, "组的长度：" + gInfo.size());
                        chatGroupMsg.clear();
                        for (GroupChat groupc : gInfo) {
                            // Each group gives one database row tagged with userId and one
                            // ChatGroupMsgBean with the same id, icon and name.
                            gInfoDB.add(new GroupInfoDB(userId, groupc.getId(), groupc.getIcon(), groupc.getGroupName()));
                            ChatGroupMsgBean cGM = new ChatGroupMsgBean();
                            cGM.setGroupId(groupc.getId());
                            cGM.setIcon(groupc.getIcon());
                            cGM.setGroupName(groupc.getGroupName());
                            chatGroupMsg.add(cGM);
                        }
                        // Member requests start 400 ms later, on a new Handler bound to this same
                        // looper.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (gInfo != null && gInfo.size() > 0) {
                                    // Example: with 3 groups GROUP_CONT becomes 3 before any
                                    // request, so the save waits for the third reply of either
                                    // kind.
                                    GROUP_CONT = gInfo.size();
                                    for (int i = 0; i < gInfo.size(); i++) {
                                        // Replies may come back in any order; they are only
                                        // counted, not matched to a group.
                                        getGroupMember(gInfo.get(i).getId());
                                    }
                                } else {
                                    // No group: nothing to ask members of, so the save (which drops
                                    // the local groups) and its broadcast run at once.
                                    DBUtils.newInstance(context);
                                    DBUtils.saveGroupInfoAndMemBerIntoDB(gInfoDB, groupMemberDBLists, onFinsh);
                                }
                            }
                        }, 400);

                    }
                    break;
                case MSG_GROUP_FAIL:
                    break;
                case MSG_GROUP_MEMBER_SUCCESS:
                    MyJsonMessage<list<GroupMember>> groupMember = (MyJsonMessage<list<GroupMember>>) msg.obj;
                    // A non-zero status or null data adds no members, but the reply still counts
                    // toward completion below.
                    if (groupMember.getStatus() == 0 && groupMember.getData() != null) {
                        ArrayList<GroupMember> gMember = (ArrayList<GroupMember>) groupMember.getData().getList();
                        LogUtils.d(TAG, "组成员长度：" + gMember.size());
                        for (GroupMember gm : gMember) {
                            // Members of every group go into one shared list, each row carrying
                            // its own group id.
                            groupMemberDBLists.add(new GroupMemberDB(gm.getId(), gm.getIcon(), gm.getNickName(), gm.getMemberId(), gm.getMemberType(), gm.getGroupId()));
                        }
                    }
                    REQUEST_COUNT++;
                    LogUtils.e(TAG, "当请求的次数:"+REQUEST_COUNT+"需要请求的次数:"+GROUP_CONT);
                    // Example: with 3 groups, replies bring REQUEST_COUNT to 1, 2, then 3, and
                    // only the third meets the test and saves.
                    if(REQUEST_COUNT>=GROUP_CONT){
                        LogUtils.e(TAG,"获取完成所有组信息，开始获取未读信息,并保存到数据库中");
                        DBUtils.newInstance(context);
                        DBUtils.saveGroupInfoAndMemBerIntoDB(gInfoDB, groupMemberDBLists,onFinsh);
                    }
                    break;
                case MSG_GROUP_MEMBER_FAIL:
                    LogUtils.e(TAG, "请求群成员失败");
                    REQUEST_COUNT++;
                    // a failed last request still completes the batch
                    if(REQUEST_COUNT>=GROUP_CONT){
                        DBUtils.newInstance(context);
                        DBUtils.saveGroupInfoAndMemBerIntoDB(gInfoDB, groupMemberDBLists,onFinsh);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Called when DBUtils finishes the save; sends a broadcast whose action is a constant defined
     * in Fragment_Home.
     */
    DBUtils.OnFinshSaveDB onFinsh =new DBUtils.OnFinshSaveDB() {
        @Override
        public void onFinsh() {
            LogUtils.e(TAG,"所有组信息保存到数据库完成.....");
            context.sendBroadcast(new Intent(Fragment_Home.INTENT_FLAG_SAVE_SUCCESS_GROOUP));
        }
    };

    /**
     * Same pattern as the group request: offline, nothing is sent and this group never adds to
     * REQUEST_COUNT.
     */
    private void getGroupMember(int groupId) {
        if (NetWorkUtils.getInstance(context).getConnectState() != NetWorkUtils.NetWorkState.NONE) {
            String url = CommonURL.GET_GROUP_MEMBER_LIST + groupId;
            JSONObject jo = new JSONObject();
            OkHttpUtils okHttpUtils = new OkHttpUtils(context);
            okHttpUtils.Post(url, jo, new ResultCallback<MyJsonMessage<list<GroupMember>>>() {
                @Override
                public void onError(Request request, Exception e) {
                    mHandler.obtainMessage(MSG_GROUP_MEMBER_FAIL, e).sendToTarget();
                }

                @Override
                public void onResponse(MyJsonMessage<list<GroupMember>> response) {
                    mHandler.obtainMessage(MSG_GROUP_MEMBER_SUCCESS, response).sendToTarget();
                }
            });
        }
    }
}
