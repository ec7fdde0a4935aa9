/*
 * Drives the watch screens under Robolectric: adding a watch from the no-kid dialog, the live
 * position on DoudingActivity's map, switching children in the title drop-down, calling and waking
 * the watch, and opening the map from an alarm. Tests register users and kids and report positions
 * through AppTestBase helpers, then wait for the map's polling to draw markers, circles and info
 * windows. The map opened by a test is kept in the map field so the @After hook can leave it. The
 * helpers at the bottom drive pop-ups, the scanner screen and dialogs.
 */
package com.ixmelia.doting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.ixmelia.doting.activity.AddBabyActivity;
import com.ixmelia.doting.activity.DoudingActivity;
import com.ixmelia.doting.activity.MainActivity;
import com.ixmelia.doting.activity.SettingNewActivity;
import com.ixmelia.doting.bean.db.GroupInfoDB;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.CommonUtil;
import com.ixmelia.doting.utils.SharePreferenceUtils;
import com.karics.library.zxing.android.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add a watch, its live position, switching child, calling and waking the watch. */
public class WatchTest extends AppTestBase {

    @Test
    public void addWatchFromTheNoKidDialogThroughScanPrefillChecksSaveAndMap() {
        JSONObject other = registerUser("o" + unique(), phone(), "secret1");
        final String imei = imei();
        // The IMEI is already bound to another user's kid, so scanning it prefills the name and
        // phone from that record.
        JSONObject kid = addKid(other, "小红", imei, 1);
        final String name = "u" + unique();
        final JSONObject user = registerUser(name, phone(), "secret1");

        loginToMain(name, "secret1");
        // A user with no kid sees this dialog after login, and confirming it opens
        // AddBabyActivity.
        final AlertDialog noKid = waitForDialog("您还没有绑定宝贝!");
        confirm(noKid);
        final AddBabyActivity add = next(AddBabyActivity.class);

        // An empty form is rejected with the incomplete-info hud.
        click(add, R.id.ok);
        assertEquals("请输入完整的信息...", hud(add));

        scan(add, imei);
        waitFor("prefill from GET_KID", new Callable<Boolean>() {
            public Boolean call() {
                return text(add, R.id.et_baby_name).equals("小红");
            }
        });
        assertEquals(kid.getString("phone"), text(add, R.id.et_device_number));
        assertEquals(imei, text(add, R.id.tv_device_imei));
        pickRelation(add, 1);
        // Relation row 1 is 妈妈.
        assertEquals("妈妈", text(add, R.id.tv_relation_one));

        // A five-digit number fails the phone check.
        type(add, R.id.et_device_number, "12345");
        click(add, R.id.ok);
        assertEquals("请输入正确的号码...", hud(add));

        type(add, R.id.et_device_number, kid.getString("phone"));
        click(add, R.id.ok);
        // Saving opens the map; it is kept in the field so the @After hook can leave it.
        map = next(DoudingActivity.class);
        waitFor("family group synced", new Callable<Boolean>() {
            public Boolean call() {
                List<GroupInfoDB> g = DataSupport.where("userid = ?", user.getString("id")).find(GroupInfoDB.class);
                return g.size() == 1 && g.get(0).getGroupName().equals("小红");
            }
        });
        waitForText(map, R.id.txt_title, "小红");

        SettingNewActivity settings = openKidSettings(map);
        // Set to null so pauseTheMap skips leaveMap for this screen once settings has been opened
        // from it.
        map = null;
        click(settings, R.id.tv_babyinfo_add);
        final AddBabyActivity again = next(AddBabyActivity.class);
        scan(again, imei);
        waitFor("prefill", new Callable<Boolean>() {
            public Boolean call() {
                return text(again, R.id.et_baby_name).equals("小红");
            }
        });
        pickRelation(again, 1);
        click(again, R.id.ok);
        // Adding the same IMEI a second time is refused with the duplicate hud.
        waitForHud(again, "IMEI号重复,您已经添加过该手表");
    }

