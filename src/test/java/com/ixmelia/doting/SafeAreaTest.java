/*
 * Drives the safe-area screens through Robolectric: each test registers a user and kid with the
 * helpers inherited from AppTestBase, opens the kid's map in DoudingActivity and taps map menu
 * entry 3 to reach the GeoChooseActivity list. From the list the flow continues to GeoActivity for
 * drawing and to GeoSettingActivity for the schedule and kids. Assertions compare what the screens
 * show with what /rail/getRailList returns. Some steps change rails directly through post, as
 * another parent would, to check how the open list copes with data that changed behind it.
 */
package com.ixmelia.doting;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.ixmelia.doting.activity.DoudingActivity;
import com.ixmelia.doting.activity.GeoActivity;
import com.ixmelia.doting.activity.GeoSettingActivity;
import com.ixmelia.doting.activity.GeoChooseActivity;
import com.ixmelia.doting.utils.SharePreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The safe-area list, a new safe area drawn and set, and editing one. */
public class SafeAreaTest extends AppTestBase {

    /**
     * Checks the list's rows, their switches, deletion and both failure paths against the rail
     * data that the backend returns.
     */
    @Test
    public void listEnablesAndDeletesTheKidsSafeAreas() {
        String name = "u" + unique();
        final JSONObject kid = addKid(registerUser(name, phone(), "secret1"), "小明", imei(), 1);
        // The enabled rail is saved first, so it is row 0 and the disabled one is row 1; the row
        // assertions rely on this order.
        rail(kid, "学校", 1);
        rail(kid, "家", 0);
        DoudingActivity map = openMap(name, kid);
        tapMapMenu(map, 3);
        leaveMap(map);
        final GeoChooseActivity list = next(GeoChooseActivity.class);
        final ListView rows = waitForRows((ListView) list.findViewById(R.id.list_geo), 2);
        assertEquals("学校", text(row(rows, 0), R.id.title));
        // The info line joins the helper's fixed begin and end times with a slash.
        assertEquals("08:00/18:00", text(row(rows, 0), R.id.info));
        // repeatType 0, which the rail helper always sends, is shown as 每天.
        assertEquals("每天", text(row(rows, 1), R.id.m_tv_day));
        assertTrue(((CheckBox) row(rows, 0).findViewById(R.id.view_btn)).isChecked());
        assertFalse(((CheckBox) row(rows, 1).findViewById(R.id.view_btn)).isChecked());

        // The home rail is second in list order, matching row 1.
        int home = rails(kid).getJSONObject(1).getIntValue("id");
        // Enabling home behind the list leaves row 1's switch unchecked and stale.
        post("/rail/enabled", JSONObject.parseObject("{\"id\":" + home + ",\"enableFlag\":1}")); // by another parent
        // Deleting row 0 makes the list rebind, and the surviving row must not push its stale
        // unchecked state back, so the backend must still report enableFlag 1.
        deleteRow(rows, 0);
        waitForListToSettle(waitForRows(rows, 1));
        assertEquals(1, rails(kid).size());
        assertEquals("re-bound rows sent no switch", 1, rails(kid).getJSONObject(0).getIntValue("enableFlag"));
        // Turning home off again makes the row agree with the backend, so the next click is a
        // clean switch-on.
        post("/rail/enabled", JSONObject.parseObject("{\"id\":" + home + ",\"enableFlag\":0}"));
        assertEquals("家", text(row(rows, 0), R.id.title));
        final CheckBox off = (CheckBox) row(rows, 0).findViewById(R.id.view_btn);
        assertFalse(off.isChecked());
        off.performClick();
        waitFor("rail switched on at the stand-in", new Callable<Boolean>() {
            public Boolean call() {
                return rails(kid).getJSONObject(0).getIntValue("enableFlag") == 1;
            }
        });
        assertTrue(off.isChecked());

        // The rail is deleted behind the list, so the next toggle request fails.
        post("/rail/delete/" + rails(kid).getJSONObject(0).getIntValue("id"), new JSONObject()); // by another parent
        off.performClick();
        waitForToast("修改安全区域状态失败");
        // After the failure the switch is still checked, so the failed click did not leave it off.
        assertTrue(((CheckBox) row(rows, 0).findViewById(R.id.view_btn)).isChecked());
        // Deleting the already removed rail fails too, the hud shows geo_delete_fail and the row
        // stays.
        deleteRow(rows, 0);
        waitForHud(list, list.getString(R.string.geo_delete_fail));
        assertEquals(1, rows.getChildCount());
        // A fresh rail and a fresh list screen, so this delete succeeds and the empty view
        // appears.
        rail(kid, "家", 1);
        GeoChooseActivity again = start(GeoChooseActivity.class);
        deleteRow(waitForRows((ListView) again.findViewById(R.id.list_geo), 1), 0);
        final View none = again.findViewById(R.id.linear_null_geo);
        waitFor("empty view", new Callable<Boolean>() {
            public Boolean call() {
                return none.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(0, rails(kid).size());
    }

    /**
     * Draws a polygon, then sets it for two kids in one save and checks that both kids get a rail
     * with the same label, times, repeat, switch and points.
     */
    @Test
    public void newSafeAreaIsDrawnSetAndListedForTheChosenKids() {
        String name = "u" + unique();
        JSONObject user = registerUser(name, phone(), "secret1");
        JSONObject kid = addKid(user, "小明", imei(), 1);
        JSONObject sister = addKid(user, "小红", imei(), 2);
        // The reported position is what the map screen stores as CurrentLa, and the drawing map is
        // expected to center on it, as the assertion at 30.5 checks.
        report(kid.getString("imei"), "30.5", "114.3");
        DoudingActivity douding = openMap(name, kid);
        waitFor("watch position stored", new Callable<Boolean>() {
            public Boolean call() {
                return "30.5".equals(SharePreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).readString("CurrentLa"));
            }
        });
        tapMapMenu(douding, 3);
        leaveMap(douding);
        GeoChooseActivity list = next(GeoChooseActivity.class);
        click(list, R.id.img_right);
        GeoActivity map = next(GeoActivity.class);
        AMap aMap = ((MapView) map.findViewById(R.id.activity_doting_map)).getMap();
        assertEquals(30.5, aMap.getCameraPosition().target.latitude, 1e-9);

        // The finish button stays hidden until a shape exists.
        assertFalse("no finish before a shape is drawn", map.findViewById(R.id.finish).isShown());
        // txt_right switches the screen into drawing mode before the stroke.
        click(map, R.id.txt_right);
        // A two-point stroke is rejected with the too-small toast and no polygon is kept.
        draw(map, new int[][]{{100, 100}, {300, 100}});
        assertEquals("绘制的安全区域太小", toast());
        draw(map, new int[][]{{100, 100}, {300, 100}, {300, 300}, {100, 300}});
        assertEquals(1, aMap.getPolygons().size());
        assertEquals(4, aMap.getPolygons().get(0).getPoints().size());
        click(map, R.id.finish);

        final GeoSettingActivity set = next(GeoSettingActivity.class);
        ListView kids = waitForRows((ListView) set.findViewById(R.id.listview_kid), 2);
        // Saving with nothing filled in shows the incomplete-info hud.
        click(set, R.id.settinggeo_button);
        assertEquals("请输入完整的信息...", hud(set));
        // The first repeat option and the enabled switch are on by default; the click turns the
        // switch off, which is why both rails end with enableFlag 0.
        assertTrue(((RadioButton) set.findViewById(R.id.settinggeo_rb_one)).isChecked());
        CheckBox enabled = (CheckBox) set.findViewById(R.id.view_btn);
        assertTrue(enabled.isChecked());
        enabled.performClick();
        // The school icon fills the label with label_school, which is checked against railName
        // below.
        click(set, R.id.settinggeo_iv_school);
        click(set, R.id.settinggeo_start_time);
        pick(8, 0);
        click(set, R.id.settinggeo_end_time);
        // An end of 07:30 before the 08:00 start is rejected and the end field is left empty.
        pick(7, 30);
        assertEquals("结束时间必须大于开始时间哟", toast());
        assertEquals("", text(set, R.id.settinggeo_end_time));
        click(set, R.id.settinggeo_end_time);
        pick(17, 30);
        click(set, R.id.settinggeo_rb_work);
        // Row 0's checkbox is disabled, so that kid cannot be unticked; ticking row 1 adds the
        // sister, and the loop below shows that both kids get the rail.
        assertFalse(kids.getChildAt(0).findViewById(R.id.checkbox).isEnabled());
        kids.getChildAt(1).findViewById(R.id.checkbox).performClick();
        // Building the row again from the adapter shows that the tick is kept in the adapter's
        // data and not only in the recycled view.
        assertTrue(((CheckBox) kids.getAdapter().getView(1, null, kids).findViewById(R.id.checkbox)).isChecked()); // drawn again
        save(set, R.id.settinggeo_button);

        // Each kid gets its own rail, so both lists are checked for the same values.
        for (JSONObject k : new JSONObject[]{kid, sister}) {
            JSONObject rail = rails(k).getJSONObject(0);
            assertEquals(set.getString(R.string.label_school), rail.getString("railName"));
            assertEquals("08:00", rail.getString("beginTime"));
            assertEquals("17:30", rail.getString("endTime"));
            assertEquals(2, rail.getIntValue("repeatType"));
            assertEquals(0, rail.getIntValue("enableFlag"));
            assertEquals(4, rail.getJSONArray("points").size());
        }
        // A newly started list shows the saved rail.
        waitForRows((ListView) start(GeoChooseActivity.class).findViewById(R.id.list_geo), 1);
    }

    /**
     * Opens a saved rail, renames it while keeping its points, then resets and redraws it and
     * checks that the new points replace the old ones.
     */
    @Test
    public void safeAreaIsRenamedThenRedrawn() {
        String name = "u" + unique();
        JSONObject kid = addKid(registerUser(name, phone(), "secret1"), "小明", imei(), 1);
        rail(kid, "学校", 1);
        DoudingActivity douding = openMap(name, kid);
        tapMapMenu(douding, 3);
        leaveMap(douding);
        GeoActivity map = openRail(next(GeoChooseActivity.class));
        final AMap aMap = ((MapView) map.findViewById(R.id.activity_doting_map)).getMap();
        waitFor("rail drawn", new Callable<Boolean>() {
            public Boolean call() {
                return aMap.getPolygons().size() == 1;
            }
        });
        // Index 1 is the middle point of the rail helper's triangle, at 39.91 latitude.
        assertEquals(39.91, aMap.getPolygons().get(0).getPoints().get(1).latitude, 1e-9);
        click(map, R.id.finish);
        GeoSettingActivity set = next(GeoSettingActivity.class);
        assertEquals("08:00", text(set, R.id.settinggeo_start_time));
        assertTrue(((RadioButton) set.findViewById(R.id.settinggeo_rb_every)).isChecked());
        click(set, R.id.settinggeo_end_time);
        // When editing, an end before the loaded start is rejected and the loaded 18:00 stays,
        // where a new rail leaves the field empty.
        pick(7, 30); // before the loaded start
        assertEquals("18:00", text(set, R.id.settinggeo_end_time));
        type(set, R.id.settinggeo_label_et, "新学校");
        save(set, R.id.settinggeo_button);
        JSONObject rail = rails(kid).getJSONObject(0);
        assertEquals("新学校", rail.getString("railName"));
        // Renaming alone keeps the three points the rail was saved with.
        assertEquals(3, rail.getJSONArray("points").size());

        map = openRail(start(GeoChooseActivity.class));
        // reset clears the loaded shape so a new stroke can be drawn.
        click(map, R.id.reset);
        draw(map, new int[][]{{100, 100}, {300, 100}, {300, 300}, {100, 300}});
        click(map, R.id.finish);
        set = next(GeoSettingActivity.class);
        // The label field is preloaded with the name saved in the previous step.
        assertEquals("新学校", text(set, R.id.settinggeo_label_et));
        save(set, R.id.settinggeo_button);
        assertEquals(4, rails(kid).getJSONObject(0).getJSONArray("points").size());
    }

    private static GeoActivity openRail(GeoChooseActivity list) {
        // Waits for at least one row, taps the first row and returns the drawing screen it opens.
        ListView rows = waitForRows((ListView) list.findViewById(R.id.list_geo), 1);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        return next(GeoActivity.class);
    }

    /** A finger stroke on the drawing overlay over the map. */
    private static void draw(GeoActivity map, int[][] pts) {
        // The touch overlay is the last child of this layout, so it sits above the map and
        // receives the stroke.
        ViewGroup box = (ViewGroup) map.findViewById(R.id.bas_relativeLayout1);
        View finger = box.getChildAt(box.getChildCount() - 1);
        for (int i = 0; i < pts.length; i++) {
            // The first point is ACTION_DOWN and the rest are ACTION_MOVE; an ACTION_UP at the
            // last point ends the stroke.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            finger.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, pts[i][0], pts[i][1], 0));
        }
        int[] last = pts[pts.length - 1];
        finger.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, last[0], last[1], 0));
        // Idling the main looper runs the handlers posted by the stroke, such as the toast or the
        // polygon, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONArray rails(JSONObject kid) {
        JSONObject data = post("/rail/getRailList/" + kid.getIntValue("id"), new JSONObject()).getJSONObject("data");
        // A response with no data field gives an empty array, so size() is 0 instead of a null
        // dereference.
        return data == null ? new JSONArray() : data.getJSONArray("list");
    }

    /**
     * Saves a rail for one kid with fixed 08:00 to 18:00 times, repeatType 0 and a three-point
     * triangle; only the name and enableFlag vary.
     */
    private static JSONObject rail(JSONObject kid, String name, int enableFlag) {
        JSONObject r = new JSONObject();
        r.put("kidId", kid.getIntValue("id"));
        r.put("railName", name);
        r.put("beginTime", "08:00");
        r.put("endTime", "18:00");
        r.put("repeatType", 0);
        r.put("enableFlag", enableFlag);
        JSONArray pts = new JSONArray();
        for (double[] p : new double[][]{{39.90, 116.39}, {39.91, 116.40}, {39.90, 116.41}}) {
            JSONObject pt = new JSONObject();
            pt.put("latitude", p[0]);
            pt.put("longitude", p[1]);
            pts.add(pt);
        }
        r.put("points", pts);
        return post("/rail/save?kidIds=" + kid.getIntValue("id"), r);
    }
}
