package com.ixmelia.doting;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixmelia.doting.activity.MainActivity;
import com.ixmelia.doting.activity.chat.ChatingActivity;
import com.ixmelia.doting.bean.db.ChatMessageDB;
import com.ixmelia.doting.bean.db.GroupInfoDB;
import com.ixmelia.doting.bean.db.GroupMemberDB;
import com.ixmelia.doting.bean.db.RecentContactsDB;
import com.ixmelia.doting.bean.json.ChatMessage;
import com.ixmelia.doting.service.SendWebSocketService;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.Md5Utils;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import de.tavendo.autobahn.WebSocketConnection;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 36–40: the chat tab, voice chat between two parents of one family, group settings, name and icon, member profile. */
public class ChatTest extends AppTestBase {

    @Test
    public void chatTabListsTheFamilyGroupsWithTheirNewestMessage() throws Exception {
        family();
        addKid(ua, "小红", "8642" + unique(), 1);
        other.sendVoice(groupId, ub.getIntValue("id"));
        MainActivity main = loginWithSocket(ua);
        waitForGroups(2);

        ListView list = chatTab(main);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("小明", rowText(list, 0, R.id.nickname_tv));
        assertEquals("小红", rowText(list, 1, R.id.nickname_tv));
        assertEquals("没有最新信息", rowText(list, 0, R.id.zuiin_tv));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ChatingActivity chat = next(ChatingActivity.class);
        assertEquals("小明", ((TextView) chat.findViewById(R.id.txt_title)).getText().toString());
        waitFor("the other parent's clip loaded", () -> chatRows(chat).getCount() == 1);
        assertEquals(1, DataSupport.where("groupid = ? and userid = ?", "" + groupId, ua.getString("id")).find(RecentContactsDB.class).size());

        main.onTabClicked(main.findViewById(R.id.re_weixin));
        list = chatTab(main);
        assertEquals("家长:[语音]", rowText(list, 0, R.id.zuiin_tv));
        assertEquals("没有最新信息", rowText(list, 1, R.id.zuiin_tv));
    }

    @Test
    public void voiceChatBetweenTwoParentsOfOneFamily() throws Exception {
        family();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity main = loginWithSocket(ua);
        waitForGroups(1);
        final ChatingActivity chat = openChat(main);
        final ListAdapter rows = chatRows(chat);

        touch(chat, MotionEvent.ACTION_DOWN);
        touch(chat, MotionEvent.ACTION_UP);
        assertEquals("语音时间太短..", toast());
        assertEquals(0, rows.getCount());

        // hold, the microphone writes, release: uploaded, sent, and the echo marks it sent
        touch(chat, MotionEvent.ACTION_DOWN);
        String path = recorderOutput(chat);
        write(path, new byte[]{1, 2, 3});
        Thread.sleep(1100);
        touch(chat, MotionEvent.ACTION_UP);
        assertEquals(1, rows.getCount());
        assertEquals(0, ((ChatMessage) rows.getItem(0)).getState());
        waitFor("echo of the own clip", () -> ((ChatMessage) rows.getItem(0)).getState() == 1);
        JSONObject got = other.waitFor(1).getJSONObject("data");
        assertEquals(ua.getIntValue("id"), got.getIntValue("sendId"));
        assertTrue(got.getString("fileUrl").endsWith(new File(path).getName()));
        assertEquals(1, message(((ChatMessage) rows.getItem(0)).getId()).getIsSend());

        // the other parent speaks: it arrives, is stored unplayed, and plays on a tap
        other.sendVoice(groupId, ub.getIntValue("id"));
        waitFor("the other parent's clip", () -> rows.getCount() == 2);
        final ChatMessage in = (ChatMessage) rows.getItem(1);
        assertFalse(in.getIsSend());
        assertEquals(0, message(in.getId()).getIsPlay());
        View row = rows.getView(1, null, (ListView) chat.findViewById(R.id.chat_listview));
        assertEquals(View.VISIBLE, row.findViewById(R.id.chat_item_isplay).getVisibility());
        row.findViewById(R.id.chat_item_layout_content).performClick();
        waitFor("clip downloaded", () -> new File(new File(path).getParent(), new File(in.getFileUrl()).getName()).exists());
        assertEquals(1, message(in.getId()).getIsPlay());
    }

    @Test
    public void pullDownLoadsOlderMessages() throws Exception {
        family();
        for (int i = 0; i < 17; i++) {
            other.sendVoice(groupId, ub.getIntValue("id"));
        }
        MainActivity main = loginWithSocket(ua);
        waitForGroups(1);
        ChatingActivity chat = openChat(main);
        final ListAdapter rows = chatRows(chat);
        waitFor("newest page", () -> rows.getCount() == 15);
        long oldestShown = ((ChatMessage) rows.getItem(0)).getId();

        ListView list = (ListView) chat.findViewById(R.id.chat_listview);
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        drag(list, 100, 500);
        waitFor("older page", () -> rows.getCount() == 17);
        assertTrue(((ChatMessage) rows.getItem(0)).getId() < ((ChatMessage) rows.getItem(1)).getId());
        assertTrue(((ChatMessage) rows.getItem(1)).getId() < oldestShown);
        assertEquals(17, DataSupport.where("groupinfodb_id = ?", "" + groupRow().getId()).find(ChatMessageDB.class).size());
    }

    // ---- helpers

    private JSONObject ua, ub;
    private int groupId;
    private Parent other;
    private ServiceController<SendWebSocketService> socket;

