package com.ixmelia.doting;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixmelia.doting.activity.MainActivity;
import com.ixmelia.doting.bean.db.GroupMemberDB;
import com.ixmelia.doting.receiver.SystemMessageReceiver;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Alarms the watch raises reach the parents' app over the WebSocket; group changes update the local groups. */
public class AlarmTest extends FamilyTestBase {

    @Test
    public void alarmsShowABannerInTheForegroundAndANotificationInTheBackground() throws Exception {
        family();
        loginWithSocket(ua);
        waitForGroups(1);
        final Application app = RuntimeEnvironment.getApplication();

        alarm("sos");
        // The alarm comes in first as a broadcast with the receiver's action; the test expects no
        // banner yet, and the banner only after the looper's clock moves on four seconds.
        waitFor("alarm broadcast", () -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> SystemMessageReceiver.ACTION_MESSAGE.equals(i.getAction())));
        assertNull(banner());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("SOS呼叫报警", text(banner(), R.id.notification_title));
        assertEquals("小明SOS呼叫报警", text(banner(), R.id.notification_text));
        alarm("lowbattery");
        // A second alarm replaces the banner's title, so it is polled until the low-battery title
        // shows.
        waitFor("the next alarm's banner", () -> "低电量报警".equals(text(banner(), R.id.notification_title)));

        // With the app's one listed process marked IMPORTANCE_CACHED, the app no longer counts as
        // in the foreground, and the next alarm is expected as notification 102.
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
        alarm("lowbattery");
        Notification n = waitForNotification(102, "低电量报警");
        assertEquals("小明的手表电量不足，请及时充电。", text(n, R.id.tv_custom_content));
        // Tapping the notification opens MainActivity with the group's id in "kidId".
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(groupId, open.getIntExtra("kidId", -1));

        JSONObject rail = new JSONObject();
        rail.put("kidId", groupId);
        rail.put("railName", "学校");
        JSONArray points = new JSONArray();
        // For i = 0, 1, 2 the latitudes are "39.90", "39.91", "39.92" and the longitudes "116.30",
        // "116.31", "116.34", because i * i gives 0, 1, 4.
        for (int i = 0; i < 3; i++) {
            JSONObject pt = new JSONObject();
            pt.put("latitude", "39.9" + i);
            pt.put("longitude", "116.3" + (i * i));
            points.add(pt);
        }
        rail.put("points", points);
        // The saved rail's name, 学校, is what the "leave" alarm's text is expected to name.
        assertEquals(0, post("/rail/save", rail).getIntValue("status"));
        alarm("leave");
        assertEquals("小明离开学校安全区域", text(waitForNotification(102, "安全区域报警"), R.id.tv_custom_content));

        // A voice message is expected under id 101 with "[语音]" as its text.
        other.sendVoice(groupId, ub.getIntValue("id"));
        assertEquals("[语音]", text(waitForNotification(101, "豆盯"), R.id.tv_custom_content));
    }

    @Test
    public void groupChangesUpdateTheLocalGroups() throws Exception {
        family();
        loginWithSocket(ua);
        waitForGroups(1);

        JSONObject g = new JSONObject();
        g.put("id", groupId);
        g.put("groupName", "小明一家");
        post("/group/update", g);
        // The rename reaches the local group row only some time later, so it is polled.
        waitFor("renamed group", () -> "小明一家".equals(groupRow().getGroupName()));

        final JSONObject uc = registerUser("c" + unique(), phone(), "pw1234");
        // Binding the same IMEI with relation 3 adds this user to the group, and the test expects
        // the nickname 爷爷 for that relation.
        addKid(uc, "小明", imei, 3);
        waitFor("member added", () -> member(uc) != null && "爷爷".equals(member(uc).getNickName()));
        // The icon path that the upload answers with is what the member row must later hold.
        final String icon = upload("/user/uploadUserImg", Collections.singletonMap("c.png", png(8, 8)), "id", uc.getString("id")).getJSONObject("data").getString("icon");
        waitFor("member changed", () -> icon.equals(member(uc).getIcon()));
        JSONObject quit = new JSONObject();
        quit.put("userId", uc.getString("id"));
        quit.put("kidId", groupId);
        post("/kid/delete", quit);
        waitFor("member removed", () -> member(uc) == null);
    }

    private void alarm(String kind) {
        JSONObject a = new JSONObject();
        a.put("imei", imei);
        a.put("kind", kind);
        assertEquals(0, post("/watch/alarm", a).getIntValue("status"));
    }

    private GroupMemberDB member(JSONObject user) {
        // LitePal where arguments are strings, so groupId is concatenated into one. The first
        // matching row is returned, or null when there is none.
        List<GroupMemberDB> l = DataSupport.where("groupid = ? and memberid = ? and membertype = 1", "" + groupId, user.getString("id")).find(GroupMemberDB.class);
        return l.isEmpty() ? null : l.get(0);
    }

    /** The heads-up banner among the windows the system shows, or null. */
    private static View banner() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // The shadowed window manager lists the views that were added to it; the banner is the one
        // that contains notification_title.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.findViewById(R.id.notification_title) != null) return v;
        }
        return null;
    }

    private static Notification waitForNotification(final int id, final String title) {
        final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The same id is reused for later alarms, so the title is checked as well as the id, in
        // order to catch the replacing notification.
        waitFor("notification " + title, () -> shadowOf(nm).getNotification(id) != null && title.equals(text(shadowOf(nm).getNotification(id), R.id.tv_custom_title)));
        return shadowOf(nm).getNotification(id);
    }

    private static String text(Notification n, int id) {
        // Inflates the notification's RemoteViews into a view tree without a parent, then reads
        // the TextView with the given id.
        return text(n.contentView.apply(RuntimeEnvironment.getApplication(), null), id);
    }
}