    @Test
    public void livePositionFromTheHomeTileDrawsTheNewestPointAndKeepsPolling() {
        final String name = "u" + unique();
        JSONObject user = registerUser(name, phone(), "secret1");
        final String imei = imei();
        JSONObject kid = addKid(user, "小明", imei, 1);
        // The returned icon path, prefixed with DOWNLOAD_BASE_URL, is what the map later stores as
        // currentBabyIcon.
        String icon = upload("/kid/uploadKidImg", Collections.singletonMap("kid.png", png(40, 30)), "id", kid.getString("id"))
                .getJSONObject("data").getString("icon");

        map = openMap(name);
        // No position has been reported yet, so the map toasts instead of drawing.
        waitForToast("没有最新位置");
        assertEquals("小明", text(map, R.id.txt_title));
        assertEquals(kid.getString("id"), String.valueOf(SharePreferenceUtils.getInstance(map).readInteger("CurrentKidId")));
        // Opening the map is expected to send this command to the watch.
        waitForCommand(imei, "#SM#5#");

        // battery 3, signal 2 and preci 35 are checked below as battery_six, signal_two and a
        // circle of radius 35.
        report(imei, "22.5431", "114.0579", "battery", "3", "signal", "2", "preci", "35");
        final AMap aMap = ((MapView) map.findViewById(R.id.activity_doting_map)).getMap();
        // The point is drawn on a later poll, not right away, so the test waits for it.
        waitFor("the next poll draws the point", new Callable<Boolean>() {
            public Boolean call() {
                return aMap.getMapScreenMarkers().size() == 1;
            }
        });
        Marker m = aMap.getMapScreenMarkers().get(0);
        assertEquals(22.5431, m.getPosition().latitude, 1e-9);
        assertEquals(114.0579, m.getPosition().longitude, 1e-9);
        assertEquals(35, aMap.getCircles().get(0).getRadius(), 1e-9);
        // The camera is expected at zoom 17 on the point.
        assertEquals(17f, aMap.getCameraPosition().zoom, 0);
        ViewGroup info = (ViewGroup) m.getInfoWindowView();
        assertEquals("定位类型:GPS", ((TextView) info.getChildAt(1)).getText().toString());
        // markerLayout is read through field to check its battery, signal and avatar images.
        View marker = (View) field(map, "markerLayout");
        assertEquals(R.drawable.battery_six, resOf(marker, R.id.iv_battle));
        assertEquals(R.drawable.signal_two, resOf(marker, R.id.iv_signle));
        assertEquals(CommonURL.DOWNLOAD_BASE_URL + icon, SharePreferenceUtils.getInstance(map).readString("currentBabyIcon"));

        // once fetched, the avatar is in the marker as it is drawn; a WIFI point with shifting 0 is corrected
        waitFor("the avatar fetched", () -> resOf(marker, R.id.iv_userimg) != R.drawable.default_avatar);
        // pointType 2 is shown as WIFI, and with shifting 0 the drawn point must equal
        // ConverterLatLng's result for the raw coordinates.
        report(imei, "22.5431", "114.0579", "pointType", "2", "shifting", "0");
        final LatLng corrected = CommonUtil.ConverterLatLng(new LatLng(22.5431, 114.0579), 0, map);
        // The conversion moves latitude by more than 1e-4, so the equality check below proves it
        // was applied.
        assertTrue(Math.abs(corrected.latitude - 22.5431) > 1e-4);
        waitFor("the corrected point drawn", () -> aMap.getMapScreenMarkers().size() == 1
                && aMap.getMapScreenMarkers().get(0).getPosition().equals(corrected));
        info = (ViewGroup) aMap.getMapScreenMarkers().get(0).getInfoWindowView();
        assertEquals("定位类型:WIFI", ((TextView) info.getChildAt(1)).getText().toString());
        // Robolectric's bitmap description records what was drawn into the icon; no default_avatar
        // means the fetched avatar was used.
        String drawn = shadowOf(aMap.getMapScreenMarkers().get(0).getIcon().getBitmap()).getDescription();
        assertFalse(drawn, drawn.contains("default_avatar"));
    }

    @Test
    public void theTitleDropDownSwitchesChildMapAndStoredChild() {
        final String name = "u" + unique();
        JSONObject user = registerUser(name, phone(), "secret1");
        String imei1 = imei(), imei2 = imei(), imei3 = imei();
        addKid(user, "老大", imei1, 1);
        JSONObject second = addKid(user, "老二", imei2, 1);
        addKid(user, "老三", imei3, 1);
        report(imei1, "22.5", "114.0", "preci", "10");
        report(imei2, "23.1", "113.2", "preci", "10");
        // The third kid reports latitude 0, which the map treats as a coordinate format error.
        report(imei3, "0", "113.2", "preci", "10");

        map = openMap(name);
        final AMap aMap = ((MapView) map.findViewById(R.id.activity_doting_map)).getMap();
        waitForMarkerAt(aMap, 22.5);
        assertEquals("老大", text(map, R.id.txt_title));

        // Row 1 is the second kid; the adapter holds all three kids.
        ListView list = pickChild(map, 1);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("老二", text(map, R.id.txt_title));
        waitForMarkerAt(aMap, 23.1);
        SharePreferenceUtils sp = SharePreferenceUtils.getInstance(map);
        assertEquals(second.getIntValue("id"), sp.readInteger("CurrentKidId"));
        assertEquals(imei2, sp.readString("CurrentKidImei"));
        // CurrentPupPos stores the row picked in the drop-down.
        assertEquals(1, sp.readInteger("CurrentPupPos"));

        pickChild(map, 2);
        waitForToast("经纬度格式错误");
        // After the format error no marker remains for the third kid.
        assertTrue(aMap.getMapScreenMarkers().isEmpty());
    }

