/*
 * Robolectric tests of the child's settings, the child and device info screens, watch modes and
 * offline maps, run against a running backend. A test registers a user, binds kids by IMEI with
 * the DETAILS fields, opens the map and from it the kid settings, then acts on views. Results are
 * checked both on screen and on the server, where kidOf reads the user's first kid and waitForKid
 * polls it until a field holds the expected text. The screens save through asynchronous requests,
 * which is why nearly every check waits instead of asserting at once.
 */
package com.ixmelia.doting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixmelia.doting.activity.CutActivity;
import com.ixmelia.doting.activity.OfflineMapActivity;
import com.ixmelia.doting.activity.SettingActivity;
import com.ixmelia.doting.activity.SettingNewActivity;
import com.ixmelia.doting.activity.SettingNewUpDataActivity;
import com.ixmelia.doting.activity.UpdateBadyInfoActivity;
import com.ixmelia.doting.activity.UpdateDeviceInfoActivity;
import com.ixmelia.doting.bean.db.GroupInfoDB;
import com.ixmelia.doting.bean.db.GroupMemberDB;
import com.ixmelia.doting.utils.FileUtils;
import com.ixmelia.doting.utils.SharePreferenceUtils;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The child's details and edits, its avatar, unbinding it, watch modes, offline maps. */
public class ChildSettingsTest extends AppTestBase {

    @Test
    public void detailsShowTheChildAndSaveSexBirthdayAndRelation() {
        String name = "u" + unique();
        JSONObject user = registerUser(name, phone(), "secret1");
        final String imei = imei();
        JSONObject kid = addKid(user, "小明", imei, 1, DETAILS);
        // A second account binds the same watch with relation 2, so picking that relation below is
        // refused.
        addKid(registerUser("o" + unique(), phone(), "secret1"), "小明", imei, 2); // the same watch, bound by its 妈妈

        final SettingNewActivity s = openKidSettings(openMap(name, kid));
        waitForText(s, R.id.et_change_baby_name, "小明");
        // The fields show DETAILS as saved; sex 0 checks the male button and relation 1 shows as
        // 爸爸.
        assertEquals("2015-06-01", text(s, R.id.et_birthday));
        assertEquals("120", text(s, R.id.et_heihgt));
        assertEquals("25", text(s, R.id.et_weihgt));
        assertEquals(imei, text(s, R.id.tv_imei));
        assertEquals(kid.getString("phone"), text(s, R.id.et_watch_phone));
        assertEquals("爸爸", text(s, R.id.tv_real));
        assertTrue(((CompoundButton) s.findViewById(R.id.rg_sex_male)).isChecked());

        click(s, R.id.rg_sex_female);
        // Tapping female saves sex 1 at once, with no save button.
        waitForKid(user, "sex", "1");

        click(s, R.id.et_birthday);
        pick(2016, 3, 4);
        // The picked date appears as yyyy-MM-dd on screen and is saved in the same form.
        assertEquals("2016-03-04", text(s, R.id.et_birthday));
        waitForKid(user, "birthday", "2016-03-04");

        click(s, R.id.tv_real);
        // Chooser index i saves kidRel i + 1: pick(1) would give 2, the relation already held on
        // this watch, so the server refuses it; pick(3) gives 4, shown as 奶奶.
        pick(1);
        waitForHud(s, "当前手表已有该亲属关系，请重新选择");
        click(s, R.id.tv_real);
        pick(3);
        assertEquals("奶奶", text(s, R.id.tv_real));
        waitForKid(user, "kidRel", "4");
        JSONObject saved = kidOf(user);
        // The relation edit did not undo the earlier sex and birthday saves.
        assertEquals(1, saved.getIntValue("sex"));
        assertEquals("2016-03-04", saved.getString("birthday"));
    }

