/*
 * Checks the home tab, the me tab, the profile screen and the avatar flow. Each test registers a
 * fresh user, logs in to MainActivity and reaches each following screen with next(). Values saved
 * through the UI are read back both from the server with post(...) and from the local LitePal User
 * row selected by userdbid, so a change must reach both places. The avatar flow runs the photo
 * picker, the crop screen and the way back, passing each result to the profile with receiveResult.
 */
package com.ixmelia.doting;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.ixmelia.doting.activity.CutActivity;
import com.ixmelia.doting.activity.DoudingActivity;
import com.ixmelia.doting.activity.DownloadAPKActivity;
import com.ixmelia.doting.activity.MainActivity;
import com.ixmelia.doting.activity.SettingMainActivity;
import com.ixmelia.doting.activity.UserInfoActivity;
import com.ixmelia.doting.bean.json.User;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab, the me tab, the profile and the avatar. */
public class HomeMeTest extends AppTestBase {

    @Test
    public void homeTabShowsBannerGridAndTheUpdateBar() {
        // The release note published here must later appear on the download screen opened from the
        // update bar.
        publish("7", "修复了定位问题");
        String name = "h" + unique();
        JSONObject user = registerUser(name, phone(), "secret1");
        // A kid bound to a new watch gives the user a family group, which the grid waits for.
        addKid(user, "小红", imei(), 2);
        final MainActivity main = loginToMain(name, "secret1");

        // The banner holds four pages and the grid six tiles straight away, before any sync.
        assertEquals(4, ((ConvenientBanner) main.findViewById(R.id.convenientBanner)).getViewPager().getAdapter().getCount());
        final GridView grid = (GridView) main.findViewById(R.id.gridview);
        assertEquals(6, grid.getAdapter().getCount());
        // The first tile switches to the coloured drawable only after the family group is synced,
        // so the check is polled.
        waitFor("coloured grid once the family group is synced", new Callable<Boolean>() {
            public Boolean call() {
                View tile = grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_item);
                return shadowOf(tile.getBackground()).getCreatedFromResId() == R.drawable.one_baby_color;
            }
        });
        final View bar = main.findViewById(R.id.scrollnotice_layout);
        waitFor("update notice bar", new Callable<Boolean>() {
            public Boolean call() {
                return bar.getVisibility() == View.VISIBLE;
            }
        });

        // Tile 3 shows the in-development HUD instead of opening a screen; tile 0 opens the map,
        // which is left at once.
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        assertEquals(main.getString(R.string.development), hud(main));
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        leaveMap(next(DoudingActivity.class));

