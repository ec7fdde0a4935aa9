/*
 * Runs the app's start-up screens under Robolectric and prints each screen it reaches. A first
 * start goes through the guide, the welcome page and the login page, and later starts skip the
 * guide. With stored credentials the welcome page logs in by itself, opens MainActivity, starts
 * HeartbeatService and syncs the family groups into LitePal. A group removed on the backend
 * disappears locally on the next start, and refused credentials lead to the login page.
 */
package com.ixmelia.doting;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.ixmelia.doting.activity.FristJoinAppActivity;
import com.ixmelia.doting.activity.GuideActivity;
import com.ixmelia.doting.activity.LoginMainActivity;
import com.ixmelia.doting.activity.MainActivity;
import com.ixmelia.doting.activity.WelcomeActivity;
import com.ixmelia.doting.bean.db.GroupInfoDB;
import com.ixmelia.doting.service.HeartbeatService;
import com.ixmelia.doting.utils.SharePreferenceUtils;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher, the guide once, the welcome page and its auto-login. Prints the screens it passes. */
public class StartTest extends AppTestBase {

    @Test
    public void firstStartShowsTheGuideOnceThenWelcomeThenLogin() {
        start(FristJoinAppActivity.class);
        GuideActivity guide = next(GuideActivity.class);
        System.out.println("screen: GuideActivity");
        // By the time the guide shows, the local data.db database already exists.
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("data.db").exists());
        click(guide, R.id.btn_guide_start);
        next(WelcomeActivity.class);
        System.out.println("screen: WelcomeActivity");
        next(LoginMainActivity.class);
        System.out.println("screen: LoginMainActivity");

        // A second launch skips the guide and goes straight to the welcome page.
        start(FristJoinAppActivity.class);
        next(WelcomeActivity.class);
    }

    @Test
    public void storedLoginOpensMainWithGroupsHeartbeatAndTabs() {
        final String name = "u" + unique();
        JSONObject user = registerUser(name, phone(), "secret1");
        JSONObject kid = addKid(user, "小明", imei(), 1);
        // The stored credentials let the welcome page log in without the login screen.
        storeLogin(name, "secret1");

        launchTo(WelcomeActivity.class);
        System.out.println("screen: WelcomeActivity");
        MainActivity main = next(MainActivity.class);
        System.out.println("screen: MainActivity");
        SharePreferenceUtils sp = SharePreferenceUtils.getInstance(main);
        // A successful login stores the user id and a non-empty token in preferences.
        assertEquals(user.getString("id"), sp.readString("userId"));
        assertFalse(sp.readString("token").isEmpty());
        // The first service started after login is the heartbeat.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(HeartbeatService.class.getName(), service.getComponent().getClassName());
        final String userId = user.getString("id");
        // Syncing makes one local group per kid, named after the kid.
        waitFor("family group synced", new Callable<Boolean>() {
            public Boolean call() {
                List<GroupInfoDB> groups = DataSupport.where("userid = ?", userId).find(GroupInfoDB.class);
                return groups.size() == 1 && groups.get(0).getGroupName().equals("小明");
            }
        });

        // The tabs are clicked in this order so the last one, re_weixin, must leave its button
        // selected.
        int[] tabs = {R.id.re_contact_list, R.id.re_find, R.id.re_profile, R.id.re_weixin};
        for (int tab : tabs) {
            main.onTabClicked(main.findViewById(tab));
        }
        assertTrue(main.findViewById(R.id.ib_weixin).isSelected());

        JSONObject quit = new JSONObject();
        quit.put("userId", userId);
        quit.put("kidId", kid.getIntValue("id"));
        // The kid is removed on the backend, so the next start must drop the local group.
        post("/kid/delete", quit); // left the family on another phone
        launchTo(WelcomeActivity.class);
        next(MainActivity.class);
        waitFor("no group left", () -> DataSupport.where("userid = ?", userId).find(GroupInfoDB.class).isEmpty());
    }

    @Test
    public void refusedLoginOpensTheLoginPage() {
        // Credentials the backend does not know make the welcome page fall back to login.
        storeLogin("nobody" + unique(), "wrong");
        launchTo(WelcomeActivity.class);
        next(LoginMainActivity.class);
    }
}