    @Test
    public void editNicknameHeightWeightAndNumberWithTheirChecks() {
        String name = "u" + unique();
        JSONObject user = registerUser(name, phone(), "secret1");
        SettingNewActivity s = openKidSettings(openMap(name, addKid(user, "小明", imei(), 1, DETAILS)));
        waitForText(s, R.id.et_change_baby_name, "小明");

        // An empty nickname is refused on the edit screen, and nothing is sent.
        edit(s, R.id.et_change_baby_name, "昵称", "小明", "", "请输入修改的信息..");
        edit(s, R.id.et_change_baby_name, "昵称", "小明", "明明", null);
        waitForText(s, R.id.et_change_baby_name, "明明");
        edit(s, R.id.et_heihgt, "身高", "120", "131", null);
        waitForText(s, R.id.et_heihgt, "131");
        edit(s, R.id.et_weihgt, "体重", "25", "27", null);
        waitForText(s, R.id.et_weihgt, "27");
        String number = phone();
        // "12345" is refused as a watch number before it is saved.
        edit(s, R.id.et_watch_phone, "号码", kidOf(user).getString("phone"), "12345", "请输入正确的号码..");
        edit(s, R.id.et_watch_phone, "号码", kidOf(user).getString("phone"), number, null);
        waitForText(s, R.id.et_watch_phone, number);
        JSONObject saved = kidOf(user);
        assertEquals("明明", saved.getString("kidName"));
        assertEquals("131", saved.getString("height"));
        assertEquals("27", saved.getString("weight"));
        assertEquals(number, saved.getString("phone"));
        // Editing the other fields leaves the birthday as DETAILS set it.
        assertEquals("2015-06-01", saved.getString("birthday"));
    }

