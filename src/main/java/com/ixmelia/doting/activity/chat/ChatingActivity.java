/*
 * Runs a group voice-chat screen. On resume it asks the server for a page of messages, merges the
 * result into msgList and falls back to the local LitePal table when the request fails, returns no
 * data or returns a non-zero status. A hold-to-talk button records an AMR clip, shows it at once
 * as a pending row and uploads the file. Once the upload succeeds it announces the clip over
 * MainActivity.binder. Socket messages arrive as broadcasts and are either matched to a pending
 * row through testTimeOutList or appended as new rows, then stored locally. msgList is shared by
 * the adapter, the loaders, the receiver, the upload callbacks and MyTimeOutThread, which marks
 * unanswered sends as failed so a tap can re-upload them.
 */
package com.ixmelia.doting.activity.chat;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Request;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.ChatFriendDetailedActivity;
import com.ixmelia.doting.activity.ChatGroupDetailedActivity;
import com.ixmelia.doting.activity.MainActivity;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.adapter.ChatAdapter;
import com.ixmelia.doting.adapter.ChatRoomAdapter;
import com.ixmelia.doting.bean.db.ChatMessageDB;
import com.ixmelia.doting.bean.db.GroupInfoDB;
import com.ixmelia.doting.bean.db.GroupMemberDB;
import com.ixmelia.doting.bean.json.ChatMessage;
import com.ixmelia.doting.bean.json.ChatMessageJson;
import com.ixmelia.doting.bean.json.DataList;
import com.ixmelia.doting.bean.json.MyJsonMessage;
import com.ixmelia.doting.utils.CommonMsg;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.FileUtils;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.utils.OkHttpUtils;
import com.ixmelia.doting.utils.SharePreferenceUtils;
import com.ixmelia.doting.utils.SoundMeter;
import com.ixmelia.doting.utils.TimeUtils;
import com.ixmelia.doting.utils.Utils;
import com.ixmelia.doting.view.xlistview.XListView;
import com.zhy.http.okhttp.callback.ResultCallback;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 * Acts as its own listener for three sources: header clicks, XListView pull-to-refresh (which
 * loads older pages) and list scroll state (which tracks whether the newest row is in view).
 */
public class ChatingActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, AbsListView.OnScrollListener {
    private final String TAG = ChatingActivity.class.getSimpleName();

    private ImageView ivBack, imgRight;
    private TextView tvTitle, tvLeft;

    private ImageView volume;
    private Button btnReord;
    private LinearLayout voice_rcd_hint_rcding;
    private TextView recordingHint;
    /**
     * Delay in milliseconds between amplitude reads while recording, used both for the first poll
     * and for each repost of mPollTask.
     */
    private static final int POLL_INTERVAL = 300;
    /**
     * What-code handled by mHandler with a plain adapter refresh.
     */
    private static final int FINSH_PLAY = 101;
    private XListView msgListView;
    /**
     * Set on each ACTION_DOWN and updated on ACTION_MOVE; true when the finger has moved above the
     * button's top edge, in which case release deletes the clip instead of sending it.
     */
    private Boolean isGiveUp;
    private ChatAdapter chatRoomAdapter;
    /**
     * True while no recording is in progress. ACTION_DOWN starts a recording only when it is true
     * and then clears it; release and the countdown's onFinish set it back.
     */
    private boolean flag = true;
    private MediaPlayer player;
    private View rcChatPopup;
    private SoundMeter mSensor;
    /**
     * Voice cache directory; a locally recorded clip lives at fatherPath + voiceName, and that
     * full path is stored as the pending message's file URL.
     */
    private String fatherPath;
    private Long endVoiceT;
    private Long startVoiceT;
    /**
     * Name of the clip being recorded, a fresh UUID plus ".amr" for each press that starts
     * recording.
     */
    String voiceName = "";
    private final int TESTTIMEOUT_MESSAGE = 10086;
    /**
     * What-code posted after a page has been merged, so the read position is reported once the
     * list is filled.
     */
    private final int ONRESUME_SOCKET_upDataMessageRead = 8;

    /**
     * Rows shown by the adapter; new rows are appended at the end and pull-to-refresh rows are
     * inserted at index 0, and every position passed by adapter callbacks indexes this list.
     */
    private List<ChatMessage> msgList = new ArrayList<ChatMessage>();
    /**
     * Server group id from the launching intent, -1 when the extra is missing; all queries and
     * outgoing messages are scoped by it.
     */
    private int groupId = 0;
    /**
     * Local primary key of this group's GroupInfoDB row, which ChatMessageDB rows reference
     * through their groupinfodb_id column; it stays 0 when the group is not stored locally.
     */
    private int groupinfodb_id = 0;
    private int memberId = 0;
    /**
     * Server-side membership id of the current user in this group, sent as "id" in read reports;
     * it stays 0 if no matching GroupMemberDB row exists.
     */
    private int memberInGroupId = 0;
    /**
     * Lower message-id bound sent with page requests; onResume sets it to the oldest id of the
     * newest local page, and pull-to-refresh moves it further back.
     */
    public long beginMsgId = 0;
    /**
     * Upper message-id bound; onPause resets it to 0 so the next load asks for the newest page,
     * and each load then sets it to the oldest id it received.
     */
    public long endMsgId = 0;
    /**
     * Current user's id, read once from preferences when the activity object is built; parsing
     * throws NumberFormatException if the stored value is missing or not a number.
     */
    private int sendId = Integer.parseInt(SharePreferenceUtils.getInstance(this).readString("userId"));
    /**
     * Count of incoming rows that arrived while the list was scrolled away from the bottom, shown
     * in chatingTipTV and reset to 0 when the user scrolls back down.
     */
    private int currentNewMessageCount = 0;
    private MyTimeOutThread testTimeOutThread;
    private TextView chatingTipTV;

    /**
     * Index in msgList of the clip last started; -1 until something plays, and onPause checks it
     * before touching currentPlayImageView.
     */
    private int currentPlayPosition = -1;
    private ImageView currentPlayImageView;
    private TextView countDownTv;
    /**
     * Page size used for server requests and for every local query here; 15 rows per page.
     */
    private int limitCount = 15;
    /**
     * Maximum recording length in seconds; startCountDownTimer turns 15 into a 15000 ms countdown
     * that auto-sends the clip.
     */
    private int countDownTime = 15;
    private MyCount mc;
    /**
     * Index of the row whose upload is in flight, set by the most recent send or resend; upload
     * failures mark this index as failed.
     */
    private int currentItem;
    private boolean isCountDownTimerFinish;
    /**
     * Row whose sender icon opened the friend-detail screen; the next successful load scrolls
     * there instead of to the bottom, then resets it to -1.
     */
    private int currentClickIconPosition = -1;
    /**
     * Path suffix appended to the upload URL, built once in initViews as "/groupId/memberId/1";
     * for group 12 and user 34 it becomes "/12/34/1".
     */
    private StringBuffer url = new StringBuffer();
    /**
     * Guards a one-time check on the first incoming message for this group, after which it stays
     * false.
     */
    private boolean isEmptyTable = true;
    /**
     * True when the last row was visible at the last idle scroll state; incoming rows auto-scroll
     * when true and bump the unread badge when false.
     */
    private boolean isScrollButton = true;
    /**
     * Set from the group-detail screen's result; while true, onResume empties msgList instead of
     * loading.
     */
    private boolean isCleanLocalMessage = false;
    /**
     * Maps member id to icon string for this group; it is filled before the adapter is created
     * because the adapter receives it in its constructor.
     */
    private Map<Integer, String> iconMap = new HashMap<>();
    /**
     * Group mute mode read from GroupInfoDB in onResume; the value 0 lets incoming messages play a
     * sound and vibrate.
     */
    private int messageTipMode;
    /**
     * Messages received for other groups while this screen is open, shown in the left header label
     * as a count in parentheses.
     */
    private int newOtherChatingCount;
    /**
     * Own messages shown but not yet echoed by the socket; MyTimeOutThread scans it for timeouts
     * and removeTimeOutList takes entries out when the echo arrives.
     */
    private List<ChatMessage> testTimeOutList = new ArrayList<ChatMessage>();
    /**
     * Loop condition of MyTimeOutThread; stopTimeOutThread clears it so the thread exits after its
     * current sleep.
     */
    private boolean isTestTimeOuting = true;
    /**
     * Seconds a pending message may wait for its echo before the timeout thread marks it failed
     * (state 2).
     */
    private int sendMessageTimeOut = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.e(TAG, "onCreate");
        setContentView(R.layout.activity_chat);
        // initViews must run before initEvents, because initEvents attaches listeners to the views
        // and header items that initViews looks up.
        initViews();
        initEvents();
        startTimeOutThread();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws whatever msgList already holds so the previous rows stay on screen while the new
        // page is requested.
        chatRoomAdapter.refresh(msgList);

