/*
 * Keeps one authenticated WebSocket connection open in a service and turns the server's pushes
 * into broadcasts, notifications and local database updates. onStartCommand takes the address and
 * token, initWebSocket builds the auth header and connects, and the connection handler dispatches
 * each text message on its integer "type". The handler and the connectivity receiver share
 * isNetWork, isSuccessClose and headers. An abnormal close reconnects at once while the network is
 * up; otherwise the receiver reconnects when a network returns. Bound clients reach the service
 * and a send method through WebSocketClientBinder.
 */
package com.ixmelia.doting.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.MainActivity;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.bean.db.GroupInfoDB;
import com.ixmelia.doting.bean.db.GroupMemberDB;
import com.ixmelia.doting.receiver.ForceOfflineReceiver;
import com.ixmelia.doting.receiver.SystemMessageReceiver;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.utils.NotificationUtil;
import com.ixmelia.doting.utils.SharePreferenceUtils;
import com.ixmelia.doting.utils.TimeUtils;

import de.tavendo.autobahn.WebSocket;
import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketOptions;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.litepal.crud.DataSupport;

/**
 * websocket 服务
 */

public class SendWebSocketService extends Service {

    private final String TAG = "SendWebSocketService";

    /**
     * Static, so it outlives one service instance. onStartCommand overwrites it from each non-null
     * start intent, and a missing extra leaves it empty, which stops every connect attempt.
     */
    private static String wsuri = CommonURL.WS_URL;

    /**
     * One connection object is reused for the first connect and for every reconnect.
     */
    private final WebSocketConnection mConnection = new WebSocketConnection();

    private List<BasicNameValuePair> headers;
    private String token;
    /**
     * Set when the server closes with code 1. While it is true, abnormal closes no longer trigger
     * a reconnect until initWebSocket clears it.
     */
    private boolean isSuccessClose;     //正常关闭websocket
    private final IBinder mBinder = new WebSocketClientBinder();
    /**
     * Compared with the "sendId" of chat messages so that messages the user sent produce no
     * notification.
     */
    private int userId;
    public NotificationManager mNotificationManager;
    NotificationCompat.Builder mBuilder;

    /**
     * Alarm title and text, overwritten by each type 6, 7 or 8 message before being shown or
     * broadcast.
     */
    private String title = "", text = "";
    /**
     * Fixed notification ids: all chat notifications share 101 and all alarms share 102, so a
     * newer notification replaces the older one of the same kind.
     */
    int notifyMessageId = 101;
    int notifySystemMessageId = 102;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d(TAG, "Service Create");