    /** Two parents bound to one watch (one family group); the second is on its own phone, online. */
    private void family() throws Exception {
        String imei = "8642" + unique();
        ua = registerUser("a" + unique(), phone(), "pw1234");
        ub = registerUser("b" + unique(), phone(), "pw1234");
        groupId = addKid(ua, "小明", imei, 1).getIntValue("id");
        addKid(ub, "小明", imei, 2);
        other = Parent.login(ub.getString("userName"), "pw1234");
    }

    @After
    public void hangUp() {
        if (other != null) other.close();
    }

    /** Logs in from the launcher with the WebSocket service running as MainActivity starts and binds it. */
    private MainActivity loginWithSocket(JSONObject user) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        socket = Robolectric.buildService(SendWebSocketService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SendWebSocketService.class), socket.get().onBind(null));
        MainActivity main = loginToMain(user.getString("userName"), "pw1234");
        Intent i;
        do {
            i = shadowOf(app).getNextStartedService();
        } while (!SendWebSocketService.class.getName().equals(i.getComponent().getClassName()));
        socket.withIntent(i).startCommand(0, 1);
        final WebSocketConnection c = (WebSocketConnection) field(socket.get(), "mConnection");
        waitFor("socket open", () -> c.isConnected() && MainActivity.binder != null);
        return main;
    }

    private void waitForGroups(final int n) {
        waitFor("groups synced", () -> DataSupport.where("userid = ?", ua.getString("id")).find(GroupInfoDB.class).size() == n
                && DataSupport.where("groupid = ?", "" + groupId).find(GroupMemberDB.class).size() == 3);
    }

    private GroupInfoDB groupRow() {
        return DataSupport.where("groupid = ?", "" + groupId).find(GroupInfoDB.class).get(0);
    }

    private static ChatMessageDB message(long id) {
        return DataSupport.where("chatmessageid = ?", "" + id).find(ChatMessageDB.class).get(0);
    }

    private static ListView chatTab(MainActivity main) {
        main.onTabClicked(main.findViewById(R.id.re_contact_list));
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) main.findViewById(R.id.listview_chat);
    }

    private static ChatingActivity openChat(MainActivity main) {
        ListView list = chatTab(main);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return next(ChatingActivity.class);
    }

    private static ListAdapter chatRows(ChatingActivity chat) {
        return ((HeaderViewListAdapter) ((ListView) chat.findViewById(R.id.chat_listview)).getAdapter()).getWrappedAdapter();
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** A touch on the hold-to-talk button, above its top edge as the recording check wants. */
    private static void touch(ChatingActivity chat, int action) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, 1, 0, 0);
        chat.findViewById(R.id.btn_reord_voice).dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger drawn down the list from one height to another. */
    private static void drag(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
        for (float y = from; y <= to; y += 50) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, to, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Where the microphone writes the clip being recorded. */
    private static String recorderOutput(ChatingActivity chat) throws Exception {
        return shadowOf((MediaRecorder) field(field(chat, "mSensor"), "recorder")).getOutputPath();
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void write(String path, byte[] b) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(b);
        }
    }

    private static JSONObject upload(String path, String field, String value, String fileName, byte[] bytes) throws Exception {
        MultipartBuilder body = new MultipartBuilder().type(MultipartBuilder.FORM);
        if (field != null) body.addFormDataPart(field, value);
        body.addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("application/octet-stream"), bytes));
        Request r = new Request.Builder().url(CommonURL.BASE_URL + path).post(body.build()).build();
        return JSON.parseObject(new OkHttpClient().newCall(r).execute().body().string());
    }

    /** The second parent on another phone: logged in at the stand-in, with its own WebSocket. */
    private static final class Parent extends WebSocketClient {
        final List<JSONObject> got = new CopyOnWriteArrayList<>();

        Parent(String token) {
            super(URI.create(CommonURL.WS_URL), Collections.singletonMap("x-auth-token", token));
        }

        static Parent login(String name, String password) throws Exception {
            JSONObject j = new JSONObject();
            j.put("userName", name);
            j.put("password", Md5Utils.encodeMD5(password));
            Parent p = new Parent(post("/user/app/login/phone" + unique(), j).getString("token"));
            p.connectBlocking();
            return p;
        }

        /** Uploads a clip and sends it to the group as the chat screen does; returns once the stand-in has it. */
        void sendVoice(int groupId, int userId) throws Exception {
            final String fileUrl = upload("/chat/uploadAudio/" + groupId + "/" + userId + "/1", null, null, "b" + unique() + ".amr", new byte[]{4, 5, 6}).getString("fileUrl");
            JSONObject d = new JSONObject();
            d.put("groupId", groupId);
            d.put("msgType", 1);
            d.put("audioLength", 2);
            d.put("fileUrl", fileUrl);
            JSONObject m = new JSONObject();
            m.put("type", 1);
            m.put("data", d);
            send(m.toJSONString());
            AppTestBase.waitFor("echo", () -> find(1, fileUrl) != null);
        }

        /** The first frame of the type whose text holds the given part. */
        JSONObject find(int type, String part) {
            for (JSONObject o : got) {
                if (o.getIntValue("type") == type && o.toJSONString().contains(part)) return o;
            }
            return null;
        }

        JSONObject waitFor(final int type) {
            AppTestBase.waitFor("frame of type " + type, () -> find(type, "") != null);
            return find(type, "");
        }

        @Override
        public void onOpen(ServerHandshake h) {
        }

        @Override
        public void onMessage(String text) {
            got.add(JSON.parseObject(text));
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception e) {
        }
    }
}
