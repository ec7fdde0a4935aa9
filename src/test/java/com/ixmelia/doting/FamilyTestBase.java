package com.ixmelia.doting;

import android.app.Application;
import android.content.ComponentName;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixmelia.doting.activity.MainActivity;
import com.ixmelia.doting.bean.db.GroupInfoDB;
import com.ixmelia.doting.bean.db.GroupMemberDB;
import com.ixmelia.doting.service.SendWebSocketService;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.Md5Utils;

import de.tavendo.autobahn.WebSocketConnection;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;
/** A family for the chat and alarm tests: two parents of one watch, the second online on its own phone. */
abstract class FamilyTestBase extends AppTestBase {

    protected JSONObject ua, ub;
    protected String imei;
    protected int groupId;
    protected Parent other;
    private ServiceController<SendWebSocketService> socket;

    /** Two parents bound to one watch (one family group); the second is on its own phone, online. */
    protected void family() throws Exception {
        imei = imei();
        ua = registerUser("a" + unique(), phone(), "pw1234");
        ub = registerUser("b" + unique(), phone(), "pw1234");
        groupId = addKid(ua, "小明", imei, 1).getIntValue("id");
        addKid(ub, "小明", imei, 2);
        other = Parent.login(ub.getString("userName"), "pw1234");
    }

    /** A phone that plays any sound. */
    @Before
    public void onAPhone() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void hangUp() {
        if (other != null) other.close();
        if (socket != null) socket.destroy();
    }

    /** Logs in from the launcher with the WebSocket service running as MainActivity starts and binds it. */
    protected MainActivity loginWithSocket(JSONObject user) {
        Application app = RuntimeEnvironment.getApplication();
        socket = Robolectric.buildService(SendWebSocketService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SendWebSocketService.class), socket.get().onBind(null));
        MainActivity main = loginToMain(user.getString("userName"), "pw1234");
        socket.withIntent(startedService(SendWebSocketService.class)).startCommand(0, 1);
        final WebSocketConnection c = (WebSocketConnection) field(socket.get(), "mConnection");
        waitFor("socket open", () -> c.isConnected() && MainActivity.binder != null);
        return main;
    }

    protected void waitForGroups(final int n) {
        waitFor("groups synced", () -> DataSupport.where("userid = ?", ua.getString("id")).find(GroupInfoDB.class).size() == n
                && DataSupport.where("groupid = ?", "" + groupId).find(GroupMemberDB.class).size() == 3);
    }

    protected GroupInfoDB groupRow() {
        return DataSupport.where("groupid = ?", "" + groupId).find(GroupInfoDB.class).get(0);
    }

    /** The second parent on another phone: logged in at the stand-in, with its own WebSocket. */
    protected static final class Parent extends WebSocketClient {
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
        void sendVoice(int groupId, int userId) {
            final String fileUrl = upload("/chat/uploadAudio/" + groupId + "/" + userId + "/1", Collections.singletonMap("b" + unique() + ".amr", new byte[]{4, 5, 6})).getString("fileUrl");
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