    @Test
    public void avatarFromTheCameraOrTheAlbumIsCroppedUploadedAndShown() {
        String name = "u" + unique();
        final JSONObject user = registerUser(name, phone(), "secret1");
        final JSONObject kid = addKid(user, "小明", imei(), 1, DETAILS);
        SettingNewActivity s = openKidSettings(openMap(name, kid));
        waitForText(s, R.id.et_change_baby_name, "小明");

        photoMenu(s, R.id.item_popupwindows_first);
        // With no app to take a photo, the first menu row shows msg_no_camera.
        assertEquals(s.getString(R.string.msg_no_camera), toast());

        installCamera();
        photoMenu(s, R.id.item_popupwindows_first);
        Intent asked = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
        // The screen chooses the photo file itself and passes it as EXTRA_OUTPUT; the test writes
        // a 300×200 PNG there.
        File photo = new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        write(photo, png(300, 200));
        // The result carries no data, so the screen must read the photo from the file it chose.
        shadowOf(s).receiveResult(asked, Activity.RESULT_OK, null);

        Intent cut = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(CutActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(photo.getPath(), cut.getStringExtra("imgpath"));
        // The crop gets the photo's path and position 0, the kid shown.
        assertEquals(0, cut.getIntExtra("currentKidPosition", -1));

        // back from the crop, the album instead
        String picked = photos(1).get(0);
        click(s, R.id.baby_image);
        pickPhotos(s, 1);
        cut = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(picked, cut.getStringExtra("imgpath"));
        // This time the crop screen is really started; txt_right confirms it, and its own result
        // is passed back to settings.
        CutActivity c = start(CutActivity.class, cut);
        click(c, R.id.txt_right);
        shadowOf(s).receiveResult(cut, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        // The new avatar shows on the settings screen before the upload answers.
        assertTrue(((ImageView) s.findViewById(R.id.baby_image)).getDrawable() instanceof BitmapDrawable);
        waitFor("icon uploaded", new Callable<Boolean>() {
            public Boolean call() {
                // The server stores the uploaded avatar as a path ending in ".png".
                return kidOf(user).getString("icon").endsWith(".png");
            }
        });
        final String icon = kidOf(user).getString("icon");
        waitFor("local member icon", new Callable<Boolean>() {
            public Boolean call() {
                // The kid's local group member row, memberType 2, gets the same icon path, and
                // there is exactly one such row.
                List<GroupMemberDB> m = DataSupport.where("memberid = ? and membertype = ?", kid.getString("id"), "2").find(GroupMemberDB.class);
                return m.size() == 1 && icon.equals(m.get(0).getIcon());
            }
        });
    }

    @Test
    public void unbindChildrenFromTheSwitchDialog() {
        String name = "u" + unique();
        final JSONObject user = registerUser(name, phone(), "secret1");
        final JSONObject first = addKid(user, "老大", imei(), 1, DETAILS);
        addKid(user, "老二", imei(), 1, DETAILS);
        SettingNewActivity s = openKidSettings(openMap(name, first));
        waitForText(s, R.id.et_change_baby_name, "老大");
        waitFor("local groups", new Callable<Boolean>() {
            public Boolean call() {
                // There is one local group per bound kid, so two rows mean both kids have been
                // synced before any unbind.
                return DataSupport.where("userid = ?", user.getString("id")).find(GroupInfoDB.class).size() == 2;
            }
        });

        click(s, R.id.txt_right);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.choose_listview);
        assertEquals(2, list.getAdapter().getCount());
        // Unbinding the shown kid switches the screen to the remaining one.
        deleteRow(list, 0);
        waitForRows(list, 1);
        waitForText(s, R.id.et_change_baby_name, "老二");
        assertEquals(1, list.getAdapter().getCount());
        // The stored current kid is reset to -1 after its kid is unbound.
        assertEquals(-1, SharePreferenceUtils.getInstance(s).readInteger("CurrentKidId"));
        List<GroupInfoDB> left = DataSupport.where("userid = ?", user.getString("id")).find(GroupInfoDB.class);
        assertEquals(1, left.size());
        assertEquals("老二", left.get(0).getGroupName());
        assertEquals("老二", kidOf(user).getString("kidName"));
        // Member rows are looked up by the kid's id as groupid; none remain for the unbound kid.
        assertTrue(DataSupport.where("groupid = ?", first.getString("id")).find(GroupMemberDB.class).isEmpty());

        deleteRow(list, 0);
        waitForRows(list, 0);
        // With no kid left the fields are emptied instead of keeping the last values.
        waitForText(s, R.id.et_change_baby_name, "");
        assertEquals("", text(s, R.id.tv_imei));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aReopenedScreenEditsTheKidItShowsWhenTheStoredKidWasUnbound() {
        String name = "u" + unique();
        JSONObject user = registerUser(name, phone(), "secret1");
        JSONObject first = addKid(user, "老大", imei(), 1, DETAILS);
        addKid(user, "老二", imei(), 1, DETAILS);
        addKid(user, "老三", imei(), 1, DETAILS);
        SettingNewActivity s = openKidSettings(openMap(name, first));
        waitForText(s, R.id.et_change_baby_name, "老大");
        // Picks the third kid, 老三, before unbinding row 0.
        pickKid(s, R.id.txt_right, 2);
        click(s, R.id.txt_right);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.choose_listview);
        deleteRow(list, 0);
        waitForRows(list, 2);
        click(s, R.id.img_back);
        // A new settings screen shows 老二, and the sex edit below must land on that same kid.
        SettingNewActivity again = start(SettingNewActivity.class);
        waitForText(again, R.id.et_change_baby_name, "老二");
        click(again, R.id.rg_sex_female);
        waitForKid(user, "sex", "1"); // 老二, now the first kid
    }

    @Test
    public void childAndDeviceInfoKeepToTheirKidAndMarkFlyModeOnceSent() {
        String name = "u" + unique();
        JSONObject user = registerUser(name, phone(), "secret1");
        loginToMain(name, "secret1");
        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.l1_rela_change_baby);
        UpdateBadyInfoActivity child = next(UpdateBadyInfoActivity.class);
        type(child, R.id.et_change_baby_name, "明明");
        type(child, R.id.et_heihgt, "121");
        type(child, R.id.et_weihgt, "26");
        click(child, R.id.ok); // no kid bound yet: nothing to update

        String imei = imei();
        addKid(user, "小明", imei, 1, DETAILS);
        // A second kid, so the device screen has a kid to pick other than the first.
        JSONObject other = addKid(user, "小红", imei(), 1, DETAILS);
        click(settings, R.id.l2_rela_change_device);
        UpdateDeviceInfoActivity device = next(UpdateDeviceInfoActivity.class);
        waitForText(device, R.id.tv_imei, imei);
        pickKid(device, R.id.tv_change_baby, 1);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(device); // back: no stored kid, the first one shows
        waitForText(device, R.id.tv_imei, imei);
        String number = phone();
        type(device, R.id.et_watch_phone, number);
        click(device, R.id.ok);
        waitForKid(user, "phone", number); // 小明's number
        // Fly mode asks for confirmation, sends its command to the shown watch and then labels the
        // button 已开启.
        click(device, R.id.but_mode);
        AlertDialog fly = ShadowAlertDialog.getLatestAlertDialog();
        confirm(fly);
        waitForCommand(imei, "#SM#6#");
        waitForText(device, R.id.but_mode, "已开启");
        click(device, R.id.but_mode);
        // A second tap opens no new dialog, since the latest alert is still the first one.
        assertEquals(fly, ShadowAlertDialog.getLatestAlertDialog()); // not offered again

        click(settings, R.id.l1_rela_change_baby);
        UpdateBadyInfoActivity picked = next(UpdateBadyInfoActivity.class);
        waitForText(picked, R.id.et_change_baby_name, "小明");
        // Picks 小红 and leaves; the next open still shows 小明, the first kid.
        pickKid(picked, R.id.img_right, 1);
        click(picked, R.id.img_back);
        click(settings, R.id.l1_rela_change_baby);
        UpdateBadyInfoActivity again = next(UpdateBadyInfoActivity.class);
        waitForText(again, R.id.et_change_baby_name, "小明");
        type(again, R.id.et_change_baby_name, "明明");
        click(again, R.id.ok);
        waitForKid(user, "kidName", "明明");
        pickKid(again, R.id.img_right, 1);
        JSONObject gone = new JSONObject();
        gone.put("userId", user.getString("id"));
        gone.put("kidId", other.getIntValue("id"));
        // The second kid, just picked on this screen, is deleted on the server behind its back.
        post("/kid/delete", gone); // unbound on another phone while this screen was in the back
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(again);
        // On resume the screen falls back to the first kid and keeps the name saved above.
        waitForText(again, R.id.et_change_baby_name, "明明");
    }

