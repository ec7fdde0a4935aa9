/*
 * Shows the current user's chat groups, read from the local database, and opens a chat when a
 * group is tapped. Each onResume queues a load on a single background thread. The load builds a
 * fresh ChatGroupMsgBean list from the GroupInfoDB rows and posts it to mHandler, which stores it
 * as chatGroupMsg and gives it to the adapter. mHandler can also merge unread counts and each
 * group's latest message into chatGroupMsg by matching group ids. Tapping a row starts
 * ChatingActivity with that group id and stores the group as a recent contact of the user if it is
 * not already stored.
 */
package com.ixmelia.doting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.activity.chat.ChatingActivity;
import com.ixmelia.doting.adapter.MyLatelyListAdapter;
import com.ixmelia.doting.bean.ChatGroupMsgBean;
import com.ixmelia.doting.bean.ChatNotReadBean;
import com.ixmelia.doting.bean.ChatNotReadDetailBean;
import com.ixmelia.doting.bean.db.GroupInfoDB;
import com.ixmelia.doting.bean.json.MyJsonMessage;
import com.ixmelia.doting.bean.json.list;
import com.ixmelia.doting.utils.CommonUtil;
import com.ixmelia.doting.utils.DBUtils;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GroupListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private final String TAG = "GroupListActivity";
    private View head;
    private ImageView img_left, img_right;
    private TextView title;
    private SharePreferenceUtils sp;
    private static final int MSG_GROUP_SUCCESS = 0X956;
    private static final int MSG_GROUP_FAIL = 0X856;

    /**
     * Handled by mHandler's merge branch; MSG_NOTREAD_FAIL has no case there and falls to default.
     */
    private static final int MSG_NOTREAD_SUCCESS = 0X20;// 获取未读信息 --成功返回
    private static final int MSG_NOTREAD_FAIL = 0X27;// 获取未读信息--失败返回

    /**
     * Created on first resume and then reused, so loads from repeated resumes run one at a time,
     * in order.
     */
    private ExecutorService singleThreadExecutor;
    private ListView listview_lately;
    /**
     * Owned by the main thread and replaced by each load. onItemClick indexes it by row, which
     * matches because it is always the list last passed to the adapter.
     */
    private ArrayList<ChatGroupMsgBean> chatGroupMsg = new ArrayList<ChatGroupMsgBean>();
    private MyLatelyListAdapter adapter;
    private ArrayList<ChatNotReadBean> notReadList = null;

    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Compares every group with every unread entry. A group whose id matches gets that
                // entry's unread count and its latest message's time, type, sender type, content
                // and audio length; for example, an entry for group 12 with unreadCount 3 sets
                // that group's count to 3.
                case MSG_NOTREAD_SUCCESS: {// 未读信息合并到群组列表
                    MyJsonMessage<list<ChatNotReadBean>> notReadInfo = (MyJsonMessage<list<ChatNotReadBean>>) msg.obj;
                    if (notReadInfo.getStatus() == 0) {
                        if (notReadInfo.getData() != null) {
                            notReadList = (ArrayList<ChatNotReadBean>) notReadInfo.getData().getList();
                            if (chatGroupMsg != null && chatGroupMsg.size() > 0) {
                                for (int i = 0; i < chatGroupMsg.size(); i++) {
                                    for (int j = 0; j < notReadList.size(); j++) {
                                        if (notReadList.get(j).getGroupId() == chatGroupMsg.get(i).getGroupId()) {
                                            ChatNotReadDetailBean ddMsg = notReadList.get(j).getDdMsg();
                                            LogUtils.e(TAG, "未读信息的chatGroupMsg长度:" + chatGroupMsg.size());
                                            chatGroupMsg.get(i).setUnReadNum(notReadList.get(j).getUnreadCount());
                                            chatGroupMsg.get(i).setTime(ddMsg.getSendTime());
                                            chatGroupMsg.get(i).setMsgTyep(ddMsg.getMsgType());
                                            chatGroupMsg.get(i).setSenderType(ddMsg.getSenderType());
                                            chatGroupMsg.get(i).setContent(ddMsg.getContent());
                                            chatGroupMsg.get(i).setLength(ddMsg.getAudioLength());
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // On a non-zero status only an error is shown; the adapter is still reset
                        // with the current list below.
                        CommonUtil.showMsg(GroupListActivity.this, getResources().getString(R.string.load_error));
                    }
                    adapter.setData(chatGroupMsg, true);
                    break;
                }
                case MSG_GROUP_SUCCESS:
                    // The worker's new beans replace the old ones, so unread fields merged into
                    // the previous list are not carried over.
                    chatGroupMsg = (ArrayList<ChatGroupMsgBean>) msg.obj;
                    adapter.setData(chatGroupMsg, true);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grouplist);
        initViews();
        initEvents();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (singleThreadExecutor == null) {
            singleThreadExecutor = Executors.newSingleThreadExecutor();
        }
        singleThreadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Exceptions are caught and printed so a failed load leaves the list as it was
                // instead of ending the worker's task with an error.
                try {
                    LogUtils.e(TAG, "线程获取本地的数据库群组信息");
                    getALLGroupInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void initViews() {
        head = findViewById(R.id.head_grouplist);
        // The lookups are scoped to the header view, so these ids resolve inside the header
        // layout.
        img_left = (ImageView) head.findViewById(R.id.img_back);
        title = (TextView) head.findViewById(R.id.txt_title);
        img_right = (ImageView) head.findViewById(R.id.img_right);
        title.setText("群组");
        img_right.setBackgroundResource(R.drawable.main_add);
        img_right.setVisibility(View.VISIBLE);
        listview_lately = (ListView) findViewById(R.id.listview_group);
    }

    @Override
    protected void initEvents() {
        listview_lately.setOnItemClickListener(this);
        img_left.setOnClickListener(this);
        img_right.setOnClickListener(this);
        // The adapter is built here, during onCreate and before onResume queues any load, so
        // mHandler always finds it when calling setData.
        adapter = new MyLatelyListAdapter(this);
        listview_lately.setAdapter(adapter);
        // loadDBGroupInfo and onItemClick read "userId" through sp, so initEvents must run before
        // either.
        sp = SharePreferenceUtils.getInstance(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ChatingActivity.class);
        // position indexes chatGroupMsg, the same list the adapter displays.
        int groupId = chatGroupMsg.get(position).getGroupId();
        LogUtils.e(TAG, "点击聊天，跳转到聊天界面传递过去的组Id:" + groupId);
        intent.putExtra("groupId", groupId);// 群里id
        startActivity(intent);
        // 保存到本地数据库最近联系人表
        DBUtils.newInstance(GroupListActivity.this);
        // Checking first keeps a group from being stored twice as a recent contact of the same
        // userId.
        boolean isFind = DBUtils.findRecentContacts(sp.readString("userId"), groupId);
        if (!isFind) {
            // 保存联系人
            DBUtils.newInstance(GroupListActivity.this);
            DBUtils.saveRecentContacts(sp.readString("userId"), groupId);
        }

    }

    /**
     * 获取群组信息
     */
    public void getALLGroupInfo() {
        // 群组信息
        loadDBGroupInfo();// 加载本地数据库组信息
    }

    /**
     * 加载本地群组信息
     */
    private void loadDBGroupInfo() {
        // Runs on the executor thread, so only the newly built list is handed to the main thread
        // below.
        ArrayList<GroupInfoDB> groupInfo = DBUtils.loadAllGroupInfoByUserId(sp.readString("userId"));
        LogUtils.v(TAG, "本地组长度：" + groupInfo.size());
        // A new list on each load, so repeated resumes do not append the same groups again; the
        // main thread takes it over in mHandler, so the worker never changes the list shown.
        ArrayList<ChatGroupMsgBean> groups = new ArrayList<ChatGroupMsgBean>();
        if (groupInfo != null && groupInfo.size() > 0) {
            int count = 0;
            for (GroupInfoDB groupInfoDB : groupInfo) {
                ChatGroupMsgBean cGM = new ChatGroupMsgBean();
                cGM.setGroupId(groupInfoDB.getGroupId());
                cGM.setIcon(groupInfoDB.getIcon());
                cGM.setGroupName(groupInfoDB.getGroupName());
                groups.add(cGM);
                count++;
                // 每查询到一个显示一个
                LogUtils.d(TAG, "加载本地数据库的组信息-----------" + "查询到一个显示一个，，设置适配器----------");

            }
            // 设置数据
            mHandler.obtainMessage(MSG_GROUP_SUCCESS, groups).sendToTarget();
        } else {
            // An empty list is still posted so the adapter shows no rows rather than groups from
            // an earlier load.
            mHandler.obtainMessage(MSG_GROUP_SUCCESS, groups).sendToTarget();
            CommonUtil.showMsg(this, "您还未加入任何组");
        }

    }

}