    @Test
    public void callTheWatchMakeItCallBackAndWakeIt() {
        final String name = "u" + unique();
        String userPhone = phone();
        JSONObject user = registerUser(name, userPhone, "secret1");
        final String imei = imei();
        JSONObject kid = addKid(user, "小明", imei, 1);

        map = openMap(name);
        waitForText(map, R.id.txt_title, "小明");

        // Menu entry 1 starts ACTION_CALL to the watch's phone number.
        tapMapMenu(map, 1);
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + kid.getString("phone"), call.getDataString());

        // Menu entry 2 sends a command carrying the user's phone and toasts while waiting.
        tapMapMenu(map, 2);
        waitForToast("等待手表回拨...");
        assertTrue(commands(imei).toJSONString().contains("#C#" + userPhone + "#"));

        // Menu entry 5 asks for confirmation, then texts the watch's number with the fixed message
        // and toasts.
        tapMapMenu(map, 5);
        AlertDialog wake = waitForDialog("该功能主要在凌晨00-07之间唤醒手表上传位置");
        confirm(wake);
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(kid.getString("phone"), sms.getDestinationAddress());
        assertEquals("9yub#0000#", sms.getText());
        assertEquals("等待手表上线..", toast());
    }

    /** An alarm's notification opens the map on its child, whose watch the map then polls. */
    @Test
    public void theAlarmedChildIsTheOneShownAndPolled() {
        final String name = "u" + unique();
        JSONObject user = registerUser(name, phone(), "secret1");
        String imei2 = imei();
        addKid(user, "老大", imei(), 1);
        JSONObject second = addKid(user, "老二", imei2, 1);
        MainActivity main = loginToMain(name, "secret1");
        // A new intent with a kidId extra, delivered to MainActivity, opens the map on that kid,
        // not on the first one.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, new Intent().putExtra("kidId", second.getIntValue("id")));
        map = next(DoudingActivity.class);
        waitForText(map, R.id.txt_title, "老二");
        assertEquals(imei2, SharePreferenceUtils.getInstance(map).readString("CurrentKidImei"));
        waitForCommand(imei2, "#SM#5#");
    }

    /**
     * The map a test has open, or null; only the tests set it.
     */
    private DoudingActivity map;

    /** The map the test has open; it is left at the end, paused. */
    @After
    public void pauseTheMap() {
        if (map != null) leaveMap(map);
    }

    /**
     * Polls until exactly one marker is on screen and its latitude equals lat exactly.
     */
    private static void waitForMarkerAt(final AMap aMap, final double lat) {
        waitFor("marker at " + lat, new Callable<Boolean>() {
            public Boolean call() {
                List<Marker> l = aMap.getMapScreenMarkers();
                return l.size() == 1 && l.get(0).getPosition() != null && l.get(0).getPosition().latitude == lat;
            }
        });
    }

    private static int resOf(View parent, int id) {
        // Returns the resource id that the ImageView's drawable was created from, as recorded by
        // Robolectric.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the title's drop-down and taps a child; returns the list. */
    private static ListView pickChild(DoudingActivity map, int row) {
        // The drop-down is the latest PopupWindow; the tap goes through a freshly built row view
        // at the given position.
        click(map, R.id.txt_title);
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) w.getContentView().findViewById(R.id.doting_down_listview);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return list;
    }

    /** The scanner stand-in: type the IMEI, confirm, and hand its result back to the screen that asked. */
    private static void scan(Activity from, String imei) {
        // Checks that the screen asked for CaptureActivity, types into its first child, confirms
        // with its second child and feeds its result back.
        click(from, R.id.scan_imei);
        Intent asked = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), asked.getComponent().getClassName());
        CaptureActivity capture = start(CaptureActivity.class, asked);
        ViewGroup root = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(0)).setText(imei);
        root.getChildAt(1).performClick();
        shadowOf(from).receiveResult(asked, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    /** Opens the relation drop-down and taps a row. */
    private static void pickRelation(AddBabyActivity a, int row) {
        // The relation drop-down's content view is the list itself.
        click(a, R.id.bt_dropdown_one);
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) w.getContentView();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private static AlertDialog waitForDialog(final String message) {
        // Waits for the latest alert dialog to be showing with exactly this message, then returns
        // it.
        waitFor("dialog " + message, new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing() && message.contentEquals(shadowOf(d).getMessage());
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
