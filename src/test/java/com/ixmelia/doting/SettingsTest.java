/*
 * Exercises SettingMainActivity, reached after a launcher login through the Me tab: the update
 * check and APK download, clearing the voice cache, the bell time switch and the about page.
 * publish("1") and then publish("9") drive the update check first to the up-to-date message and
 * then to the update dialog. The download is followed by starting DownloadService, reading
 * NumberProgressBar's progress field and waiting for the installer intent. The bell test checks
 * that each choice reaches both the backend's user info and the local LitePal User row.
 */
package com.ixmelia.doting;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixmelia.doting.activity.AboutUsMainActivity;
import com.ixmelia.doting.activity.DownloadAPKActivity;
import com.ixmelia.doting.activity.SettingMainActivity;
import com.ixmelia.doting.bean.json.User;
import com.ixmelia.doting.service.DownloadService;
import com.ixmelia.doting.utils.FileUtils;
import com.ixmelia.doting.view.NumberProgressBar;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From Me → settings: update check and download, clear cache, bell time, about us. */
public class SettingsTest extends AppTestBase {

    @Test
    public void updateCheckSaysNewestOrDownloadsTheNewVersionWithProgress() {
        // With version 1 published, the app's v1.0 counts as the newest, so no dialog appears.
        publish("1", "");
        final SettingMainActivity settings = openSettings();
        click(settings, R.id.txt_updataapk);
        waitForHud(settings, "当前已经是最新的版本");
        assertEquals("当前版本v1.0", text(settings, R.id.current_version));

        // A higher version with a message brings up the update dialog, whose text is that message.
        publish("9", "新增安全区域提醒");
        click(settings, R.id.txt_updataapk);
        waitFor("update dialog", new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.btn_pos) != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("新增安全区域提醒", ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
        dialog.findViewById(R.id.btn_pos).performClick();
        final DownloadAPKActivity download = next(DownloadAPKActivity.class);
        // The download screen shows a wait hud until the download runs.
        assertEquals("请稍等...", hud(download));

        // The service is started here so the download begins.
        startService(DownloadService.class);
        final NumberProgressBar bar = (NumberProgressBar) download.findViewById(R.id.numberbar1);
        waitFor("download complete", new Callable<Boolean>() {
            public Boolean call() {
                // progress is read through field, so completion is detected at exactly 100.
                return (Integer) field(bar, "progress") == 100;
            }
        });
        // The wait hud is gone once the download has finished.
        assertNull(hud(download));
        // The file is named after the published version and must be the full 256 KiB.
        File apk = new File(new FileUtils(download).getStorageDirectory(), "app-9.apk");
        assertEquals(256 * 1024, apk.length());
        final Intent[] install = new Intent[1];
        // The installer is opened after completion, so the test polls for the next started
        // activity.
        waitFor("the installer asked for", new Callable<Boolean>() {
            public Boolean call() {
                install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return install[0] != null;
            }
        });
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
    }

    @Test
    public void clearingTheCacheEmptiesItAndUpdatesTheSize() {
        String name = "c" + unique();
        registerUser(name, phone(), "secret1");
        // The file goes into the voice folder under the storage directory, which is created first
        // so the write succeeds.
        File dir = new File(new FileUtils(RuntimeEnvironment.getApplication()).getStorageDirectory() + FileUtils.FOLDER_VOICE);
        dir.mkdirs();
        File cached = new File(dir, "clip.amr");
        write(cached, new byte[3 * 1024]);
        SettingMainActivity settings = openSettings(loginToMain(name, "secret1"));
        // 3 * 1024 bytes are shown as 3.00KB.
        assertEquals("3.00KB", text(settings, R.id.tv_delete_cache_size));

        click(settings, R.id.rela_delete_cache);
        // Confirming the dialog clears the cache; the file must be gone and the size must read 0B.
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("缓存清空了", toast());
        assertFalse(cached.exists());
        assertEquals("0B", text(settings, R.id.tv_delete_cache_size));
    }

    @Test
    public void bellTimeIsChosenSentStoredAndSwitchedOff() {
        String name = "b" + unique();
        final JSONObject user = registerUser(name, phone(), "secret1");
        SettingMainActivity settings = openSettings(loginToMain(name, "secret1"));
        CheckBox bell = (CheckBox) settings.findViewById(R.id.bell_btn);
        assertFalse(bell.isChecked());

        bell.performClick();
        // Index 2 in the list 1, 2, 3, 5, 24 is 3 hours, so 180 minutes are expected at the
        // backend.
        pick(2); // the hour picker's entries: 1, 2, 3, 5, 24
        // The window reads start--end, with 次日 before the end when it passes midnight.
        assertTrue(text(settings, R.id.tv_bell_time).matches("\\d\\d:\\d\\d--(次日 )?\\d\\d:\\d\\d"));
        waitForBell(user, 180);

        click(settings, R.id.tv_bell_time);
        // Index 4 is 24 hours, 1440 minutes, so the end is the same clock time the next day, as
        // the \1 back-reference checks.
        pick(4);
        final String window = text(settings, R.id.tv_bell_time);
        assertTrue(window.matches("(\\d\\d:\\d\\d)--次日 \\1"));
        waitForBell(user, 1440);
        // The choice is also stored in the local User row for this user id.
        waitFor("stored bell time", new Callable<Boolean>() {
            public Boolean call() {
                return DataSupport.where("userdbid = ?", user.getString("id")).find(User.class).get(0).getBellTime() == 1440;
            }
        });
        // A newly started settings screen reloads the switch and the window from storage.
        SettingMainActivity again = start(SettingMainActivity.class);
        assertTrue(((CheckBox) again.findViewById(R.id.bell_btn)).isChecked());
        assertEquals(window, text(again, R.id.tv_bell_time));

        // Switching off clears the window text and sends 0 minutes.
        bell.performClick();
        assertEquals("", text(settings, R.id.tv_bell_time));
        waitForBell(user, 0);
    }

    @Test
    public void aboutUsOpens() {
        SettingMainActivity settings = openSettings();
        click(settings, R.id.txt_about_us);
        AboutUsMainActivity about = next(AboutUsMainActivity.class);
        assertEquals("关于我们", text(about, R.id.txt_title));
        assertEquals("当前版本v1.0", text(about, R.id.txt_about_version));
    }

    /** A fresh user, logged in from the launcher: Me tab → settings. */
    private static SettingMainActivity openSettings() {
        // Every call registers a new unique user, so tests share no account.
        String name = "s" + unique();
        registerUser(name, phone(), "secret1");
        return openSettings(loginToMain(name, "secret1"));
    }

    /**
     * Polls /chat/getUserInfo until this user's bellTime equals the given minutes.
     */
    private static void waitForBell(final JSONObject user, final int minutes) {
        waitFor("bell time " + minutes + " at the stand-in", new Callable<Boolean>() {
            public Boolean call() {
                return post("/chat/getUserInfo/" + user.getString("id"), new JSONObject())
                        .getJSONObject("data").getIntValue("bellTime") == minutes;
            }
        });
    }

}