        // Tapping the notice hides the bar and opens the download screen with the published note.
        click(main, R.id.id_scrollNoticeTitle);
        assertEquals(View.GONE, bar.getVisibility());
        DownloadAPKActivity download = next(DownloadAPKActivity.class);
        assertEquals("修复了定位问题", ((TextView) download.findViewById(R.id.note)).getText().toString());
    }

    @Test
    public void meTabShowsTheStoredUserAndOpensProfileAndSettings() {
        String name = "m" + unique();
        JSONObject user = registerUser(name, phone(), "secret1");
        // The avatar is uploaded before login so that the me tab loads it; a bitmap 48 wide
        // confirms the uploaded image is the one shown.
        upload("/user/uploadUserImg", Collections.singletonMap("head.jpg", asset("default_head.jpg")), "id", user.getString("id")); // a 48×48 avatar
        MainActivity main = loginToMain(name, "secret1");
        meTab(main);

        assertEquals(name, ((TextView) main.findViewById(R.id.et_me_username)).getText().toString());
        final ImageView avatar = (ImageView) main.findViewById(R.id.ci_usrimg);
        waitFor("avatar loaded from the stand-in", new Callable<Boolean>() {
            public Boolean call() {
                return avatar.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 48;
            }
        });
        // Album shows the in-development HUD; the user row and the settings entry each open their
        // own screen.
        click(main, R.id.txt_album);
        assertEquals("功能开发中...", hud(main));
        click(main, R.id.view_user);
        next(UserInfoActivity.class);
        click(main, R.id.txt_smail);
        next(SettingMainActivity.class);
    }

    @Test
    public void profileChecksItsFieldsThenSavesAtTheStandInAndLocally() {
        String name = "p" + unique(), phone = phone(), taken = phone(), newPhone = phone();
        JSONObject user = registerUser(name, phone, "secret1");
        registerUser("q" + unique(), taken, "secret1");
        UserInfoActivity info = openProfile(name);
        // The profile opens filled with the phone number the user registered with.
        assertEquals(phone, ((TextView) info.findViewById(R.id.et_user_phone)).getText().toString());

        // Checks run in order: email format, then a non-blank name and phone, then phone format,
        // then a phone another user already has, which only the server can tell, hence
        // waitForToast.
        type(info, R.id.et_user_mail, "mum@");
        click(info, R.id.btn_ok);
        assertEquals("请输入正确的邮箱地址", toast());
        type(info, R.id.et_user_mail, "mum@example.com");
        type(info, R.id.user_n_tv, " ");
        click(info, R.id.btn_ok);
        assertEquals("用户名或者电话号不能空", toast());
        type(info, R.id.user_n_tv, name);
        type(info, R.id.et_user_phone, "1381234");
        click(info, R.id.btn_ok);
        assertEquals("请输入正确的手机号", toast());
        type(info, R.id.et_user_phone, taken);
        click(info, R.id.btn_ok);
        waitForToast("已存在手机号");

        // With valid and unused values the save succeeds; the new phone, address and sex must
        // reach both the server and the local row, with female stored as 1.
        type(info, R.id.et_user_phone, newPhone);
        type(info, R.id.user_address_et, "北京海淀");
        click(info, R.id.rg_sex_female);
        click(info, R.id.btn_ok);
        waitForToast("修改成功");
        JSONObject server = post("/chat/getUserInfo/" + user.getString("id"), new JSONObject()).getJSONObject("data");
        assertEquals(newPhone, server.getString("phone"));
        assertEquals("mum@example.com", server.getString("email"));
        assertEquals(1, server.getIntValue("sex"));
        // The local User row is selected by userdbid, which holds the server's user id.
        User stored = DataSupport.where("userdbid = ?", user.getString("id")).find(User.class).get(0);
        assertEquals(newPhone, stored.getPhone());
        assertEquals("北京海淀", stored.getAddr());
        assertEquals(1, stored.getSex());
    }

    @Test
    public void avatarIsPickedCroppedUploadedAndShown() {
        String name = "a" + unique();
        final JSONObject user = registerUser(name, phone(), "secret1");
        UserInfoActivity info = openProfile(name);
        type(info, R.id.user_n_tv, "新名字"); // not saved yet

        // The first crop is backed out of, which must return no picture and toast that none was
        // set; the second crop is confirmed.
        String photo = photos(1).get(0);
        Intent cut = pickPhoto(info, photo);
        CutActivity crop = start(CutActivity.class, cut);
        click(crop, R.id.img_back);
        shadowOf(info).receiveResult(cut, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertEquals("未设置图片", toast());

        cut = pickPhoto(info, photo);
        crop = start(CutActivity.class, cut);
        click(crop, R.id.txt_right);
        // Confirming finishes the crop screen, whose result is then handed back to the profile by
        // hand.
        assertTrue(crop.isFinishing());
        shadowOf(info).receiveResult(cut, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        ShadowInstrumentation.getInstrumentation().callActivityOnResume(info); // back from the crop screen
        // The typed but unsaved name must still be shown after the resume.
        assertEquals("新名字", text(info, R.id.user_n_tv));
        Drawable shown = ((ImageView) info.findViewById(R.id.iv_usericon)).getDrawable();
        // The cropped icon must be shown 200 pixels wide.
        assertEquals(200, ((BitmapDrawable) shown).getBitmap().getWidth());
        // The upload is asynchronous; the local icon turning non-empty marks it done, and the
        // server must then report the same value.
        waitFor("uploaded icon stored", new Callable<Boolean>() {
            public Boolean call() {
                String icon = DataSupport.where("userdbid = ?", user.getString("id")).find(User.class).get(0).getIcon();
                return icon != null && !icon.isEmpty();
            }
        });
        String icon = DataSupport.where("userdbid = ?", user.getString("id")).find(User.class).get(0).getIcon();
        assertEquals(icon, post("/chat/getUserInfo/" + user.getString("id"), new JSONObject()).getJSONObject("data").getString("icon"));
    }

    /** The avatar's menu → album → the photo tapped in the picker; returns the crop request. */
    private static Intent pickPhoto(UserInfoActivity info, String photo) {
        click(info, R.id.iv_usericon);
        pickPhotos(info, 1);
        // The crop request must carry the chosen photo's path in its imgpath extra.
        Intent cut = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(photo, cut.getStringExtra("imgpath"));
        return cut;
    }

    /** Me tab → the profile screen. */
    private static UserInfoActivity openProfile(String name) {
        MainActivity main = loginToMain(name, "secret1");
        meTab(main);
        click(main, R.id.view_user);
        return next(UserInfoActivity.class);
    }

    /**
     * Reads a whole asset, taking available() as its full length; readFully fills that many bytes
     * or throws EOFException, and any IOException becomes an AssertionError that names the asset.
     */
    private static byte[] asset(String name) {
        try {
            InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name);
            byte[] b = new byte[in.available()];
            new DataInputStream(in).readFully(b);
            in.close();
            return b;
        } catch (IOException e) {
            throw new AssertionError(name, e);
        }
    }

}
