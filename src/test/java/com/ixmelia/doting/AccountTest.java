/*
 * Drives the account screens under Robolectric with helpers from AppTestBase: each test reaches
 * its page from WelcomeActivity, types into and clicks views by id, then checks toasts, HUD text,
 * the next started activity and values kept in SharePreferenceUtils. User names and phones are
 * made per test with unique() and phone(). Local field checks are read at once with toast() or
 * hud(), while answers that depend on an account or the network use waitForHud or waitForToast.
 */
package com.ixmelia.doting;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.AutoCompleteTextView;

import com.ixmelia.doting.activity.ChangePassWordActivity;
import com.ixmelia.doting.activity.ForgetPassWordActivity;
import com.ixmelia.doting.activity.LoginMainActivity;
import com.ixmelia.doting.activity.MainActivity;
import com.ixmelia.doting.activity.RegisetActivity;
import com.ixmelia.doting.activity.SettingMainActivity;
import com.ixmelia.doting.activity.WelcomeActivity;
import com.ixmelia.doting.utils.CommonMsg;
import com.ixmelia.doting.utils.Md5Utils;
import com.ixmelia.doting.utils.SharePreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, the sign-in buttons, register, forgot password, log out, change password. */
public class AccountTest extends AppTestBase {

    @Test
    public void loginChecksFieldsRefusesWrongPasswordAndOpensMain() {
        String name = "u" + unique();
        // The account is registered before the login page opens, so only the password decides the
        // outcome.
        registerUser(name, phone(), "secret1");
        final LoginMainActivity login = loginPage();

        click(login, R.id.login_main_btn);
        // Both fields are empty, so the page refuses at once with the name_pwd_null string.
        assertEquals(login.getString(R.string.name_pwd_null), toast());

        type(login, R.id.login_main_username, name);
        type(login, R.id.login_main_password, "wrong1");
        click(login, R.id.login_main_btn);
        // A wrong password comes back as the HUD text for message code 103.
        waitForHud(login, CommonMsg.getMessageToast(103));

        // offline, with the push token not yet there: the login waits for it, then says why it can't go on
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null info for both mobile and Wi-Fi leaves the device with no network.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        // An empty token, then a real one saved only after the click.
        sp().saveString("deviceToken", "");
        click(login, R.id.login_main_btn);
        sp().saveString("deviceToken", "t" + unique()); // the push service registers
        waitForToast("网络连接不可用");

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // a phone with Wi-Fi alone
        // A connected Wi-Fi network lets this login reach the account check.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        type(login, R.id.login_main_password, "secret1");
        click(login, R.id.login_main_btn);
        next(MainActivity.class);
        assertTrue(login.isFinishing());
        // The saved password is the MD5 of what was typed, not the plain text.
        assertEquals(Md5Utils.encodeMD5("secret1"), sp().readString("passWord"));

        LoginMainActivity again = start(LoginMainActivity.class);
        // The first three characters of the name must bring the remembered name up as the first
        // suggestion.
        type(again, R.id.login_main_username, name.substring(0, 3));
        AutoCompleteTextView field = (AutoCompleteTextView) again.findViewById(R.id.login_main_username);
        assertEquals(name, field.getAdapter().getItem(0));
    }