        // Reads the group's mute mode; when no row exists, messageTipMode keeps its earlier value,
        // 0 on first use.
        List<GroupInfoDB> infoDB = DataSupport.where("groupid==?", "" + groupId).find(GroupInfoDB.class);
        if (infoDB.size() == 0 || infoDB == null) {

        } else {
            messageTipMode = infoDB.get(0).getMuteMode();
        }
        // Newest limitCount local rows, sorted by descending id, so the last element is the oldest
        // of the page; for ids 100 down to 86, beginMsgId becomes 86.
        List<ChatMessageDB> msgListDB = DataSupport.where("groupinfodb_id==?", "" + groupinfodb_id)
                .limit(limitCount).order("chatmessageid desc").find(ChatMessageDB.class);

        if (msgListDB != null && msgListDB.size() != 0) {
            beginMsgId = msgListDB.get(msgListDB.size() - 1).getChatMessageId();
            LogUtils.e(TAG, "  onResume    beginMsgId" + beginMsgId + "  endMsgId " + endMsgId);
        }
        // After the user cleared history, the list is emptied and nothing is loaded; this repeats
        // on every resume until another group-detail result changes the flag.
        if (isCleanLocalMessage) {
            msgList.clear();
        } else {
            loadMsgList(groupId, beginMsgId, endMsgId);
        }


    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in initEvents and stops the timeout thread, which
        // would otherwise keep polling after the screen is gone.
        super.onDestroy();
        msgList.clear();
        unregisterReceiver(msgReceiver);
        stopTimeOutThread();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing endMsgId makes the next onResume request the newest page rather than continue
        // from the last bound.
        endMsgId = 0;
        upDataMessageRead();
        // Stops a playing clip and returns the last started row's icon to its static frame, with
        // outgoing and incoming rows using different images.
        if (player.isPlaying() && player != null) {
            player.pause();
            player.stop();
            if (currentPlayPosition != -1) {
                AnimationDrawable animation = (AnimationDrawable) currentPlayImageView.getDrawable();
                animation.stop();
                if (msgList.get(currentPlayPosition).getIsSend()) {
                    currentPlayImageView.setBackgroundResource(R.drawable.chatto_voice_playing_f3);
                } else {
                    currentPlayImageView.setBackgroundResource(R.drawable.chatfrom_voice_playing_f3);
                }
            }
        }

    }

    /**
     * Reports how far the user has read by sending
     * {"type":2,"data":{"id":memberInGroupId,"msgId":newest local id}} over the socket binder;
     * msgId is 0 when the table has no rows for this group, and nothing is sent while msgList is
     * empty.
     */
    private void upDataMessageRead() {
        if (msgList.size() != 0) {
            JSONObject jsonUpData = new JSONObject();
            jsonUpData.put("type", 2);
            JSONObject jsonData = new JSONObject();
            jsonData.put("id", memberInGroupId);
            List<ChatMessageDB> chatDBList = DataSupport.where("groupinfodb_id == ?", "" + groupinfodb_id)
                    .limit(limitCount).order("chatmessageid desc").find(ChatMessageDB.class);
            if (chatDBList != null && chatDBList.size() > 0) {
                jsonData.put("msgId", chatDBList.get(0).getChatMessageId());
            } else {
                jsonData.put("msgId", 0);
            }
            jsonUpData.put("data", jsonData);
            String codeUTF8 = "";
            try {
                // URLDecoder.decode turns %XX escapes into characters and '+' into spaces; if the
                // charset is rejected the string stays empty and the raw JSON text is sent
                // instead.
                codeUTF8 = URLDecoder.decode(jsonUpData.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(codeUTF8)) {
                codeUTF8 = jsonUpData.toString();
            }
            LogUtils.e(TAG, "socket 更新已读未读 :" + codeUTF8);
            MainActivity.binder.send(codeUTF8);
        }
    }

    /**
     * Requests one page bounded by beginMsgIdTemp and endMsgIdTemp and appends new rows to the end
     * of msgList, skipping ids already shown. On network error, null data or a non-zero status it
     * uses the newest local page instead. The success path also stores server rows that are
     * missing locally and then queues a read report.
     */
    private void loadMsgList(final int groupId, final long beginMsgIdTemp, final long endMsgIdTemp) {
        JSONObject jsonGetList = new JSONObject();
        jsonGetList.put("groupId", groupId);
        jsonGetList.put("pageSize", limitCount);
        jsonGetList.put("beginMsgId", beginMsgIdTemp);
        jsonGetList.put("endMsgId", endMsgIdTemp);
        new OkHttpUtils(this).Post(CommonURL.GET_MSG_LIST, jsonGetList, new ResultCallback<MyJsonMessage<DataList<ChatMessageJson>>>() {
            @Override
            public void onError(Request request, Exception e) {
                // Offline path: takes the newest local page, records its oldest id as endMsgId,
                // and appends rows that are not already shown.
                List<ChatMessageDB> chatDBList = DataSupport.where("groupinfodb_id == ?", "" + groupinfodb_id)
                        .limit(limitCount).order("chatmessageid desc").find(ChatMessageDB.class);
                if (chatDBList != null && chatDBList.size() != 0) {
                    LogUtils.e(TAG, "连接网络失败 ...数据库中获取数据" + chatDBList.size());
                    endMsgId = chatDBList.get(chatDBList.size() - 1).getChatMessageId();
                    LogUtils.e(TAG, "beginMsgId==" + beginMsgId + "   endMsgId==" + endMsgId);
                    // Walks the descending rows from last to first so they are appended oldest
                    // first; rows with ids 100 down to 86 end up as 86, 87, …, 100.
                    for (int i = chatDBList.size() - 1; i >= 0; i--) {
                        ChatMessageDB c = chatDBList.get(i);
                        boolean isHave = false;
                        // Linear duplicate check by message id against every shown row, so a page
                        // is merged into what is already on screen rather than added twice.
                        for (int j = 0; j < msgList.size(); j++) {
                            if (c.getChatMessageId() == msgList.get(j).getId()) {
                                isHave = true;
                                break;
                            }
                        }
                        if (isHave) {
                            LogUtils.e(TAG, "服务器与list数据ID一样  ，不进行添加");
                        } else {
                            boolean isSend = false;
                            // The database stores the own-message flag as an int; any non-zero
                            // value means the current user sent the message.
                            if (c.getIsSend() != 0) {
                                isSend = true;
                            }
                            ChatMessage cm = new ChatMessage(c.getChatMessageId(), groupId,
                                    c.getSmsSenderId(), "", c.getSmsTime(), c.getSmsContent(),
                                    c.getSenderType(), 1, c.getAudioLength(), c.getIsPlay(), isSend, true, 1, c.getFile());
                            msgList.add(cm);
                        }

                    }
                    chatRoomAdapter.refresh(msgList);
                    // Jumps to the newest row after the merge.
                    msgListView.setSelection(msgList.size() - 1);
                }

            }

            @Override
            public void onResponse(MyJsonMessage<DataList<ChatMessageJson>> Response) {
                // Status 0 means the request succeeded; null data is handled like an empty server
                // page by reading the local table.
                if (Response.getStatus() == 0) {
                    if (Response.getData() == null) {
                        List<ChatMessageDB> chatDBList = DataSupport.where("groupinfodb_id == ?", "" + groupinfodb_id)
                                .limit(limitCount).order("chatmessageid desc").find(ChatMessageDB.class);
                        if (chatDBList != null && chatDBList.size() != 0) {
                            endMsgId = chatDBList.get(chatDBList.size() - 1).getChatMessageId();
                            LogUtils.e(TAG, "beginMsgId==" + beginMsgId + "   endMsgId==" + endMsgId);
                            for (int i = chatDBList.size() - 1; i >= 0; i--) {
                                ChatMessageDB c = chatDBList.get(i);
                                boolean isHave = false;
                                for (int j = 0; j < msgList.size(); j++) {
                                    if (c.getChatMessageId() == msgList.get(j).getId()) {
                                        isHave = true;
                                        break;
                                    }
                                }
                                if (isHave) {
                                    LogUtils.e(TAG, "服务器与list数据ID一样  ，不进行添加");
                                } else {
                                    boolean isSend = false;
                                    if (c.getIsSend() != 0) {
                                        isSend = true;
                                    }
                                    ChatMessage cm = new ChatMessage(c.getChatMessageId(), groupId,
                                            c.getSmsSenderId(), "", c.getSmsTime(), c.getSmsContent(),
                                            c.getSenderType(), 1, c.getAudioLength(), c.getIsPlay(), isSend, true, 1, c.getFile());
                                    msgList.add(cm);
                                }

                            }
                            chatRoomAdapter.refresh(msgList);
                            msgListView.setSelection(msgList.size() - 1);
                            // After coming back from a sender's detail screen, this restores the
                            // row that was tapped instead of staying at the bottom, and consumes
                            // the saved position.
                            if (currentClickIconPosition != -1) {
                                msgListView.setSelection(currentClickIconPosition);
                                LogUtils.e(TAG, "  onResume    currentClickIconPosition 设置显示的位置" + currentClickIconPosition);
                                currentClickIconPosition = -1;
                            }
                        } else {
                            // With neither server nor local rows, this returns early, so no read
                            // report is queued.
                            return;
                        }
                    } else {
                        // Server rows: endMsgId takes the id of the list's last element, and the
                        // loop walks from that element to the first, appending in that order. The
                        // read below throws on an empty list.
                        ArrayList<ChatMessageJson> tempList = (ArrayList<ChatMessageJson>) Response.getData().getList();
                        endMsgId = tempList.get(tempList.size() - 1).getId();
                        LogUtils.e(TAG, "beginMsgId==" + beginMsgId + "   endMsgId==" + endMsgId);
                        for (int len = tempList.size() - 1; len >= 0; len--) {
                            ChatMessageJson c = tempList.get(len);


                            // The server row carries no played flag here, so the local row with
                            // the same id supplies it; rows not yet stored default to 0, unplayed.
                            List<ChatMessageDB> chatDBList = DataSupport.where("chatmessageid == ? ", "" + c.getId()).find(ChatMessageDB.class);
                            int isPlayDB = 0;
                            if (chatDBList.size() > 0) {
                                isPlayDB = chatDBList.get(0).getIsPlay();
                            }
                            ChatMessage cm = new ChatMessage(c.getId(),
                                    c.getGroupId(), c.getSendId(), "", c.getSendTime(), c.getContent(),
                                    c.getSenderType(), 1, c.getAudioLength(), isPlayDB, isSsend(c.getSendId()), true, 1, c.getFileUrl());

                            boolean isHaveNow = false;
                            for (int j = 0; j < msgList.size(); j++) {

                                if (c.getId() == msgList.get(j).getId()) {
                                    isHaveNow = true;
                                    LogUtils.e(TAG, "onReame msgList存在该条记录");
                                    break;
                                }
                            }
                            if (!isHaveNow) {
                                msgList.add(cm);
                            }

                            // Rows not stored yet are saved: own messages as sent and already
                            // played (1, 1), others as unsent and unplayed (0, 0).
                            if (chatDBList == null || chatDBList.size() == 0) {
                                int isSend = 0;
                                if (isSsend(c.getSendId())) {
                                    isSend = 1;
                                }
                                int isPlay = 0;
                                if (isSend == 1) {
                                    isPlay = 1;
                                }
                                // audioLength arrives as a string and is parsed here; a
                                // non-numeric value throws NumberFormatException out of the
                                // callback.
                                saveMessage(Integer.parseInt(c.getAudioLength()), c.getSendTime(), c.getContent(), c.getFileUrl(), isPlay, isSend, c.getSendId(), c.getId(), c.getSenderType());
                            } else {
                                LogUtils.e(TAG, "服务器存在该条记录了亲..你还想插入？");
                            }

                        }
                        chatRoomAdapter.refresh(msgList);
                        msgListView.setSelection(msgList.size() - 1);
                        if (currentClickIconPosition != -1) {
                            msgListView.setSelection(currentClickIconPosition);
                            LogUtils.e(TAG, "  onResume    currentClickIconPosition 设置显示的位置" + currentClickIconPosition);
                            currentClickIconPosition = -1;
                        }
                    }

                    // Queues the read report through the handler after the adapter has the merged
                    // list, so the reported msgId reflects rows just saved.
                    mHandler.obtainMessage(ONRESUME_SOCKET_upDataMessageRead).sendToTarget();

                } else {
                    // Non-zero status: the newest local page is merged as in the error path, but
                    // endMsgId is left unchanged.
                    List<ChatMessageDB> chatDBList = DataSupport.where("groupinfodb_id == ?", "" + groupinfodb_id)
                            .limit(limitCount).order("chatmessageid desc").find(ChatMessageDB.class);
                    if (chatDBList != null && chatDBList.size() != 0) {
                        for (int i = chatDBList.size() - 1; i >= 0; i--) {
                            ChatMessageDB c = chatDBList.get(i);
                            boolean isHave = false;
                            for (int j = 0; j < msgList.size(); j++) {
                                if (c.getChatMessageId() == msgList.get(j).getId()) {
                                    isHave = true;
                                    break;
                                }
                            }
                            if (isHave) {
                                LogUtils.e(TAG, "服务器与list数据ID一样  ，不进行添加");
                            } else {
                                boolean isSend = false;
                                if (c.getIsSend() != 0) {
                                    isSend = true;
                                }
                                ChatMessage cm = new ChatMessage(c.getChatMessageId(), groupId,
                                        c.getSmsSenderId(), "", c.getSmsTime(), c.getSmsContent(),
                                        c.getSenderType(), 1, c.getAudioLength(), c.getIsPlay(), isSend, true, 1, c.getFile());
                                msgList.add(cm);
                            }

                        }
                        chatRoomAdapter.refresh(msgList);
                        msgListView.setSelection(msgList.size() - 1);
                    }
                }
            }
        });
    }

    /**
     * Loads an older page for pull-to-refresh and inserts it at the top of msgList. onLoad runs
     * first in both callbacks so the spinner stops on failure too; on error nothing else changes.
     */
    private void loadPullUpMsgList(final int groupId, final long beginMsgIdTemp, final long endMsgIdTemp) {
        JSONObject jsonGetList = new JSONObject();
        jsonGetList.put("groupId", groupId);
        jsonGetList.put("pageSize", limitCount);
        jsonGetList.put("beginMsgId", beginMsgIdTemp);
        jsonGetList.put("endMsgId", endMsgIdTemp);
        new OkHttpUtils(this).Post(CommonURL.GET_MSG_LIST, jsonGetList, new ResultCallback<MyJsonMessage<DataList<ChatMessageJson>>>() {
            @Override
            public void onError(Request request, Exception e) {
                onLoad();
            }

            @Override
            public void onResponse(MyJsonMessage<DataList<ChatMessageJson>> Response) {
                onLoad();
                if (Response.getStatus() == 0) {
                    if (Response.getData() == null) {
                        // Local fallback for rows strictly older than endMsgId, newest first; the
                        // bounds then shift back, with endMsgId taking the old beginMsgId and
                        // beginMsgId taking the oldest id found.
                        List<ChatMessageDB> chatDBList = DataSupport.where("groupinfodb_id == ? and chatmessageid < ?", "" + groupinfodb_id, "" + endMsgId)
                                .limit(limitCount).order("chatmessageid desc").find(ChatMessageDB.class);
                        if (chatDBList != null && chatDBList.size() != 0) {
                            endMsgId = beginMsgId;
                            beginMsgId = chatDBList.get(chatDBList.size() - 1).getChatMessageId();
                            LogUtils.e(TAG, "beginMsgId==" + beginMsgId + "   endMsgId==" + endMsgId);
                            // position holds the size before insertion. Because each kept row goes
                            // to index 0, the pre-existing rows sit at [msgList.size() - position,
                            // size), and the duplicate check scans only that range; with 15 rows
                            // and 3 inserted so far, j runs from 3 to 17.
                            int position = msgList.size();
                            for (int i = chatDBList.size() - 1; i >= 0; i--) {
                                ChatMessageDB c = chatDBList.get(i);
                                boolean isHave = false;
                                for (int j = msgList.size() - position; j < msgList.size(); j++) {
                                    if (c.getChatMessageId() == msgList.get(j).getId()) {
                                        isHave = true;
                                        break;
                                    }
                                }
                                if (isHave) {
                                    LogUtils.e(TAG, "服务器与list数据ID一样  ，不进行添加");
                                } else {
                                    boolean isSend = false;
                                    if (c.getIsSend() != 0) {
                                        isSend = true;
                                    }
                                    ChatMessage cm = new ChatMessage(c.getChatMessageId(), groupId, c.getSmsSenderId(), "",
                                            c.getSmsTime(), c.getSmsContent(), c.getSenderType(), 1, c.getAudioLength(), c.getIsPlay(), isSend, true, 1, c.getFile());
                                    // Each kept row is inserted at index 0, so the row handled
                                    // last in the loop ends up first in the list.
                                    addListforHeader(cm);
                                }

                            }
                            chatRoomAdapter.refresh(msgList);
                            // Keeps the viewport near where the user was: with 15 rows before and
                            // 10 inserted, size is 25 and row 9 is selected, the inserted row just
                            // above the previous top.
                            msgListView.setSelection(msgList.size() - 1 - position);
                        } else {
                            LogUtils.e(TAG, "下拉获取   从数据库中找不到其他的信息了亲");
                        }
                    } else {
                        ArrayList<ChatMessageJson> tempList = (ArrayList<ChatMessageJson>) Response.getData().getList();
                        endMsgId = beginMsgId;
                        // Bounds shift back one page: the previous lower bound becomes the upper
                        // bound, and the server list's last id becomes the new lower bound.
                        beginMsgId = tempList.get(tempList.size() - 1).getId();
                        LogUtils.e(TAG, "beginMsgId==" + beginMsgId + "   endMsgId==" + endMsgId);
                        int position = msgList.size();
                        // Walks the server list from first to last, inserting each row at index 0,
                        // so the list's last element ends up topmost.
                        for (int len = 0; len < tempList.size(); len++) {
                            ChatMessageJson c = tempList.get(len);
                            LogUtils.e(TAG, "下拉获取到数据....");
                            boolean isHave = false;

                            for (int j = msgList.size() - position; j < msgList.size(); j++) {
                                if (c.getId() == msgList.get(j).getId()) {
                                    isHave = true;
                                    break;
                                }
                            }
                            if (isHave) {
                                LogUtils.e(TAG, "服务器与list数据ID一样  ，不进行添加");
                            } else {
                                // Same played-flag lookup and save-if-missing rule as loadMsgList,
                                // applied only to rows that are actually inserted.
                                List<ChatMessageDB> chatDBList = DataSupport.where("chatmessageid == ?", "" + c.getId()).find(ChatMessageDB.class);
                                int isPlayDB = 0;
                                if (chatDBList.size() > 0) {
                                    isPlayDB = chatDBList.get(0).getIsPlay();
                                }
                                ChatMessage cm = new ChatMessage(c.getId(),
                                        c.getGroupId(), c.getSendId(), "", c.getSendTime(), c.getContent(),
                                        c.getSenderType(), 1, c.getAudioLength(), isPlayDB, isSsend(c.getSendId()), true, 1, c.getFileUrl());
                                addListforHeader(cm);
                                if (chatDBList == null || chatDBList.size() == 0) {

                                    int isSend = 0;
                                    if (isSsend(c.getSendId())) {
                                        isSend = 1;
                                    }
                                    int isPlay = 0;
                                    if (isSend == 1) {
                                        isPlay = 1;
                                    }
                                    saveMessage(Integer.parseInt(c.getAudioLength()), c.getSendTime(), c.getContent(), c.getFileUrl(), isPlay, isSend, c.getSendId(), c.getId(), c.getSenderType());
                                } else {
                                    LogUtils.e(TAG, "服务器存在该条记录了亲..你还想插入？");
                                }

                            }

                        }
                        chatRoomAdapter.refresh(msgList);
                        msgListView.setSelection(msgList.size() - 1 - position);

                    }
                }
            }
        });
    }



    /**
     * Re-reads the stored user id on every call and compares it with the sender id; it throws
     * NumberFormatException when the preference is missing or not numeric.
     */
    private boolean isSsend(int id) {
        String userId = SharePreferenceUtils.getInstance(this).readString("userId");
        if (Integer.parseInt(userId) == id) {
            return true;
        } else {
            return false;
        }
    }

    private void saveMessage(int audioLength, String sendTime, String content, String fileUrl, int isPaly, int isSend, int sendId, long msgId, int senderType) {
        // Insert-only: if a row with this server message id exists, nothing is written, so the
        // receiver and the loaders can call this for the same message without duplicating it.
        List<ChatMessageDB> chatDBList = DataSupport.where("chatmessageid == ?", "" + msgId).find(ChatMessageDB.class);
        if (chatDBList != null && chatDBList.size() != 0) {
            LogUtils.e(TAG, "服务器存在该条记录了亲..你还想插入？");
        } else {
            ChatMessageDB msgDB = new ChatMessageDB();
            msgDB.setAudioLength(audioLength + "");
            msgDB.setSmsTime(sendTime);
            msgDB.setSmsContent(content);
            msgDB.setFile(fileUrl);
            msgDB.setIsPlay(isPaly);
            msgDB.setIsSend(isSend);
            // chatType and smsType are stored as the fixed value 1 for every saved message.
            msgDB.setChatType(1);
            msgDB.setSmsSenderId(sendId);
            msgDB.setChatMessageId(msgId);
            msgDB.setSmsType(1);
            msgDB.setSenderType(senderType);
            // Attach the new record to its group before saving both
            List<GroupInfoDB> group = DataSupport.where("groupid == ?", "" + groupId).find(GroupInfoDB.class);
            // When the group has no local row, the message is not stored at all, because it can
            // only be saved through the group's list.
            if (group != null && group.size() != 0) {
                group.get(0).getMsgList().add(msgDB);
                msgDB.save();
                group.get(0).save();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back arrow and left label both close the screen; the right icon opens the group-detail
        // screen with request code 1000, whose result onActivityResult reads.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.txt_left:
                finish();
                break;
            case R.id.img_right:
                Intent intentToDetail = new Intent(this, ChatGroupDetailedActivity.class);
                if (tvTitle != null) {
                    intentToDetail.putExtra("groupName", tvTitle.getText().toString());
                }
                intentToDetail.putExtra("groupId", groupId);
                intentToDetail.putExtra("userId", sendId);
                startActivityForResult(intentToDetail, 1000);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1000:
                if (resultCode == RESULT_OK) {
                    int type = data.getIntExtra("TYPE", 0);
                    // Leaving or deleting the group closes the chat; clearing history only sets
                    // the flag that onResume checks.
                    if (type == ChatGroupDetailedActivity.TYPE_DELETE_GROUP) {
                        finish();
                        LogUtils.e(TAG, "用户退群了");
                    } else if (type == ChatGroupDetailedActivity.TYPE_CLEAN_MESSAGE) {
                        isCleanLocalMessage = data.getBooleanExtra("IS_CLEAN", false);
                        LogUtils.e(TAG, "onActivityResult   用户清除本地聊天记录");
                    }

                }
                break;
            case ChatFriendDetailedActivity.REQUEST_CODE_FRIENDDETAILES:
                // The friend-detail result is not read; the return still passes through onResume,
                // which uses currentClickIconPosition to restore the scroll position.
                if (resultCode == RESULT_OK) {
                }
                break;
        }
    }

    @Override
    protected void initViews() {
        btnReord = (Button) findViewById(R.id.btn_reord_voice);
        rcChatPopup = findViewById(R.id.rcChat_popup);
        voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
        recordingHint = (TextView) findViewById(R.id.recording_hint);
        chatingTipTV = (TextView) findViewById(R.id.chating_tip);
        countDownTv = (TextView) findViewById(R.id.recording_count_down);
        msgListView = (XListView) findViewById(R.id.chat_listview);
        volume = (ImageView) findViewById(R.id.volume);
        mSensor = new SoundMeter(this);
        player = new MediaPlayer();
        fatherPath = new FileUtils(this).getStorageVoiceCacheDirectory();
        getHeadView(R.id.head_chat_room);
        imgRight = showRightIconWithRes(R.drawable.group_icon);
        tvLeft = showLeftTxt("消息");
        ivBack = showBackImg();

        Intent intent = getIntent();
        if (intent != null) {
            groupId = intent.getIntExtra("groupId", -1);
        }

        // Member icons are collected before the adapter is built, because the map is handed to the
        // adapter's constructor.
        List<GroupMemberDB> merberList1 = DataSupport.where("groupid = ? ", "" + groupId).find(GroupMemberDB.class);
        if (merberList1 == null || merberList1.size() == 0) {
        } else {
            LogUtils.e(TAG, "群里的人数:" + merberList1.size());
            int len = merberList1.size();
            for (int i = 0; i < len; i++) {
                iconMap.put(merberList1.get(i).getMemberId(), merberList1.get(i).getIcon());
            }
        }

        chatRoomAdapter = new ChatAdapter(this, getOnChatItemClickListener(), iconMap);
        msgListView.setAdapter(chatRoomAdapter);
        LogUtils.e(TAG, " sendId:" + sendId + "   groupId:" + groupId);
        // Finds the current user's own membership row (membertype 1) to get the server-side member
        // id used in read reports.
        List<GroupMemberDB> merberList = DataSupport.where("memberid == ? and groupid== ? and membertype == ?",
                "" + sendId, "" + groupId, "1").find(GroupMemberDB.class);
        if (merberList == null || merberList.size() == 0) {
        } else {
            memberInGroupId = merberList.get(0).getServerMemId();
            LogUtils.e(TAG, " 查询到的memberInGroupId的 id" + memberInGroupId);
        }
        memberId = sendId;

        List<GroupInfoDB> groupList = DataSupport.where("groupid== ? ", "" + groupId).find(GroupInfoDB.class);
        if (groupList == null || groupList.size() == 0) {

        } else {
            groupinfodb_id = groupList.get(0).getId();
            tvTitle = showTitle(groupList.get(0).getGroupName());
            LogUtils.e(TAG, " 查询到的groupinfodb_id的 id" + groupinfodb_id);
        }
        // Built once here, so the upload suffix uses the groupId and memberId known at this point.
        url.append("/").append(groupId).append("/").append(memberId).append("/").append(1);

        LogUtils.e(TAG, "url的 组装" + url);
    }

    @Override
    protected void initEvents() {
        btnReord.setOnTouchListener(new mTonchListner());
        ivBack.setOnClickListener(this);
        tvLeft.setOnClickListener(this);
        imgRight.setOnClickListener(this);

        msgListView.setPullLoadEnable(false);
        msgListView.setPullRefreshEnable(true);
        msgListView.setXListViewListener(this);

        msgListView.setOnScrollListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(CommonURL.MESSAGE_RECEIVRR);
        registerReceiver(msgReceiver, filter);
    }

    /**
     * Main-thread handler used to refresh views for work that starts elsewhere: timeout notices
     * from MyTimeOutThread, amplitude polling while recording, and the read report after a load.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ONRESUME_SOCKET_upDataMessageRead:
                    upDataMessageRead();
                    LogUtils.e(TAG, "onResume () 加载列表完成mHandler发消息更新  list.size()" + msgList.size());
                    break;
                case FINSH_PLAY:
                    chatRoomAdapter.refresh(msgList);
                    break;
                case TESTTIMEOUT_MESSAGE:
                    chatRoomAdapter.refresh(msgList);
                    break;
            }
        }
    };

    /**
     * Handles socket pushes rebroadcast as CommonURL.MESSAGE_RECEIVRR with the JSON in the "msg"
     * extra, and acts only on type 1. A message for another group increments the left-label
     * counter. For this group, the user's own echo confirms a pending row and anything else is
     * appended with an alert. Both paths save the message locally.
     */
    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent != null) {
                LogUtils.e(TAG, "广播接收到消息:" + intent.getStringExtra("msg"));
                JSONObject jsonWS = JSON.parseObject(intent.getStringExtra("msg").toString());
                if (jsonWS.getIntValue("type") == 1) {
                    JSONObject jsonData = JSON.parseObject(jsonWS.getString("data"));
                    int groupIdTemp = jsonData.getIntValue("groupId");
                    LogUtils.e(TAG, "广播接收到groupIdTemp:" + groupIdTemp + "  groupId " + groupId);
                    if (groupIdTemp != groupId) {
                        newOtherChatingCount = newOtherChatingCount + 1;
                        showLeftTxt("消息(" + newOtherChatingCount + ")");
                    } else {
                        long msgId = jsonData.getLongValue("id");
                        int sendIdTemp = jsonData.getIntValue("sendId");
                        int senderType = jsonData.getIntValue("senderType");
                        String sendTime = jsonData.getString("sendTime");
                        int msgType = jsonData.getIntValue("msgType");
                        String content = jsonData.getString("content");
                        int audioLength = jsonData.getIntValue("audioLength");
                        String fileUrl = jsonData.getString("fileUrl");
                        // Runs only for the first message of this group after the screen opens: if
                        // the local table has no rows for the group, this message's id becomes
                        // beginMsgId so later older-page loads have a lower bound.
                        if (isEmptyTable) {
                            List<ChatMessageDB> dbList = DataSupport.where("groupinfodb_id==?", "" + groupinfodb_id).find(ChatMessageDB.class);
                            if (dbList.size() == 0) {
                                LogUtils.e(TAG, "群里  信息为空   自己发了一条  或者  别人 发了一条  进行WS beginMsgId  赋值 ");
                                beginMsgId = msgId;
                            }
                            isEmptyTable = false;
                        }
                        // The echo of the user's own clip updates the pending entry that
                        // removeTimeOutList matches by file name and sender; a clip with no
                        // pending entry here (sent from another phone) is added as the user's own.
                        if (sendId == sendIdTemp) {
                            ChatMessage msg = removeTimeOutList(sendIdTemp, fileUrl);
                            if (msg == null) {
                                addListForEnd(msg = new ChatMessage(msgId, groupIdTemp, sendIdTemp, "发送者", sendTime, content, senderType, 1, "" + audioLength, 1, true, true, 1, fileUrl));
                            }
                            // State 1 and the server id replace the pending row's id 0, so later
                            // id-based duplicate checks in the loaders recognise it. It is saved
                            // as sent and played.
                            msg.setState(1);
                            msg.setId(msgId);
                            chatRoomAdapter.refresh(msgList);
                            saveMessage(audioLength, sendTime, content, fileUrl, 1, 1, sendIdTemp, msgId, senderType);
                        } else {
                            // Messages from others arrive unplayed (0) and not sent by the user.
                            addListForEnd(new ChatMessage(msgId, groupIdTemp, sendIdTemp, "发送者", sendTime, content, senderType, 1, "" + audioLength, 0, false, true, 1, fileUrl));
                            chatRoomAdapter.refresh(msgList);

                            // The alert needs isBackground to return false and mute mode 0. Only
                            // the normal ringer mode plays the sound and vibrates: wait 100 ms,
                            // vibrate 200, wait 100, vibrate 200, with -1 meaning no repeat.
                            // Silent and vibrate modes do nothing.
                            if (!isBackground(ChatingActivity.this)) {
                                if (messageTipMode == 0) {
                                    AudioManager audio = (AudioManager) getSystemService(
                                            Context.AUDIO_SERVICE);
                                    switch (audio.getRingerMode()) {
                                        case AudioManager.RINGER_MODE_SILENT:

                                            break;
                                        case AudioManager.RINGER_MODE_VIBRATE:

                                            break;
                                        case AudioManager.RINGER_MODE_NORMAL:
                                            LogUtils.e(TAG, "新消息声音");
                                            MediaPlayer.create(ChatingActivity.this, R.raw.qq_new_message).start();

                                            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                            long[] pattern = {100, 200, 100, 200};
                                            vibrator.vibrate(pattern, -1);

                                            break;
                                    }
                                }

                            }

                            // When the user was at the bottom the list follows the new row;
                            // otherwise the badge count rises and the position is kept.
                            if (isScrollButton) {
                                msgListView.setSelection(msgList.size() - 1);
                            } else {
                                currentNewMessageCount = currentNewMessageCount + 1;
                                chatingTipTV.setText("" + currentNewMessageCount);
                                chatingTipTV.setVisibility(View.VISIBLE);
                            }

                            saveMessage(audioLength, sendTime, content, fileUrl, 0, 0, sendIdTemp, msgId, senderType);
                        }

                    }

                }
            }

        }
    };


    /**
     * When posted, ends recording through stop(), which also removes this task from the handler.
     */
    private Runnable mSleepTask = new Runnable() {
        public void run() {
            stop();
        }
    };
    /**
     * Reads the recorder amplitude, updates the volume image and reposts itself every 300 ms until
     * stop() removes it.
     */
    private Runnable mPollTask = new Runnable() {
        public void run() {
            double amp = mSensor.getAmplitude();
            updateDisplay(amp);
            mHandler.postDelayed(mPollTask, POLL_INTERVAL);
        }

    };

    /**
     * Announces an uploaded clip over the socket as {"type":1,"data":{...}} with the server
     * fileUrl and the length in seconds. senderType and msgType are fixed at 1, the content is
     * empty and sendTime is the current time. The echo of this message is what removeTimeOutList
     * matches by file name.
     */
    private void sendMessage(int time, String fileUrl) {
        JSONObject jsonSend = new JSONObject();
        jsonSend.put("type", 1);
        JSONObject jsonSendData = new JSONObject();
        jsonSendData.put("groupId", groupId);
        jsonSendData.put("sendId", sendId);
        jsonSendData.put("senderType", 1);
        jsonSendData.put("sendTime", TimeUtils.timeFormat(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        jsonSendData.put("msgType", 1);
        jsonSendData.put("content", "");
        jsonSendData.put("audioLength", time);
        jsonSendData.put("fileUrl", fileUrl);
        jsonSend.put("data", jsonSendData);

        // Same decode-then-fallback as upDataMessageRead: if decoding yields an empty string, the
        // raw JSON is sent.
        String codeUTF8 = "";
        try {
            codeUTF8 = URLDecoder.decode(jsonSend.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(codeUTF8)) {
            codeUTF8 = jsonSend.toString();
        }
        MainActivity.binder.send(codeUTF8);
        LogUtils.e(TAG, "ws 发送：" + codeUTF8);
    }

    /**
     * Removes a cancelled or too-short clip from the voice cache; a missing file is ignored.
     */
    private void deleteVoiceFile(String fileName) {
        File file = new File(new FileUtils(this).getStorageVoiceCacheDirectory() + fileName);
        LogUtils.e(TAG, "录制语音清空+" + file.getPath());
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Starts the recorder writing to the given file name, then schedules the first amplitude poll
     * after POLL_INTERVAL.
     */
    private void start(String name) {
        mSensor.start(name);
        mHandler.postDelayed(mPollTask, POLL_INTERVAL);
    }

    /**
     * Both runnables are removed before the recorder stops, so no further poll can read a stopped
     * recorder. The volume image returns to its first frame.
     */
    private void stop() {
        mHandler.removeCallbacks(mSleepTask);
        mHandler.removeCallbacks(mPollTask);
        mSensor.stop();
        volume.setImageResource(R.drawable.record_animate_01);
    }

    /**
     * Truncates the amplitude to an int and picks one of 14 frames: 0 through 12 map to frames 01
     * through 13, and any other value falls to frame 14. For example, 4.7 becomes 4 and shows
     * frame 05, 15.2 shows frame 14, and -0.5 truncates to 0 and shows frame 01.
     */
    private void updateDisplay(double signalEMA) {

        switch ((int) signalEMA) {
            case 0:
                volume.setImageResource(R.drawable.record_animate_01);
                break;
            case 1:
                volume.setImageResource(R.drawable.record_animate_02);
                break;
            case 2:
                volume.setImageResource(R.drawable.record_animate_03);
                break;
            case 3:
                volume.setImageResource(R.drawable.record_animate_04);
                break;
            case 4:
                volume.setImageResource(R.drawable.record_animate_05);
                break;
            case 5:
                volume.setImageResource(R.drawable.record_animate_06);
                break;
            case 6:
                volume.setImageResource(R.drawable.record_animate_07);
                break;
            case 7:
                volume.setImageResource(R.drawable.record_animate_08);
                break;
            case 8:
                volume.setImageResource(R.drawable.record_animate_09);
                break;
            case 9:
                volume.setImageResource(R.drawable.record_animate_10);
                break;
            case 10:
                volume.setImageResource(R.drawable.record_animate_11);
                break;
            case 11:
                volume.setImageResource(R.drawable.record_animate_12);
                break;
            case 12:
                volume.setImageResource(R.drawable.record_animate_13);
                break;
            case 13:
            default:
                volume.setImageResource(R.drawable.record_animate_14);
                break;
        }

    }

    /**
     * Press-and-hold recording: press starts recording and the countdown, moving above the button
     * arms cancel, and release either discards the clip or shows it as a pending row and uploads
     * it. The handler returns true so the button keeps the whole gesture.
     */
    private class mTonchListner implements View.OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isGiveUp = false;
                    Log.e(TAG, "按下");
                    btnReord.setBackgroundColor(getResources().getColor(R.color.main_style_color));
                    btnReord.setTextColor(Color.WHITE);
                    int[] location = new int[2];
                    // The button's window position is compared with the touch point, which
                    // MotionEvent reports relative to the button; recording starts only when both
                    // comparisons below hold.
                    btnReord.getLocationInWindow(location);
                    int btn_rc_Y = location[1];
                    int btn_rc_X = location[0];
                    if (flag == true) {
                        // Without external storage the press is refused and false is returned, so
                        // the recording flags stay unchanged.
                        if (!Environment.getExternalStorageDirectory().exists()) {
                            Toast.makeText(ChatingActivity.this, "No SDCard", Toast.LENGTH_LONG).show();
                            return false;
                        }
                        System.out.println("2");
                        System.out.println(event.getY() + "..." + btn_rc_Y + "...." + event.getX() + "...." + btn_rc_X);
                        if (event.getY() < btn_rc_Y && event.getX() > btn_rc_X) {
                            System.out.println("3");
                            rcChatPopup.setVisibility(View.VISIBLE);
                            voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
                            mHandler.postDelayed(new Runnable() {
                                public void run() {
                                }
                            }, 300);
                            // Captures the start time for the length calculation and starts a
                            // fresh UUID-named file and the 15 s limit; clearing flag blocks a
                            // second start during this gesture.
                            startVoiceT = System.currentTimeMillis();
                            voiceName = Utils.getUUID() + ".amr";
                            start(voiceName);
                            startCountDownTimer();
                            flag = false;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.e("ACTION_MOVE", "" + event.getY());
                    // A negative Y means the finger is above the button's top edge, so release
                    // will cancel; moving back down re-arms sending.
                    if (event.getY() < 0) {
                        recordingHint.setText(getString(R.string.release_to_cancel));
                        recordingHint.setBackgroundResource(R.drawable.recording_text_hint_bg);
                        isGiveUp = true;
                    } else {
                        recordingHint.setText(getString(R.string.move_up_to_cancel));
                        recordingHint.setBackgroundColor(Color.TRANSPARENT);
                        isGiveUp = false;
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    Log.e(TAG, "起来");
                    btnReord.setBackgroundColor(getResources().getColor(R.color.white));
                    btnReord.setTextColor(getResources().getColor(R.color.main_style_color));
                    if (flag == false) {
                        stopCountDownTimer();
                        rcChatPopup.setVisibility(View.GONE);
                        stop();
                        flag = true;
                        endVoiceT = System.currentTimeMillis();

                        // Length in whole seconds, truncated: 1999 ms gives 1, and 999 ms gives 0,
                        // which is rejected as too short and deletes the file.
                        int time = (int) ((endVoiceT - startVoiceT) / 1000);
                        LogUtils.e(TAG, "录制语音的时间" + (endVoiceT - startVoiceT) + "    " + time);
                        // When the countdown has already reached onFinish, that path has already
                        // shown and uploaded the clip, so release returns without sending it
                        // again.
                        if (isCountDownTimerFinish) {
                            LogUtils.e(TAG, "倒计时完成，已经自动上传了语音");
                            return true;
                        } else {
                            if (time < 1) {
                                Toast.makeText(getApplicationContext(), "语音时间太短..", Toast.LENGTH_SHORT).show();
                                deleteVoiceFile(voiceName);
                                break;
                            }
                        }
                        // Shows the clip at once as a pending row (id 0, local path) and tracks it
                        // in testTimeOutList. An upload error marks it failed right away. A
                        // non-zero status leaves it pending, so the timeout thread fails it after
                        // sendMessageTimeOut seconds. Success triggers sendMessage with the server
                        // URL.
                        if (!isGiveUp) {
                            // The local full path is stored as the file URL. removeTimeOutList
                            // later compares only its last path segment with the echoed server
                            // URL, so the echo matches only if the server keeps the file name.
                            ChatMessage c = new ChatMessage(0, groupId, sendId, "发送者", TimeUtils.timeFormat(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"), "内容", 1, 1, time+ "", 1, true, false, 0,fatherPath+voiceName);
                            addListForEnd(c);
                            testTimeOutList.add(c);
                            isTestTimeOuting = true;
                            msgListView.setSelection(msgList.size() - 1);

                            // Records which row the asynchronous upload belongs to, so onError can
                            // mark that row failed.
                            currentItem = msgList.size() - 1;

                            File[] f = {new File(fatherPath + voiceName)};
                            LogUtils.e(TAG, "上传的地址 请求:" + CommonURL.UP_LOAD_AUDIO + url.toString());
                            new OkHttpUtils(ChatingActivity.this).uploadFile(CommonURL.UP_LOAD_AUDIO + url.toString(), f, new HashMap<String, String>(),
                                    new ResultCallback<String>() {
                                        @Override
                                        public void onError(Request request, Exception e) {
                                            msgList.get(currentItem).setState(2);
                                            chatRoomAdapter.refresh(msgList);
                                        }

                                        @Override
                                        public void onResponse(String Response) {
                                            JSONObject json = JSON.parseObject(Response);
                                            int status = json.getIntValue("status");
                                            if (status == 0) {
                                                String fileUrl = json.getString("fileUrl");
                                                sendMessage(time, fileUrl);
                                            }
                                        }
                                    });
                        }else{
                            deleteVoiceFile(voiceName);
                        }


                    } else {
                        // Release of a press that never started recording only hides the hint and
                        // resets the state.
                        voice_rcd_hint_rcding.setVisibility(View.GONE);
                        stop();
                        flag = true;
                    }
                    break;
            }
            return true;
        }
    }


    /**
     * Ends both XListView spinners and clears the refresh-time label.
     */
    private void onLoad() {
        msgListView.stopRefresh();
        msgListView.stopLoadMore();
        msgListView.setRefreshTime("");
    }

    @Override
    public void onRefresh() {
        List<ChatMessageDB> msgList = DataSupport.where("groupinfodb_id = ? and chatmessageid <= ?", "" + groupinfodb_id, "" + endMsgId)
                .limit(limitCount).order("chatmessageid desc").find(ChatMessageDB.class);
        if (msgList != null && msgList.size() != 0) {
            beginMsgId = msgList.get(msgList.size() - 1).getChatMessageId();
        }
        loadPullUpMsgList(groupId, beginMsgId, endMsgId);

    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                chatRoomAdapter.refresh(msgList);
                onLoad();
            }
        }, 2000);
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                if (view.getLastVisiblePosition() == view.getCount() - 1) {

                    LogUtils.e(TAG, "onScrollState滑动到底部");
                    currentNewMessageCount = 0;
                    chatingTipTV.setVisibility(View.GONE);
                    isScrollButton = true;
                } else {
                    isScrollButton = false;
                    LogUtils.e(TAG, "onScrollState还滑动");
                }
                break;
        }
    }

    private boolean chackListViewPosition(AbsListView view) {
        LogUtils.e(TAG, "getLastVisiblePosition()" + view.getLastVisiblePosition() + "  listview" + (chatRoomAdapter.getCount() - 1));
        boolean isFull;
        // Reports true only when the last visible position equals the adapter's item count.
        if (view.getLastVisiblePosition() == chatRoomAdapter.getCount()) {
            LogUtils.e(TAG, " 接收WS判断 onScrollState滑动到底");
            isFull = true;
        } else {
            LogUtils.e(TAG, " 接收WS判断  onScrollState滑动");
            isFull = false;
        }
        return isFull;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }



    private void addListforHeader(ChatMessage c) {
        // Inserting at index 0 shifts every existing position up by one, which the pull-to-refresh
        // duplicate check accounts for.
        msgList.add(0, c);
    }

    private synchronized void addListForEnd(ChatMessage c) {
        // Synchronized on the activity instance while appending.
        msgList.add(msgList.size(), c);
    }



    /**
     * Builds the callbacks the adapter invokes for row taps; each position indexes msgList.
     */
    private OnChatItemClickListener getOnChatItemClickListener() {
        return new OnChatItemClickListener() {
            @Override
            public void onPhotoClick(int position, ImageView image, boolean isSend) {
                LogUtils.e(TAG, position + "点击图片的");
                // Clears the static background and loads an animated drawable by message
                // direction; the cast below needs that resource to be an AnimationDrawable.
                image.setBackgroundResource(0);
                if (isSend == false) {
                    image.setImageResource(R.anim.voice_from_icon);
                } else {
                    image.setImageResource(R.anim.voice_to_icon);
                }
                AnimationDrawable animationDrawableSend = (AnimationDrawable) image.getDrawable();
                new voicePlayListner().play(position, image, animationDrawableSend);

            }

            @Override
            public void onTextClick(int position) {
            }

            @Override
            public void onFaceClick(int position) {
            }

            @Override
            public void onIconClick(int position) {
                LogUtils.e(TAG, "  position  " + position + "   sendId" + msgList.get(position).getSendId());
                // Only rows from user-type senders open the detail screen; the tapped position is
                // kept so the next load can scroll back to it.
                if (msgList.get(position).getSenderType() == CommonMsg.SENDER_TYPE_USER) {
                    currentClickIconPosition = position;
                    Intent intent = new Intent(ChatingActivity.this, ChatFriendDetailedActivity.class);
                    intent.putExtra("sendId", msgList.get(position).getSendId());
                    startActivityForResult(intent, ChatFriendDetailedActivity.REQUEST_CODE_FRIENDDETAILES);
                }
            }

            @Override
            public void onSendFailClick(int position) {
                // Acts only on the user's own rows in state 2. Setting state 0 and a fresh
                // sendTime restarts the timeout clock for the row, which is still in
                // testTimeOutList, and the local file is uploaded again.
                if (msgList.get(position).getState() == 2 && msgList.get(position).getIsSend()) {
                    msgList.get(position).setState(0);
                    chatRoomAdapter.refresh(msgList);
                    msgList.get(position).setSendTime(TimeUtils.timeFormat(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                    currentItem = position;

                    // For a pending own message the file URL is the local recording path, so the
                    // retry uploads the file still in the cache.
                    File[] f = {new File(msgList.get(position).getFileUrl())};
                    LogUtils.e(TAG, "语音重传  url" + msgList.get(position).getFileUrl());

                    new OkHttpUtils(ChatingActivity.this).uploadFile(CommonURL.UP_LOAD_AUDIO + url.toString(), f, new HashMap<String, String>(),
                            new ResultCallback<String>() {
                                @Override
                                public void onError(Request request, Exception e) {
                                    LogUtils.e(TAG, "语音重新上传失败");
                                    msgList.get(position).setState(2);
                                    chatRoomAdapter.refresh(msgList);
                                }

                                @Override
                                public void onResponse(String Response) {
                                    JSONObject json = JSON.parseObject(Response);
                                    int status = json.getIntValue("status");
                                    if (status == 0) {
                                        // The stored length string is parsed back to seconds; a
                                        // non-numeric value throws NumberFormatException.
                                        sendMessage(Integer.parseInt(msgList.get(position).getAudioLength()), json.getString("fileUrl"));
                                    }
                                }
                            });
                }

            }
        };
    }

    private void startCountDownTimer() {
        // Counts down countDownTime seconds with a 1 s tick; the finished flag is cleared so a new
        // recording is not treated as auto-sent.
        mc = new MyCount(countDownTime * 1000, 1000);
        mc.start();
        isCountDownTimerFinish = false;
        LogUtils.e(TAG, "startCountDownTimer");
    }

    private void stopCountDownTimer() {
        // Safe to call before any recording, because mc stays null until the first start.
        if (mc != null) {
            mc.cancel();
            LogUtils.e(TAG, "stopCountDownTimer");
        }
    }


    // Recording limit: when it runs out, the voice message is sent automatically
    class MyCount extends CountDownTimer {
        /**
         * Takes the total duration and the tick interval, both in milliseconds.
         */
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            isCountDownTimerFinish = true;
            LogUtils.e(TAG, "onFinish 自动上传的语音了");

            btnReord.setBackgroundColor(getResources().getColor(R.color.white));
            btnReord.setTextColor(getResources().getColor(R.color.main_style_color));
            rcChatPopup.setVisibility(View.INVISIBLE);
            countDownTv.setVisibility(View.INVISIBLE);
            stop();
            flag = true;
            endVoiceT = System.currentTimeMillis();

            // Normally about countDownTime seconds, 15, because this runs when the countdown
            // expires.
            final int time = (int) ((endVoiceT - startVoiceT) / 1000);
            final ChatMessage c = new ChatMessage(0, groupId, sendId, "发送者", TimeUtils.timeFormat(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"), "内容", 1, 1, time + "", 1, true, false, 0,fatherPath+voiceName);
            addListForEnd(c);
            testTimeOutList.add(c);
            isTestTimeOuting = true;
            msgListView.setSelection(msgList.size() - 1);
            currentItem = msgList.size() - 1;
            File[] f = {new File(fatherPath + voiceName)};
            LogUtils.e(TAG, "上传的地址 请求:" + CommonURL.UP_LOAD_AUDIO + url.toString());
            new OkHttpUtils(ChatingActivity.this).uploadFile(CommonURL.UP_LOAD_AUDIO + url.toString(), f, new HashMap<String, String>(),
                    new ResultCallback<String>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            msgList.get(currentItem).setState(2);
                            chatRoomAdapter.refresh(msgList);
                        }
                        @Override
                        public void onResponse(String Response) {
                            JSONObject json = JSON.parseObject(Response);
                            int status = json.getIntValue("status");
                            if (status == 0) {
                                String fileUrl = json.getString("fileUrl");
                                sendMessage(time, fileUrl);
                            } else {
                                msgList.get(currentItem).setState(2);
                                chatRoomAdapter.refresh(msgList);
                            }
                        }
                    });




        }

        @Override
        public void onTick(long millisUntilFinished) {
            countDownTv.setVisibility(View.GONE);
            long timer = millisUntilFinished / 1000;
            if (timer <= 5) {
                countDownTv.setVisibility(View.VISIBLE);
                countDownTv.setText(timer + "");
            }
        }
    }


    /**
     * Row callbacks passed to ChatAdapter; every position argument is an index into msgList.
     */
    public interface OnChatItemClickListener {
        void onPhotoClick(int position, ImageView image, boolean isSend);

        void onTextClick(int position);

        void onFaceClick(int position);

        void onIconClick(int position);

        void onSendFailClick(int position);
    }


    /**
     * A new instance is made for each tap, so msg belongs to that tap and stays valid in the
     * asynchronous download and completion callbacks.
     */
    private class voicePlayListner implements ChatRoomAdapter.VoicePlayListener {
        ChatMessage msg;

        @Override
        public void play(final int position, final ImageView ivVoice, final AnimationDrawable animationDrawable) {
            LogUtils.e(TAG, "开始播放语音");
            msg = msgList.get(position);
            ContentValues values = new ContentValues();
            values.put("isplay", 1);
            // Marks the clip played in the table and in memory before playback; a pending row not
            // yet saved updates 0 rows.
            int count = DataSupport.updateAll(ChatMessageDB.class, values, "chatmessageid = ?", "" + msg.getId());
            LogUtils.e(TAG, "更新数据库已读标示===messageid" + msg.getId() + " 修改的总条数: " + count);

            msg.setIsPlay(1);
            // When a clip is playing it is stopped first. Tapping the same row acts as a stop
            // toggle and returns; tapping another row resets the previous row's icon and continues
            // to play the new one.
            if (player.isPlaying()) {
                player.pause();
                player.stop();
                if (currentPlayPosition == position) {
                    LogUtils.e(TAG, "语音播放中，暂停播放,两次点击的位置一样...");
                    animationDrawable.stop();
                    if (msg.getIsSend()) {
                        ivVoice.setBackgroundResource(R.drawable.chatto_voice_playing_f3);
                    } else {
                        ivVoice.setBackgroundResource(R.drawable.chatfrom_voice_playing_f3);
                    }
                    return;
                }
                AnimationDrawable an = (AnimationDrawable) currentPlayImageView.getDrawable();
                an.stop();
                if (msgList.get(currentPlayPosition).getIsSend()) {
                    currentPlayImageView.setBackgroundResource(R.drawable.chatto_voice_playing_f3);
                } else {
                    currentPlayImageView.setBackgroundResource(R.drawable.chatfrom_voice_playing_f3);
                }
            }

            try {
                if (msg != null) {
                    String LoadPath = new FileUtils(ChatingActivity.this).getStorageVoiceCacheDirectory();
                    // The cache file name comes from the message's URL, so a clip is downloaded
                    // once and played from the cache after that.
                    String LoadName = Utils.getFileName(msg.getFileUrl());

                    final File f = new File(LoadPath + LoadName);
                    LogUtils.e(TAG, "播放语音的地址：" + f.getAbsolutePath());
                    if (f.exists()) {
                        player.reset();
                        player.setDataSource(f.getAbsolutePath());
                        player.prepare();
                        player.start();
                        currentPlayPosition = position;
                        currentPlayImageView = ivVoice;
                        animationDrawable.start();

                    } else {
                        // Not cached locally: download it first, then play
                        LogUtils.e(TAG, "连接服务器下载" + CommonURL.DOWNLOAD_BASE_URL + msg.getFileUrl());
                        // Missing clips are downloaded into the cache and played only if the file
                        // exists afterwards. A failed download stops the animation and restores
                        // the static icon.
                        new OkHttpUtils(ChatingActivity.this).downloadFile(CommonURL.DOWNLOAD_BASE_URL + msg.getFileUrl(), LoadPath, LoadName, new ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                Log.e("ChatingActivity", "下载失败了亲");
                                animationDrawable.stop();
                                if (msg.getIsSend()) {
                                    ivVoice.setBackgroundResource(R.drawable.chatto_voice_playing_f3);
                                } else {
                                    ivVoice.setBackgroundResource(R.drawable.chatfrom_voice_playing_f3);
                                }
                            }

                            @Override
                            public void onResponse(String Response) {
                                Log.e("ChatingActivity", "下载语音完成，，怎么播放都行");
                                File fLoad = new File(LoadPath + LoadName);
                                if (fLoad.exists()) {
                                    try {
                                        player.reset();
                                        player.setDataSource(fLoad.getAbsolutePath());
                                        player.prepare();
                                        player.start();
                                        currentPlayPosition = position;
                                        currentPlayImageView = ivVoice;
                                        animationDrawable.start();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }


                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Set on every tap, replacing the previous listener. On completion it plays a short
            // cue, resets this row's icon and redraws the list.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    animationDrawable.stop();
                    LogUtils.e(TAG, "播放完成");
                    MediaPlayer.create(ChatingActivity.this, R.raw.aliwx_play_completed).start();
                    if (msg.getIsSend()) {
                        ivVoice.setBackgroundResource(R.drawable.chatto_voice_playing_f3);
                    } else {
                        ivVoice.setBackgroundResource(R.drawable.chatfrom_voice_playing_f3);
                    }
                    msg.setIsPlay(1);
                    chatRoomAdapter.refresh(msgList);

                }
            });

        }
    }

    private void startTimeOutThread() {
        // Started once from onCreate; the thread exits when isTestTimeOuting becomes false.
        testTimeOutThread = new MyTimeOutThread();
        testTimeOutThread.start();
    }

    private void stopTimeOutThread() {
        if (testTimeOutThread != null) {
            // Clearing the flag and interrupting the sleep ends the loop: the InterruptedException
            // is caught by the catch-all and the while condition is false.
            isTestTimeOuting = false;
            testTimeOutThread.interrupt();
        }
    }

    // Marks pending messages as failed once they exceed the send timeout
    private class MyTimeOutThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (isTestTimeOuting) {
                LogUtils.e(TAG, "检测链表的线程启动..超时列表的长度" + testTimeOutList.size());
                try {
                    Thread.sleep(2000);
                    for (int i = 0; i < testTimeOutList.size(); i++) {
                        ChatMessage c = testTimeOutList.get(i);
                        String sendtime = c.getSendTime();

                        long second = TimeUtils.getSecond(TimeUtils.timeFormat(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"), sendtime);
                        if (second >= sendMessageTimeOut && c.getState() == 0) {
                            c.setState(2);
                            Message msg = mHandler.obtainMessage(TESTTIMEOUT_MESSAGE);
                            msg.sendToTarget();
                            LogUtils.e(TAG, "超时刷新适配器...second" + second);
                        }
                    }

                } catch (Exception e) {
                }

            }
        }
    }

    // Drops and returns the pending message whose file name and sender match the server echo, or null
    private ChatMessage removeTimeOutList(int userId, String filrUrl) {
        int position = -1;
        for (int i = 0; i < testTimeOutList.size(); i++) {
            ChatMessage c = testTimeOutList.get(i);
            String fileUrlLocal = c.getFileUrl();
            int userid = c.getSendId();
            // Compares only the segment after the last '/'; for example, a server path ending
            // "/abc.amr" matches a local path ending "/abc.amr" when the sender ids also agree.
            String[] url_1 = filrUrl.split("/");
            String[] url_2 = fileUrlLocal.split("/");
            // split drops trailing empty strings, so a URL made only of '/' characters yields an
            // empty array; in that case the search stops at once and returns null without checking
            // later entries.
            if (url_1.length == 0 || url_2.length == 0) {
                return null;
            }
            LogUtils.e(TAG, "超时列表中匹配数据    url_1" + url_1[url_1.length - 1] + "  url_2[url_2.length-1]" + url_2[url_2.length - 1] + "   userid" + userid + "   userId" + userId);
            if (url_1[url_1.length - 1].equals(url_2[url_2.length - 1]) && userid == userId) {
                position = i;
                break;
            }
        }
        if (position != -1) {
            // The entry is removed and returned. It is the same object already shown in msgList,
            // so the receiver's updates to it show up on the next refresh.
            return testTimeOutList.remove(position);
        } else {
            LogUtils.e(TAG, "消息返回找不到这条超时列表里面的数据");
        }
        if (testTimeOutList.size() == 0) {
        }
        return null;
    }




}
