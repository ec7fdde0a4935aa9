/*
 * Checks the static validators and formatters in Utils, CommonUtil, Md5Utils and TimeUtils
 * directly, with no activity or network involved. Each test feeds boundary inputs, such as one
 * character too short or one too long, and asserts the accept or reject result or the exact
 * formatted string.
 */
package com.ixmelia.doting;

import com.ixmelia.doting.utils.CommonUtil;
import com.ixmelia.doting.utils.Md5Utils;
import com.ixmelia.doting.utils.TimeUtils;
import com.ixmelia.doting.utils.Utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The input rules and formats that registration, profile, login and chat rest on. */
public class RulesTest {

    /**
     * The same pattern both formats the clock-based inputs and tells formatDisplayTime,
     * formatDisplayTimeIn and getSecond how to parse them.
     */
    private static final String FULL = "yyyy-MM-dd HH:mm:ss";

    @Test
    public void userNamesStartWithALetterAndHaveSixToSixteenWordCharacters() {
        assertTrue(Utils.isUserName("abc_12"));
        // Sixteen characters is the longest name still accepted; the seventeen-character name two
        // lines down is rejected.
        assertTrue(Utils.isUserName("a234567890123456"));
        // A leading digit is rejected even though the length of seven is in range.
        assertFalse(Utils.isUserName("1abcdef"));
        assertFalse(Utils.isUserName("abcde"));
        assertFalse(Utils.isUserName("a2345678901234567"));
        assertFalse(Utils.isUserName("abc-def"));
        // A null name must give false rather than throw.
        assertFalse(Utils.isUserName(null));
    }

    @Test
    public void passwordsHaveSixToSixteenWordCharacters() {
        assertTrue(Utils.isPassWord("123456"));
        assertFalse(Utils.isPassWord("12345"));
        assertFalse(Utils.isPassWord("12345678901234567"));
        // A space is not a word character, so a string of valid length still fails.
        assertFalse(Utils.isPassWord("abc def"));
    }

    @Test
    public void mobileNumbersAreElevenDigitsFrom13To19AndEmailsNeedADomain() {
        assertTrue(Utils.isMobileNO("13800138000"));
        assertTrue(CommonUtil.isPhoneNum("19912345678"));
        // A second digit of 2 is outside 3 to 9, so an otherwise valid eleven-digit number fails.
        assertFalse(Utils.isMobileNO("12800138000"));
        assertFalse(Utils.isMobileNO("1380013800"));
        assertFalse(CommonUtil.isPhoneNum("1380013800a"));
        assertTrue(CommonUtil.checkEmail("a.b@mail.example.com"));
        // A domain without a dot is rejected.
        assertFalse(CommonUtil.checkEmail("a.b@mail"));
        assertFalse(CommonUtil.checkEmail("a b@mail.com"));
    }

    @Test
    public void md5IsLowerCaseHexOfUtf8() {
        // The fixed digest of "123456" pins the output to lowercase hex with leading zeros kept.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", Md5Utils.encodeMD5("123456"));
        assertEquals(32, Md5Utils.encodeMD5("密码").length());
    }

    @Test
    public void displayTimesNameTodayYesterdayAndOlderDays() {
        long now = System.currentTimeMillis();
        String today = TimeUtils.timeFormat(now, FULL);
        // 24 * 3600 * 1000 ms is exactly one day back, so the formatted time falls on yesterday's
        // date.
        String yesterday = TimeUtils.timeFormat(now - 24 * 3600 * 1000L, FULL);
        assertEquals("今天 ", TimeUtils.formatDisplayTime(today, FULL));
        assertEquals("昨天 ", TimeUtils.formatDisplayTime(yesterday, FULL));
        // Days before yesterday show only the date part, still followed by a trailing space.
        assertEquals("2001-02-03 ", TimeUtils.formatDisplayTime("2001-02-03 04:05:06", FULL));
        // Unparsable input yields the empty string rather than an exception.
        assertEquals("", TimeUtils.formatDisplayTime("not a time", FULL));

        assertEquals("刚刚", TimeUtils.formatDisplayTimeIn(today, FULL));
        // The extra 1000 ms keeps the elapsed time clearly above 300 s, because the
        // seconds-precision format drops the milliseconds.
        assertEquals("5分钟前", TimeUtils.formatDisplayTimeIn(TimeUtils.timeFormat(now - 5 * 60000 - 1000, FULL), FULL));
        assertEquals("2001-02-03 04:05", TimeUtils.formatDisplayTimeIn("2001-02-03 04:05:06", FULL));
        // 04:06:36 minus 04:05:06 is 90 s, so the later time goes first to get a positive result.
        assertEquals(90, TimeUtils.getSecond("2001-02-03 04:06:36", "2001-02-03 04:05:06"));
    }
}