    @Test
    public void watchModesAreSentToTheWatchOrBySmsToACNetWatch() {
        String name = "u" + unique();
        JSONObject user = registerUser(name, phone(), "secret1");
        final String imei = imei();
        JSONObject kid = addKid(user, "小明", imei, 1, DETAILS);
        String cImei = "864212" + unique(); // 6th character '2': a C-net watch, reached by SMS
        JSONObject cKid = addKid(user, "小C", cImei, 1, DETAILS);
        final SettingNewActivity s = openKidSettings(openMap(name, kid));
        waitForText(s, R.id.et_change_baby_name, "小明");

        click(s, R.id.cb_mute);
        waitForCommand(imei, "#SM#7#");
        // Muting also saves quiet "1" on the kid's record on the server.
        waitForKid(user, "quiet", "1");
        click(s, R.id.cb_mute);
        // A second tap on the mute box sends a different command.
        waitForCommand(imei, "#SM#8#");
        click(s, R.id.ib_flymode);
        AlertDialog fly = ShadowAlertDialog.getLatestAlertDialog();
        // Fly mode and power-off each need a confirmation, whose message is checked before the
        // command is sent.
        assertEquals("开启飞行模式后只可通过手表取消飞行模式", shadowOf(fly).getMessage().toString());
        confirm(fly);
        waitForCommand(imei, "#SM#6#");
        click(s, R.id.ib_shutdown);
        AlertDialog off = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("关机后只可通过充电进行开机", shadowOf(off).getMessage().toString());
        confirm(off);
        waitForCommand(imei, "#SM#9#");

        click(s, R.id.txt_right);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.choose_listview);
        // Row 1 of the chooser is 小C; picking it switches the screen at once, as tv_imei shows.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(cImei, text(s, R.id.tv_imei));
        click(s, R.id.cb_mute);
        // For 小C each mode goes as an SMS text to the watch's own number.
        assertEquals("Set_mute_on", lastSms(cKid.getString("phone")));
        click(s, R.id.ib_flymode);
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Set_flymode", lastSms(cKid.getString("phone")));
        click(s, R.id.ib_shutdown);
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Set_poweroff", lastSms(cKid.getString("phone")));
        // No command reaches the server for 小C, so its command list has no "data".
        assertEquals(null, commands(cImei).get("data"));
    }

    @Test
    public void offlineMapsListTheFolderWithSizesAndDeleteOne() {
        String name = "u" + unique();
        JSONObject user = registerUser(name, phone(), "secret1");
        SettingNewActivity s = openKidSettings(openMap(name, addKid(user, "小明", imei(), 1, DETAILS)));
        File dir = new File(new FileUtils(s).getOffineMapDir());
        File shenzhen = new File(dir, "shenzhen.dat");
        // shenzhen.dat is a 2048-byte file; beijing is a folder holding 1 MiB and 512 KiB files.
        write(shenzhen, new byte[2048]);
        File beijing = new File(dir, "beijing");
        beijing.mkdirs();
        write(new File(beijing, "a.dat"), new byte[1024 * 1024]);
        write(new File(beijing, "b.dat"), new byte[512 * 1024]);

        ListView settings = (ListView) s.findViewById(R.id.list_clock);
        // Drags at most ten times, stopping once the offline_map row is on screen.
        for (int i = 0; i < 10 && !s.findViewById(R.id.offline_map).isShown(); i++) {
            drag(settings, 50, 400, 50, 100); // down to the list's end, where offline maps are
        }
        click(s, R.id.offline_map);
        OfflineMapActivity o = next(OfflineMapActivity.class);
        ListView list = (ListView) o.findViewById(R.id.listview_offline_map);
        Map<String, String> rows = new HashMap<String, String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.put(((TextView) row.findViewById(R.id.offine_city_name)).getText().toString(),
                    ((TextView) row.findViewById(R.id.offine_city_size)).getText().toString());
        }
        assertEquals(2, rows.size());
        // A file's size shows in KB: 2048 / 1024 = 2.00KB; the ".dat" ending is dropped from its
        // name.
        assertEquals("2.00KB", rows.get("shenzhen"));
        // A folder's size is the sum of its files: 1048576 + 524288 = 1572864 bytes, / 1048576 =
        // 1.50MB.
        assertEquals("1.50MB", rows.get("beijing"));

        // Row order is not fixed, so beijing's position is found by its name.
        int at = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.offine_city_name)).getText().equals("beijing") ? 0 : 1;
        list.getAdapter().getView(at, null, list).findViewById(R.id.offine_btn_delete).performClick();
        // Deleting removes the whole folder and its files and leaves the other map in place.
        assertFalse(beijing.exists());
        assertTrue(shenzhen.exists());
        // The list drops the row at once, without reopening the screen.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("shenzhen", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.offine_city_name)).getText().toString());
    }

    /** Opens the screen's kid chooser with its button and picks a kid. */
    private static void pickKid(Activity a, int button, int i) {
        click(a, button);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.choose_listview);
        // The item click fires the chooser's listener, as a tap on that row would.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** Taps the avatar, then a row of its photo menu. */
    private static void photoMenu(SettingNewActivity s, int item) {
        click(s, R.id.baby_image);
        // The photo menu is a PopupWindow; Robolectric's application shadow keeps the latest one
        // shown.
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(w.getContentView().findViewById(item));
    }

    private static String lastSms(String to) {
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // Checks that the last SMS went to the given number, then returns its text.
        assertEquals(to, sms.getDestinationAddress());
        return sms.getText();
    }

    /**
     * Opens the edit screen of one field, checks its title and prefilled value, types and saves. With a refusal
     * expected the screen stays and shows it; otherwise it closes and the settings screen, resumed, reloads.
     */
    private static void edit(SettingNewActivity s, int field, String title, String old, String value, String refusal) {
        click(s, field);
        SettingNewUpDataActivity e = next(SettingNewUpDataActivity.class);
        assertEquals(title, text(e, R.id.txt_title));
        assertEquals(old, text(e, R.id.et_clock_name));
        type(e, R.id.et_clock_name, value);
        click(e, R.id.ok);
        if (refusal != null) {
            // The refused screen stays open and the settings screen is not resumed, so the next
            // edit starts again from it.
            assertEquals(refusal, hud(e));
            return;
        }
        waitForFinish(e);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(s);
    }

    /** The child's details, as the add-watch screen saves them. */
    private static final Object[] DETAILS = {"sex", 0, "birthday", "2015-06-01", "height", "120", "weight", "25"};

    /** The user's first child as the stand-in keeps it. */
    private static JSONObject kidOf(JSONObject user) {
        // Reads the user's kid list and takes entry 0; with no kid bound the lookup fails.
        return post("/kid/getKidList/" + user.getIntValue("id"), new JSONObject()).getJSONObject("data")
                .getJSONArray("list").getJSONObject(0);
    }

    private static void waitForKid(final JSONObject user, final String key, final String want) {
        waitFor(key + " saved", new Callable<Boolean>() {
            public Boolean call() {
                // The field is compared as text, so a number such as sex 1 matches "1".
                return want.equals(kidOf(user).getString(key));
            }
        });
    }

}
