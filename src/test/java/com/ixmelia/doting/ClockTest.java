/*
 * Tests for the watch's alarm clocks, run through the kid's settings screen and the clock setting,
 * repeat and name screens, with each result checked against what the server returns. Clocks are
 * created directly with a post to /clock/save in clock(), and read back with clocks(). settings()
 * opens the kid's settings from the map, and rows() waits until the list shows the expected
 * clocks. Screen results are handed back by hand with result(), so a screen like name() only
 * affects the caller after that call.
 */
package com.ixmelia.doting;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixmelia.doting.activity.ClockNameActivity;
import com.ixmelia.doting.activity.ClockRepeatActivity;
import com.ixmelia.doting.activity.ClockSettingActivity;
import com.ixmelia.doting.activity.SettingNewActivity;
import com.ixmelia.doting.bean.db.HistoryClockNameDB;

import org.junit.Test;
import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The watch's clocks listed, switched and deleted; added and edited with repeat and name. */
public class ClockTest extends AppTestBase {

    @Test
    public void clockListSwitchesAndDeletesTheKidsClocks() {
        String name = "u" + unique();
        final JSONObject kid = addKid(registerUser(name, phone(), "secret1"), "小明", imei(), 1);
        // The first clock is saved switched on and the second switched off, both with repeatType
        // 0, which the rows show as 每天.
        clock(kid, "上学", "07:30", 1);
        clock(kid, "午睡", "13:00", 0);
        SettingNewActivity settings = settings(name, kid);
        final ListView list = rows(settings, 2);
        tapCell(list, 0); // the kid's details above the clocks: no clock to open
        tapCell(list, 3); // the offline-map row below them
        // The title shows 上午 for 07:30.
        assertEquals("07:30", text(clockRow(list, 0), R.id.m_tv_time));
        assertEquals("上午", text(clockRow(list, 0), R.id.title));
        assertEquals("每天 , 午睡", text(clockRow(list, 1), R.id.info));
        assertTrue(((CheckBox) clockRow(list, 0).findViewById(R.id.view_btn)).isChecked());
        assertFalse(((CheckBox) clockRow(list, 1).findViewById(R.id.view_btn)).isChecked());
        // With two clocks the add button is hidden; after one is deleted further down, it is
        // expected to show again.
        assertEquals(View.GONE, settings.findViewById(R.id.tv_clock_add).getVisibility());

        // Index 1 of the server's list is taken as the nap clock, the second one saved.
        int nap = clocks(kid).getJSONObject(1).getIntValue("id");
        // The nap clock is switched on at the server, not through the list, so its row still shows
        // it off. If re-binding rows after the delete sent the checkbox state back, enableFlag
        // would fall back to 0 and the check below would fail.
        post("/clock/enabled", JSONObject.parseObject("{\"id\":" + nap + ",\"enableFlag\":1}")); // by another parent
        // Child index 1 - firstVisible is the view of adapter position 1, the first clock (07:30).
        // With firstVisible 1 after rows() it is child 0, the same view as clockRow(list, 0).
        deleteRow(list, 1 - list.getFirstVisiblePosition());
        waitForListToSettle(rows(settings, 1));
        assertEquals(1, clocks(kid).size());
        assertEquals("re-bound rows sent no switch", 1, clocks(kid).getJSONObject(0).getIntValue("enableFlag"));
        // Putting the server back to off makes it match the row again, so the click below is
        // expected to switch it on.
        post("/clock/enabled", JSONObject.parseObject("{\"id\":" + nap + ",\"enableFlag\":0}"));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_clock_add).getVisibility());
        CheckBox off = (CheckBox) clockRow(list, 0).findViewById(R.id.view_btn);
        assertEquals("每天 , 午睡", text(clockRow(list, 0), R.id.info));
        assertFalse(off.isChecked());
        off.performClick();
        waitFor("clock switched on at the stand-in", new Callable<Boolean>() {
            public Boolean call() {
                return clocks(kid).getJSONObject(0).getIntValue("enableFlag") == 1;
            }
        });
        assertTrue(off.isChecked());
    }

    @Test
    public void clockIsAddedWithTimeRepeatAndNameThenRenamed() {
        String name = "u" + unique();
        JSONObject kid = addKid(registerUser(name, phone(), "secret1"), "小明", imei(), 1);
        click(settings(name, kid), R.id.tv_clock_add);
        ClockSettingActivity clock = next(ClockSettingActivity.class);
        assertEquals("每天", text(clock, R.id.tv_repeat));
        List<NumberPicker> wheels = views(clock.findViewById(R.id.timepicker), NumberPicker.class);
        // The first wheel sets the hour and the second the minute, giving the 06:45 checked once
        // the clock is saved.
        wheels.get(0).setValue(6);
        wheels.get(1).setValue(45);
        click(clock, R.id.rl_repeat);
        ClockRepeatActivity repeat = next(ClockRepeatActivity.class);
        ListView days = (ListView) repeat.findViewById(R.id.listview_repeat);
        // Position 2 of the repeat list picks 工作日, which is saved as repeatType 2.
        days.performItemClick(days.getChildAt(2), 2, 2);
        click(repeat, R.id.ok);
        result(clock, repeat);
        assertEquals("工作日", text(clock, R.id.tv_repeat));
        name(clock, "上学");
        save(clock, R.id.ok);

        JSONObject saved = clocks(kid).getJSONObject(0);
        assertEquals("上学", saved.getString("clockName"));
        assertEquals("06:45", saved.getString("clockTime"));
        assertEquals(2, saved.getIntValue("repeatType"));
        // A new clock is saved switched on.
        assertEquals(1, saved.getIntValue("enableFlag"));

        // The clock is switched off at the server, so the rename below can show whether editing
        // keeps enableFlag at 0.
        post("/clock/enabled", JSONObject.parseObject("{\"id\":" + saved.getIntValue("id") + ",\"enableFlag\":0}"));
        ListView list = rows(start(SettingNewActivity.class), 1);
        // Adapter position 1 is the first clock, turned into a child index by subtracting the
        // first visible position.
        list.performItemClick(list.getChildAt(1 - list.getFirstVisiblePosition()), 1, 0);
        clock = next(ClockSettingActivity.class);
        assertEquals("上学", text(clock, R.id.tv_clock_name));
        assertEquals("工作日", text(clock, R.id.tv_repeat));
        name(clock, "放学");
        save(clock, R.id.ok);
        saved = clocks(kid).getJSONObject(0);
        assertEquals("放学", saved.getString("clockName"));
        assertEquals("06:45", saved.getString("clockTime"));
        assertEquals(0, saved.getIntValue("enableFlag"));
    }

    @Test
    public void emptyNameRefusedFiveNamesKeptRepeatedNameAndThirdClockRefused() {
        String name = "u" + unique();
        JSONObject user = registerUser(name, phone(), "secret1");
        JSONObject kid = addKid(user, "小明", imei(), 1);
        clock(kid, "上学", "07:30", 1);
        click(settings(name, kid), R.id.tv_clock_add);
        final ClockSettingActivity clock = next(ClockSettingActivity.class);
        click(clock, R.id.rl_clock_name);
        ClockNameActivity names = next(ClockNameActivity.class);
        // OK with an empty name shows a refusal and leaves the name screen open.
        click(names, R.id.ok);
        assertEquals("备注不能为空..", hud(names));
        assertFalse(names.isFinishing());
        // Six names are given, but only five are kept in the history: the first one, 名1, is
        // expected to be dropped. The list is sorted so the check does not depend on the
        // database's order.
        for (int i = 1; i <= 6; i++) {
            name(clock, "名" + i);
        }
        List<String> kept = new ArrayList<String>();
        for (HistoryClockNameDB n : DataSupport.where("userid = ?", user.getString("id")).find(HistoryClockNameDB.class)) {
            kept.add(n.getClockName());
        }
        Collections.sort(kept);
        assertEquals(Arrays.asList("名2", "名3", "名4", "名5", "名6"), kept);

        // The name of the existing clock is refused as a repeat.
        name(clock, "上学");
        click(clock, R.id.ok);
        waitForHud(clock, "备注名称重复...");
        // A second clock is added at the server, so a third one is refused and the count stays 2.
        clock(kid, "午睡", "13:00", 1);
        name(clock, "放学");
        click(clock, R.id.ok);
        waitForHud(clock, "手表闹钟至多2个...");
        assertEquals(2, clocks(kid).size());
    }

    /** The clock list once its n rows are shown, scrolled past the kid's details. */
    private static ListView rows(SettingNewActivity settings, final int n) {
        final ListView list = (ListView) settings.findViewById(R.id.list_clock);
        waitFor(n + " clocks listed", new Callable<Boolean>() {
            public Boolean call() {
                // Two more items than clocks: the kid's details row above the clocks and the
                // offline-map row below them. With 2 clocks that gives 4.
                return list.getAdapter().getCount() == n + 2;
            }
        });
        // Selecting position 1 scrolls the details row out of view, so the first visible position
        // is the first clock.
        list.setSelection(1);
        return waitForRows(list, n + 2);
    }

    /** Names the clock through the name screen and hands the name back. */
    private static void name(ClockSettingActivity clock, String name) {
        click(clock, R.id.rl_clock_name);
        ClockNameActivity names = next(ClockNameActivity.class);
        type(names, R.id.et_clock_name, name);
        click(names, R.id.ok);
        result(clock, names);
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void result(Activity caller, Activity callee) {
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** The adapter's view of clock row i (the list's first row is its header). */
    private static View clockRow(ListView list, int i) {
        // Turns an adapter position into a child index. For example, clock 0 with the first
        // visible position at 1 gives child 0.
        return row(list, i + 1 - list.getFirstVisiblePosition());
    }

    /**
     * Saves a clock straight to the server with repeatType 0 and returns the server's reply.
     */
    private static JSONObject clock(JSONObject kid, String name, String time, int enableFlag) {
        JSONObject c = new JSONObject();
        c.put("kidId", kid.getIntValue("id"));
        c.put("clockName", name);
        c.put("clockTime", time);
        c.put("enableFlag", enableFlag);
        c.put("repeatType", 0);
        return post("/clock/save", c);
    }

    private static JSONArray clocks(JSONObject kid) {
        JSONObject data = post("/clock/getClockList/" + kid.getIntValue("id"), new JSONObject()).getJSONObject("data");
        // A reply without data gives an empty array, so size() returns 0 instead of failing.
        return data == null ? new JSONArray() : data.getJSONArray("list");
    }

    /** The kid's settings, reached from the map screen's title bar, once they show the kid. */
    private static SettingNewActivity settings(String name, JSONObject kid) {
        SettingNewActivity settings = openKidSettings(openMap(name, kid));
        // Every test names the kid 小明, so this wait only ends once the settings show that kid.
        waitForText(settings, R.id.et_change_baby_name, "小明");
        return settings;
    }
}