    @Test
    public void qqAndWeiboSignInFailAndTheLoginPageStays() {
        LoginMainActivity login = loginPage();
        click(login, R.id.third_login_qq);
        // Both buttons end in the same toast, and neither leaves the page nor starts an activity.
        assertEquals("授权失败", toast());
        click(login, R.id.third_login_weibo);
        assertEquals("授权失败", toast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void registerLogsInAndOpensMainAndTheCodeButtonCountsDown() {
        String name = "user_" + unique();
        RegisetActivity reg = registerPage();
        click(reg, R.id.send_code_btn);
        // The code button shows a 30-second countdown; idling the main looper for 31 seconds runs
        // it out and the button returns to its resend label.
        assertEquals("(30)秒", text(reg, R.id.send_code_btn));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("重发验证码", text(reg, R.id.send_code_btn));

        fill(reg, name, phone(), "secret1", "secret1");
        click(reg, R.id.register_btn);
        next(MainActivity.class);
        assertEquals(name, sp().readString("userName"));
        // Registering also logs in: the name and a non-empty token are stored.
        assertFalse(sp().readString("token").isEmpty());
    }

    @Test
    public void registerChecksItsFieldsAndRefusesATakenPhone() {
        String taken = phone();
        registerUser("u" + unique(), taken, "secret1");
        RegisetActivity reg = registerPage();
        String name = "user_" + unique();

        // The checks run in this order: an empty phone, a name starting with a digit, a
        // seven-digit phone, a three-character password, then a mismatched repeat. Each is read
        // from the HUD after the click.
        fill(reg, name, "", "secret1", "secret1");
        assertEquals("注册信息不完整", registerHud(reg));
        fill(reg, "1" + name, phone(), "secret1", "secret1");
        assertEquals("用户名需字母开头，支持字母、数字、下划线，6-16的长度", registerHud(reg));
        fill(reg, name, "1234567", "secret1", "secret1");
        assertEquals("请输入正确的手机号码...", registerHud(reg));
        fill(reg, name, phone(), "abc", "abc");
        assertEquals("密码支持字母、数字、下划线，6-16的长度", registerHud(reg));
        fill(reg, name, phone(), "secret1", "secret2");
        assertEquals("两次输入密码不一致", registerHud(reg));
        // A mismatched repeat also clears the repeat field.
        assertEquals("", text(reg, R.id.rg_et_pwd1));

        fill(reg, name, taken, "secret1", "secret1");
        click(reg, R.id.register_btn);
        // A phone already in use comes back as message code 111.
        waitForHud(reg, CommonMsg.getMessageToast(111));
    }

    @Test
    public void forgotPasswordCountsDownReturnsToLoginAndItsArrowCloses() {
        LoginMainActivity login = loginPage();
        click(login, R.id.forget_password);
        ForgetPassWordActivity forget = next(ForgetPassWordActivity.class);
        click(forget, R.id.fg1_send_code_btn);
        assertEquals("(30)秒", text(forget, R.id.fg1_send_code_btn));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("重发验证码", text(forget, R.id.fg1_send_code_btn));
        // Confirming returns to login and finishes the forgot-password page; the second visit
        // shows that the back arrow also closes it.
        click(forget, R.id.fg1_btn);
        LoginMainActivity again = next(LoginMainActivity.class);
        assertTrue(forget.isFinishing());

        click(again, R.id.forget_password);
        ForgetPassWordActivity back = next(ForgetPassWordActivity.class);
        click(back, R.id.img_back);
        assertTrue(back.isFinishing());
    }

    @Test
    public void logoutClosesTheScreensClearsThePasswordAndFillsTheUserName() {
        String name = "u" + unique();
        registerUser(name, phone(), "secret1");
        MainActivity main = loginToMain(name, "secret1");
        SettingMainActivity settings = openSettings(main);
        click(settings, R.id.main_setting_btn_out);
        LoginMainActivity login = next(LoginMainActivity.class);
        assertTrue(main.isFinishing());
        assertTrue(settings.isFinishing());
        // Logging out clears the saved password but puts the user name back in the login field.
        assertEquals("", sp().readString("passWord"));
        assertEquals(name, text(login, R.id.login_main_username));
    }

    @Test
    public void changedPasswordLogsInAndTheOldOneIsRefused() {
        String name = "u" + unique();
        registerUser(name, phone(), "secret1");
        ChangePassWordActivity change = changePage(loginToMain(name, "secret1"));
        fillChange(change, "secret1", "secret2", "secret2");
        LoginMainActivity login = next(LoginMainActivity.class);
        // A successful change returns to login with the saved password cleared.
        assertEquals("", sp().readString("passWord"));

        type(login, R.id.login_main_password, "secret1");
        click(login, R.id.login_main_btn);
        // The old password now gets the same code 103 refusal as any wrong one.
        waitForHud(login, CommonMsg.getMessageToast(103));
        type(login, R.id.login_main_password, "secret2");
        click(login, R.id.login_main_btn);
        next(MainActivity.class);
    }

    @Test
    public void changePasswordChecksItsFieldsAndAWrongOldOne() {
        String name = "u" + unique();
        registerUser(name, phone(), "secret1");
        final ChangePassWordActivity change = changePage(loginToMain(name, "secret1"));
        fillChange(change, "secret1", "", "");
        // Empty, mismatched and short new passwords are refused on the page with an immediate
        // toast.
        assertEquals("请输入完整信息", toast());
        fillChange(change, "secret1", "secret2", "secret3");
        assertEquals("两个输入的密码不一致", toast());
        fillChange(change, "secret1", "abc", "abc");
        assertEquals("密码长度不能小于6位", toast());
        fillChange(change, "wrong1", "secret2", "secret2");
        // Only the wrong old password needs waitForToast, and the page stays open afterwards.
        waitForToast("密码错误");
        assertFalse(change.isFinishing());
    }

    private static SharePreferenceUtils sp() {
        // The same preference store the app reads, taken from the Robolectric application.
        return SharePreferenceUtils.getInstance(RuntimeEnvironment.getApplication());
    }

    private static LoginMainActivity loginPage() {
        launchTo(WelcomeActivity.class);
        return next(LoginMainActivity.class);
    }

    private static RegisetActivity registerPage() {
        click(loginPage(), R.id.login_main_regist);
        return next(RegisetActivity.class);
    }

    private static ChangePassWordActivity changePage(MainActivity main) {
        click(openSettings(main), R.id.txt_change_pwd);
        return next(ChangePassWordActivity.class);
    }

    private static void fill(RegisetActivity reg, String name, String phone, String pwd, String rePwd) {
        type(reg, R.id.rg_et_name, name);
        type(reg, R.id.rg_et_phone, phone);
        type(reg, R.id.rg_et_pwd, pwd);
        type(reg, R.id.rg_et_pwd1, rePwd);
    }

    /**
     * Clicks register and returns the HUD text shown after it.
     */
    private static String registerHud(RegisetActivity reg) {
        click(reg, R.id.register_btn);
        return hud(reg);
    }

    private static void fillChange(ChangePassWordActivity change, String old, String pwd, String rePwd) {
        type(change, R.id.et_old_pwd, old);
        type(change, R.id.et_new_userpwd, pwd);
        type(change, R.id.et_new_repwd, rePwd);
        // Filling also submits the form, so each call is one attempt.
        click(change, R.id.btn_change_ok);
    }
}