        //动态注册网络变化广播
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroy; it drives the reconnect after the network
        // drops and returns.
        registerReceiver(myNetReceiver, mFilter);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A START_STICKY restart can deliver a null intent; then the previous wsuri and token stay
        // and no new connection is started here.
        if (intent != null) {
            wsuri = intent.getStringExtra("wsuri");  //长连接的地址
            token = intent.getStringExtra("token");  //连接时放入请求头的认证token
            initWebSocket();
        }
        LogUtils.d(TAG, "Service onStartCommand");
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mConnection.isConnected()) {
            mConnection.disconnect();
        }
        unregisterReceiver(myNetReceiver);
        super.onDestroy();
        LogUtils.d(TAG, "Service Destroy");

    }

    /**
     * 断开websocket
     */
    public void disConnent() {
        if (mConnection.isConnected()) {
            mConnection.disconnect();
        }
    }

    /**
     * Handed to clients in onBind; it gives access to the service instance and a send method on
     * the same connection.
     */
    public class WebSocketClientBinder extends Binder {
        //返回当前服务对象
        public SendWebSocketService getService() {
            return SendWebSocketService.this;
        }

        /**
         * 发送消息方法
         *
         * @param srt 发送的消息
         */
        public void send(String srt) {
            // Messages sent while disconnected are dropped without an error or queueing.
            if (mConnection.isConnected()) {
                mConnection.sendTextMessage(srt);
            }
        }
    }

    /**
     * Runs on each start that has an intent: it rebuilds the header from the current token,
     * reloads userId and the notification manager, then connects only when wsuri is non-empty.
     */
    public void initWebSocket() {
        headers = new ArrayList<BasicNameValuePair>();

        // The token travels as the "x-auth-token" handshake header; the same list is reused by
        // every later reconnect.
        BasicNameValuePair b = new BasicNameValuePair("x-auth-token", token);
        headers.add(b);
        LogUtils.d(TAG, "initwebsocket 的token");

        // Requires "userId" to be stored in preferences as a decimal string; parseInt throws
        // otherwise.
        userId = Integer.parseInt(SharePreferenceUtils.getInstance(getApplicationContext()).
                readString("userId"));

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);


        // Cleared so that a normal close from an earlier session does not block reconnects for
        // this one.
        isSuccessClose = false;  // 重置正常关闭标记
        if (!TextUtils.isEmpty(wsuri)) {
            connectWebSocket(headers);
        }

    }

    /**
     * 连接websocket
     */
    private void connectWebSocket(final List<BasicNameValuePair> headers) {
        try {
            // Passes an empty subprotocol array and sends the header list with the handshake. An
            // exception from connect is only printed, so the service stays unconnected until the
            // network receiver or a new start connects it.
            mConnection.connect(wsuri, new String[0], new WebSocket.ConnectionHandler() {
                @Override
                public void onOpen() {
                    LogUtils.e(TAG, "websocket onOpen");

                }

                @Override
                public void onClose(int code, String reason) {
                    LogUtils.e(TAG, "websocket onClose  " + code + "  " + reason);
                    // Code 1 is treated as a normal close; from then on isSuccessClose suppresses
                    // reconnects.
                    if (code == 1) {
                        isSuccessClose = true;  //正常关闭
                    }
                    // Reconnects immediately only when the close was abnormal and the network is
                    // up. Example: code 2 while isNetWork is true reconnects now; the same code
                    // with isNetWork false waits for the receiver to reconnect when connectivity
                    // returns.
                    if (code != 1 && !isSuccessClose && isNetWork) {
                        //异常关闭,网络未断开时
                        LogUtils.e(TAG, "websocket 连接异常 重新连接");
                        if (!TextUtils.isEmpty(wsuri)) {
                            connectWebSocket(headers);
                        }
                    }
                }

                @Override
                public void onTextMessage(String payload) {

                    if (payload == null || payload.equals("")) {
                        return;
                    }

                    // Every non-empty payload is rebroadcast raw before any parsing, so listeners
                    // see all types, including ones this handler ignores.
                    Intent intent = new Intent(CommonURL.MESSAGE_RECEIVRR);
                    intent.putExtra("msg", payload);
                    sendBroadcast(intent);

                    // The payload is parsed as a JSON object and "type" is read with getIntValue,
                    // so a missing type counts as 0 and matches no branch.
                    JSONObject wsJson = JSONObject.parseObject(payload);

                    // Chat notifications appear only while the app is in the background; in the
                    // foreground the raw broadcast is the only delivery.
                    if (BaseActivity.isBackground(getApplicationContext())) {
                        LogUtils.e(TAG, "SendWebSocketService在后台，该在消息栏显示通知");
                        if (wsJson.getIntValue("type") == 1) {
                            JSONObject jsonData = JSON.parseObject(wsJson.getString("data"));
                            if (jsonData == null) return;

                            int sendId = jsonData.getIntValue("sendId");
                            // Example: with userId 42, a sendId of 42 is the user's own message
                            // and is skipped; a sendId of 7 posts a "[语音]" notification with id
                            // 101 that opens MainActivity with showChatGroup 1.
                            if (userId != (sendId)) {

                                int groupId = jsonData.getIntValue("groupId");
                                String time = jsonData.getString("sendTime");
                                LogUtils.e(TAG, "sendTime  " + time);

                                shwoNotify("豆盯", time, "[语音]", groupId, -1, notifyMessageId, 1);
                            }
                        }
                    }

                    // Type 3 forces a logout; when "data" is missing, the broadcast carries an
                    // empty time string.
                    if (wsJson.getIntValue("type") == 3) {
                        String time = "";
                        if (wsJson.getString("data") != null) {
                            JSONObject jsonTime = JSONObject.parseObject(wsJson.getString("data"));
                            time = jsonTime.getString("time");
                        }

                        Intent intentToOffLine = new Intent(ForceOfflineReceiver.ACTION_OFFLINE);
                        intentToOffLine.putExtra("time", time);
                        sendBroadcast(intentToOffLine);

                    } else if (wsJson.getIntValue("type") == 5) {//群成员变动

                        LogUtils.e(TAG, "群成员变动...." + payload);
                        JSONObject json = JSONObject.parseObject(wsJson.getString("data"));

                        // Each entry carries its own method code, so one message can add, remove
                        // and edit several members, applied in list order.
                        JSONArray list = json.getJSONArray("list");

                        if (list.size() != 0) {
                            for (int i = 0; i < list.size(); i++) {
                                String listString = list.get(i).toString();
                                int method = JSONObject.parseObject(listString).getIntValue("method");    //1添加 2删除 3修改信息
                                int id = JSONObject.parseObject(listString).getIntValue("id");
                                String icon = JSONObject.parseObject(listString).getString("icon");
                                String nickName = JSONObject.parseObject(listString).getString("nickName");
                                int memberId = JSONObject.parseObject(listString).getIntValue("memberId");
                                int memberType = JSONObject.parseObject(listString).getIntValue("memberType");
                                int groupId = JSONObject.parseObject(listString).getIntValue("groupId");

                                //数据库操作添加,删除，修改成员
                                UpDateDBForMethod(method, id, icon, nickName, memberId, memberType, groupId);
                            }
                        }

                    } else if (wsJson.getIntValue("type") == 4) {   //群组信息变动

                        LogUtils.e(TAG, " 群组信息变动...." + payload);

                        // Type 4 only updates a group that is already stored locally; an unknown
                        // group id is ignored.
                        int groupId = JSONObject.parseObject(wsJson.getString("data")).getIntValue("id");
                        String icon = JSONObject.parseObject(wsJson.getString("data")).getString("icon");
                        String groupName = JSONObject.parseObject(wsJson.getString("data")).getString("groupName");

                        //数据库查询
                        List<GroupInfoDB> listGDB = DataSupport.where("groupid = ?", groupId + "").find(GroupInfoDB.class);
                        if (listGDB != null && listGDB.size() > 0) {
                            ContentValues values = new ContentValues();
                            values.put("icon", icon);
                            values.put("groupname", groupName);
                            DataSupport.updateAll(GroupInfoDB.class, values,
                                    "groupid =? ", groupId + "");
                        }

                    } else if (wsJson.getIntValue("type") == 6 || wsJson.getIntValue("type") == 7
                            || wsJson.getIntValue("type") == 8) { //报警信息
                        LogUtils.e(TAG, "报警..." + payload);
                        JSONObject dataJSON = JSONObject.parseObject(wsJson.getString("data"));

                        // The "id" field is used as the kid id and goes into the notification's
                        // intent as "kidId".
                        int kidId = dataJSON.getIntValue("id");
                        String kidName = dataJSON.getString("kidName");
                        // Example: type 7 with kidName "Tom" yields the title "低电量报警" and the text
                        // "Tom的手表电量不足，请及时充电。".
                        if (wsJson.getIntValue("type") == 7) {  //低电量
                            title = "低电量报警";
                            text = kidName + "的手表电量不足，请及时充电。";

                        } else if (wsJson.getIntValue("type") == 6) {   //离开安全区域
                            title = "安全区域报警";
                            String railName = dataJSON.getString("railName");
                            text = kidName + "离开" + railName + "安全区域";

                        } else if (wsJson.getIntValue("type") == 8) {   //SOS呼叫报警

                            title = "SOS呼叫报警";
                            text = kidName + "SOS呼叫报警";
                        }

                        // In the background the alarm becomes notification 102 with page position
                        // 0 and no group. In the foreground it goes to SystemMessageReceiver with
                        // an empty ticker, time and url.
                        if (BaseActivity.isBackground(getApplicationContext())) {
                            shwoNotify(title, "", text, -1, kidId, notifySystemMessageId, 0);
                        } else {

                            Intent systemMessageIntent = new Intent(SystemMessageReceiver.ACTION_MESSAGE);
                            systemMessageIntent.putExtra("title", title);
                            systemMessageIntent.putExtra("ticker", "");
                            systemMessageIntent.putExtra("text", text);
                            systemMessageIntent.putExtra("time", "");
                            systemMessageIntent.putExtra("url", "");
                            sendBroadcast(systemMessageIntent);
                        }
                    }

                }

                @Override
                public void onRawTextMessage(byte[] payload) {
                }

                @Override
                public void onBinaryMessage(byte[] payload) {
                }
            }, new WebSocketOptions(), headers);
        } catch (WebSocketException e) {
            e.printStackTrace();
        }

    }


    /**
     * Picks the dark or the white custom layout to match the notification bar, then fills in the
     * icon, the title, the time formatted with "HH:mm" and the content. It posts the result under
     * notifyId, replacing any earlier notification with that id. The content intent is set on the
     * builder and again on the built Notification, and FLAG_AUTO_CANCEL removes the notification
     * once it is tapped.
     */
    public void shwoNotify(String title, String time, String content, int groupId, int kidId, int notifyId, int buttonPagePosition) {

        RemoteViews view_custom;
        if (NotificationUtil.isDarkNotificationBar(getApplicationContext())) {
            view_custom = new RemoteViews(getPackageName(), R.layout.layout_dark_notification_message);
        } else {
            view_custom = new RemoteViews(getPackageName(), R.layout.layout_white_notification_message);
        }

        view_custom.setImageViewResource(R.id.custom_icon, R.drawable.app_main_icon);
        view_custom.setTextViewText(R.id.tv_custom_title, title);
        view_custom.setTextViewText(R.id.tv_custom_time, TimeUtils.timeFormat(time, "HH:mm"));
        view_custom.setTextViewText(R.id.tv_custom_content, content);

        mBuilder = new NotificationCompat.Builder(getApplicationContext());
        mBuilder.setContent(view_custom)
                .setContentIntent(getDefalutIntent(PendingIntent.FLAG_UPDATE_CURRENT, groupId, kidId, buttonPagePosition))  //直接点击消息
                .setWhen(System.currentTimeMillis())
                .setTicker("豆盯有新信息")
                .setPriority(16)   //设置该通知优先级
                .setOngoing(false)
                .setSmallIcon(R.drawable.app_main_icon);

        Notification notify = mBuilder.build();
        notify.contentView = view_custom;
        notify.flags = Notification.FLAG_AUTO_CANCEL;   //点击后自动取消
        notify.icon = R.drawable.app_main_icon;
        notify.contentIntent = getDefalutIntent(PendingIntent.FLAG_UPDATE_CURRENT, groupId, kidId, buttonPagePosition);

        mNotificationManager.notify(notifyId, notify);
    }

    /**
     * Every notification uses request code 1 with FLAG_UPDATE_CURRENT, so the latest call's extras
     * replace those in the PendingIntent held by any older notification. groupId is only logged;
     * MainActivity receives only showChatGroup and kidId.
     */
    public PendingIntent getDefalutIntent(int flags, int groupId, int kidId, int buttonPagePosition) {

        Intent   resultIntent = new Intent(getApplicationContext(), MainActivity.class);

        resultIntent.putExtra("showChatGroup", buttonPagePosition);
        resultIntent.putExtra("kidId", kidId);

        LogUtils.e(TAG, "PendingIntent groupId==" + groupId);

        // NEW_TASK is required because the activity is started from a service context, which has
        // no activity task of its own.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return PendingIntent.getActivity(getApplicationContext(), 1, resultIntent, flags);
    }

    //数据库操作添加,删除，修改成员
    private void UpDateDBForMethod(int method, int id, String icon, String nickName, int memberId,
                                   int memberType, int groupId) {

        // Method 1 adds a member only if no row already matches member id, group id and member
        // type, and only if the group is stored for the current user. A duplicate add message
        // therefore writes no second row.
        if (method == 1) {
            LogUtils.e(TAG, "添加新的成员");

            List<GroupMemberDB> gm = DataSupport.where("memberid = ? and groupid  = ? and membertype = ?"
                    , memberId + "", groupId + "", memberType + ""
            ).find(GroupMemberDB.class);

            if (gm == null || gm.size() <= 0) {
                //先在db中查询，当前群组
                List<GroupInfoDB> listGDB = DataSupport.where("groupid = ? and userid = ?", groupId + "",
                        SharePreferenceUtils.getInstance(getApplicationContext()).readString("userId"))
                        .find(GroupInfoDB.class);

                if (listGDB != null && listGDB.size() > 0) {

                    GroupMemberDB member = new GroupMemberDB(id, icon, nickName, memberId,
                            memberType, groupId);
                    // The member is attached to the first matching group, and both records are
                    // saved so that the association is stored.
                    listGDB.get(0).getMemberList().add(member);
                    member.save();
                    listGDB.get(0).save();
                }
            }

        } else if (method == 2) {
            // Delete, and update under method 3, match on the same three columns without checking
            // the current user. Any method code other than 1, 2 or 3 is ignored.
            int count = DataSupport.deleteAll(GroupMemberDB.class, " groupid = ? and memberid = ? and membertype = ?",
                    groupId + "", memberId + "", memberType + "");
            LogUtils.e(TAG, "删除成员---" + count);

        } else if (method == 3) {

            ContentValues values = new ContentValues();
            values.put("icon", icon);
            values.put("nickname", nickName);
            int count = DataSupport.updateAll(GroupMemberDB.class, values,
                    " groupid = ? and memberid = ? and membertype = ?",
                    groupId + "", memberId + "", memberType + "");
            LogUtils.e(TAG, "修改的成员---" + count);
        }
    }

    private ConnectivityManager mConnectivityManager;
    private NetworkInfo netInfo;
    /**
     * Starts true, so an abnormal close before any connectivity broadcast still reconnects.
     */
    private boolean isNetWork = true;
    /**
     * Set when connectivity is lost and cleared after the single reconnect made when an Ethernet,
     * Wi-Fi or mobile network returns.
     */
    private boolean isUnNetWorkToNetWork;   //网络由断开变到不断开

    private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                mConnectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                netInfo = mConnectivityManager.getActiveNetworkInfo();
                // Only an available, connected network of one of the three listed types marks the
                // network as up; a connected network of another type leaves both flags unchanged.
                if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {

                    if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET ||
                            netInfo.getType() == ConnectivityManager.TYPE_WIFI ||
                            netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        isNetWork = true;
                        LogUtils.e(TAG, "居然有网络");
                        if (isUnNetWorkToNetWork) {
                            LogUtils.e(TAG, "断网到有网络....socket 进行从新连接");
                            if (!TextUtils.isEmpty(wsuri)) {
                                // Reuses the headers built by the last initWebSocket call.
                                connectWebSocket(headers);
                            }
                            isUnNetWorkToNetWork = false;
                        }
                    }
                } else {
                    isNetWork = false;
                    isUnNetWorkToNetWork = true;
                    //没网啦
                    LogUtils.e(TAG, "网络断开" + isNetWork);
                }
            }
        }
    };


}
