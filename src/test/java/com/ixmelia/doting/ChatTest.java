/*
 * Robolectric tests drive the chat tab, the chat screen, the group page, the rename screen and a
 * member's profile against a running backend. Each test builds a family, logs in with a socket,
 * waits for the groups and opens a chat from the chat tab. The helper `other` sends voice clips
 * into the group and returns the frames it receives, so both directions of a message are checked.
 * Most checks poll with waitFor or idle the main looper, because server replies and socket frames
 * arrive after the action that caused them.
 */
package com.ixmelia.doting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixmelia.doting.activity.ChatFriendDetailedActivity;
import com.ixmelia.doting.activity.ChatGroupDetailedActivity;
import com.ixmelia.doting.activity.CutActivity;
import com.ixmelia.doting.activity.GroupNameUpDateActivity;
import com.ixmelia.doting.activity.MainActivity;
import com.ixmelia.doting.activity.chat.ChatingActivity;
import com.ixmelia.doting.bean.db.ChatMessageDB;
import com.ixmelia.doting.bean.db.GroupInfoDB;
import com.ixmelia.doting.bean.db.GroupMemberDB;
import com.ixmelia.doting.bean.db.RecentContactsDB;
import com.ixmelia.doting.bean.json.ChatMessage;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat tab, voice chat between two parents of one family, group settings, name and icon, member profile. */
public class ChatTest extends FamilyTestBase {

    @Test
    public void chatTabListsTheFamilyGroupsWithTheirNewestMessage() throws Exception {
        family();
        // A second kid gives a second group, so the tab shows two rows and waitForGroups waits for
        // both.
        addKid(ua, "小红", imei(), 1);
        other.sendVoice(groupId, ub.getIntValue("id"));
        MainActivity main = loginWithSocket(ua);
        waitForGroups(2);

        // never opened on this phone: the newest message and the count come from the stand-in's unread list
        final ListView unread = chatTab(main);
        // Row 0 is 小明's group, with the clip sent above; row 1 is 小红's group, which has had no
        // message and shows the placeholder text.
        assertEquals(2, unread.getAdapter().getCount());
        assertEquals("小明", rowText(unread, 0, R.id.nickname_tv));
        assertEquals("小红", rowText(unread, 1, R.id.nickname_tv));
        waitFor("the unread clip", () -> "家长:[语音]".equals(rowText(unread, 0, R.id.zuiin_tv)));
        // The badge on an unread row holds the unread count as text, here one clip.
        assertEquals("1", rowText(unread, 0, R.id.tip_image));
        assertEquals("没有最新信息", rowText(unread, 1, R.id.zuiin_tv));

        ChatingActivity chat = openChat(main, 0);
        assertEquals("小明", ((TextView) chat.findViewById(R.id.txt_title)).getText().toString());
        waitFor("the other parent's clip loaded", () -> chatRows(chat).getCount() == 1);
        // Opening a chat stores exactly one RecentContactsDB row for this group and user.
        assertEquals(1, DataSupport.where("groupid = ? and userid = ?", "" + groupId, ua.getString("id")).find(RecentContactsDB.class).size());

        click(chat, R.id.img_back);
        // Leaving the chat marks the clip read on the server, so the unread list comes back with
        // no "data".
        waitFor("read at the stand-in", () -> post("/chat/getUnreadMsgList/" + ua.getString("id"), new JSONObject()).get("data") == null);
        // Switching to another tab and back through chatTab makes the list read its rows again,
        // now from what was stored while the chat was open.
        main.onTabClicked(main.findViewById(R.id.re_weixin));
        ListView list = chatTab(main);
        assertEquals("家长:[语音]", rowText(list, 0, R.id.zuiin_tv));
        // A read row hides its badge instead of showing a zero.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.tip_image).getVisibility());
        assertEquals("没有最新信息", rowText(list, 1, R.id.zuiin_tv));

        // in the other group's chat, a message for 小明's group only counts on the left label
        ChatingActivity second = openChat(main, 1);
        assertEquals("小红", ((TextView) second.findViewById(R.id.txt_title)).getText().toString());
        other.sendVoice(groupId, ub.getIntValue("id"));
        // A clip for another group does not enter this chat's rows; it only raises the count on
        // the left label.
        waitFor("counted", () -> "消息(1)".equals(((TextView) second.findViewById(R.id.txt_left)).getText().toString()));
        assertEquals(0, chatRows(second).getCount());
    }

    @Test
    public void voiceChatBetweenTwoParentsOfOneFamily() throws Exception {
        family();
        MainActivity main = loginWithSocket(ua);
        waitForGroups(1);
        final ChatingActivity chat = openChat(main, 0);
        final ListAdapter rows = chatRows(chat);

        // Press and release at once is refused as too short, and no row is added.
        touch(chat, MotionEvent.ACTION_DOWN);
        touch(chat, MotionEvent.ACTION_UP);
        assertEquals("语音时间太短..", toast());
        assertEquals(0, rows.getCount());

        // hold, the microphone writes, release: uploaded, sent, and the echo marks it sent
        touch(chat, MotionEvent.ACTION_DOWN);
        // Robolectric's recorder writes no audio, so the test puts three bytes at the path the
        // screen chose; without them the upload fails, as the next test shows.
        String path = recorderOutput(chat);
        write(new File(path), new byte[]{1, 2, 3});
        // Holding for over a second passes the length check that refused the instant release
        // above.
        Thread.sleep(1100);
        touch(chat, MotionEvent.ACTION_UP);
        // The row is added on release with state 0 and turns to state 1 only when the server
        // echoes the clip back.
        assertEquals(1, rows.getCount());
        assertEquals(0, ((ChatMessage) rows.getItem(0)).getState());
        waitFor("echo of the own clip", () -> ((ChatMessage) rows.getItem(0)).getState() == 1);
        JSONObject got = other.waitFor(1).getJSONObject("data");
        assertEquals(ua.getIntValue("id"), got.getIntValue("sendId"));
        // The uploaded file keeps the local file name, so the URL ends with it.
        assertTrue(got.getString("fileUrl").endsWith(new File(path).getName()));
        assertEquals(1, message(((ChatMessage) rows.getItem(0)).getId()).getIsSend());

        // the other parent speaks: it arrives, is stored unplayed, and plays on a tap
        other.sendVoice(groupId, ub.getIntValue("id"));
        waitFor("the other parent's clip", () -> rows.getCount() == 2);
        final ChatMessage in = (ChatMessage) rows.getItem(1);
        assertFalse(in.getIsSend());
        // An incoming clip is stored with isPlay 0, and its row shows the chat_item_isplay mark
        // until it is played.
        assertEquals(0, message(in.getId()).getIsPlay());
        View row = rows.getView(1, null, (ListView) chat.findViewById(R.id.chat_listview));
        assertEquals(View.VISIBLE, row.findViewById(R.id.chat_item_isplay).getVisibility());
        row.findViewById(R.id.chat_item_layout_content).performClick();
        waitFor("clip playing", () -> ((MediaPlayer) field(chat, "player")).isPlaying());
        // Playing first downloads the clip into the same folder the recorder writes to, under the
        // URL's file name.
        assertTrue(new File(new File(path).getParent(), new File(in.getFileUrl()).getName()).exists());
        assertEquals(1, message(in.getId()).getIsPlay());

        // two clips recorded back to back: each echo marks its own clip sent
        for (int i = 0; i < 2; i++) {
            touch(chat, MotionEvent.ACTION_DOWN);
            write(new File(recorderOutput(chat)), new byte[]{7});
            Thread.sleep(1100);
            touch(chat, MotionEvent.ACTION_UP);
        }
        // Rows 2 and 3 are the two new clips; each must turn to state 1, so an echo updates the
        // clip it belongs to and not just the newest one.
        waitFor("both echoes", () -> ((ChatMessage) rows.getItem(2)).getState() == 1 && ((ChatMessage) rows.getItem(3)).getState() == 1);
        // Ids grow in the order the clips were recorded, so the rows stay in sending order.
        assertTrue(((ChatMessage) rows.getItem(2)).getId() < ((ChatMessage) rows.getItem(3)).getId());
    }

    @Test
    public void aClipWhoseUploadFailsIsMarkedAndSentAgainOnATap() throws Exception {
        family();
        MainActivity main = loginWithSocket(ua);
        waitForGroups(1);
        ChatingActivity chat = openChat(main, 0);
        final ListAdapter rows = chatRows(chat);
        ListView list = (ListView) chat.findViewById(R.id.chat_listview);

        touch(chat, MotionEvent.ACTION_DOWN);
        String path = recorderOutput(chat);
        Thread.sleep(1100);
        touch(chat, MotionEvent.ACTION_UP);
        // nothing written yet: the upload fails
        waitFor("marked failed", () -> ((ChatMessage) rows.getItem(0)).getState() == 2);
        View row = rows.getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.chat_item_fail).getVisibility());

        write(new File(path), new byte[]{1, 2, 3});
        row.findViewById(R.id.chat_item_fail).performClick();
        // Tapping the fail icon sets the state back to 0 at once, before the new upload answers.
        assertEquals(0, ((ChatMessage) rows.getItem(0)).getState());
        waitFor("sent on the second try", () -> ((ChatMessage) rows.getItem(0)).getState() == 1);
        assertTrue(other.waitFor(1).getJSONObject("data").getString("fileUrl").endsWith(new File(path).getName()));
    }

    @Test
    public void pullDownLoadsOlderMessages() throws Exception {
        family();
        for (int i = 0; i < 17; i++) {
            other.sendVoice(groupId, ub.getIntValue("id"));
        }
        MainActivity main = loginWithSocket(ua);
        waitForGroups(1);
        ChatingActivity chat = openChat(main, 0);
        final ListAdapter rows = chatRows(chat);
        // Only the newest 15 of the 17 clips load when the chat opens.
        waitFor("newest page", () -> rows.getCount() == 15);
        long oldestShown = ((ChatMessage) rows.getItem(0)).getId();

        ListView list = (ListView) chat.findViewById(R.id.chat_listview);
        // The list must sit at its top, with the looper idled, for the pull gesture to reach the
        // refresh header.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        pullDown(list, 100, 500);
        waitFor("older page", () -> rows.getCount() == 17);
        // The two older clips go in front in ascending id order, and both are older than the
        // oldest clip shown before.
        assertTrue(((ChatMessage) rows.getItem(0)).getId() < ((ChatMessage) rows.getItem(1)).getId());
        assertTrue(((ChatMessage) rows.getItem(1)).getId() < oldestShown);
        // All 17 clips are now stored locally under this group's row id.
        assertEquals(17, DataSupport.where("groupinfodb_id = ?", "" + groupRow().getId()).find(ChatMessageDB.class).size());
    }

    @Test
    public void groupSettingsShowMembersMuteClearHistoryAndQuit() throws Exception {
        family();
        other.sendVoice(groupId, ub.getIntValue("id"));
        MainActivity main = loginWithSocket(ua);
        waitForGroups(1);
        ChatingActivity chat = openChat(main, 0);
        waitFor("history loaded", () -> chatRows(chat).getCount() == 1);
        ChatGroupDetailedActivity detail = groupDetail(chat);

        GridView grid = (GridView) detail.findViewById(R.id.groud_gridView);
        // The grid has four cells; only the first three are read as members (the kid and two
        // parents).
        assertEquals(4, grid.getAdapter().getCount());
        Set<String> names = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_nick)).getText().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList("小明", "爸爸", "妈妈")), names);

        ((ViewGroup) detail.findViewById(R.id.custom_switcher)).getChildAt(0).performClick();
        // The first child of custom_switcher toggles mute, stored as muteMode 1 on the local group
        // row.
        assertEquals(1, groupRow().getMuteMode());

        click(detail, R.id.rl_delete_localmessage);
        confirm("清除本地聊天记录？");
        // Confirming deletes every local message of the group at once, while the page is still
        // open.
        assertEquals(0, DataSupport.where("groupinfodb_id = ?", "" + groupRow().getId()).find(ChatMessageDB.class).size());
        click(detail, R.id.img_back);
        // The chat takes the result and resumes, and it then shows the emptied history.
        backTo(chat, detail);
        assertEquals(0, chatRows(chat).getCount());

        detail = groupDetail(chat);
        click(detail, R.id.but_delete_and_quit);
        confirm("清除本地聊天记录并且退出该群组？");
        waitForFinish(detail);
        // Quitting returns TYPE_DELETE_GROUP in the result's "TYPE" extra and removes the local
        // group row.
        assertEquals(ChatGroupDetailedActivity.TYPE_DELETE_GROUP, shadowOf(detail).getResultIntent().getIntExtra("TYPE", 0));
        assertEquals(0, DataSupport.where("groupid = ?", "" + groupId).find(GroupInfoDB.class).size());
        // The second parent's socket gets a frame carrying "method":2 for the quit.
        waitFor("the other parent told", () -> other.find(5, "\"method\":2") != null);
        backTo(chat, detail);
        // On the TYPE_DELETE_GROUP result the chat finishes as well.
        assertTrue(chat.isFinishing());
    }

    @Test
    public void renameTheGroupAndChangeItsIcon() throws Exception {
        family();
        addKid(ua, "小红", imei(), 1);
        MainActivity main = loginWithSocket(ua);
        waitForGroups(2);
        ChatGroupDetailedActivity detail = groupDetail(openChat(main, 0));

        click(detail, R.id.groupname_layout);
        GroupNameUpDateActivity rename = next(GroupNameUpDateActivity.class);
        // The rename field opens holding the current group name.
        assertEquals("小明", ((TextView) rename.findViewById(R.id.et_group_name)).getText().toString());
        type(rename, R.id.et_group_name, "");
        click(rename, R.id.txt_right);
        // An empty name is refused on the phone with a toast.
        assertEquals("群名不能为空...", toast());
        type(rename, R.id.et_group_name, "小红");
        click(rename, R.id.txt_right);
        // 小红, the name of the family's other group, is refused by the server, and the local name
        // stays unchanged.
        waitForHud(rename, "名称重复");
        assertEquals("小明", groupRow().getGroupName());
        type(rename, R.id.et_group_name, "小明一家");
        click(rename, R.id.txt_right);
        waitForHud(rename, "修改成功");
        assertEquals("小明一家", groupRow().getGroupName());
        // After a rename is accepted, the other parent gets a frame with the new groupName.
        assertEquals("小明一家", other.waitFor(4).getJSONObject("data").getString("groupName"));

        // photos(1) puts one photo in the album; pickPhotos picks it and the crop screen must
        // receive that same path.
        String photo = photos(1).get(0);
        click(detail, R.id.groupicon_layout);
        pickPhotos(detail, 1);
        Intent cut = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(CutActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(photo, cut.getStringExtra("imgpath"));
        // The crop result is a result built by the test: an 8×8 PNG under the "bitmap" extra,
        // which the page uploads.
        shadowOf(detail).receiveResult(cut, Activity.RESULT_OK, new Intent().putExtra("bitmap", png(8, 8)));
        // The stored icon becomes a server path starting with "/files/", and that same path is
        // sent to the other parent.
        waitFor("group icon uploaded", () -> groupRow().getIcon() != null && groupRow().getIcon().startsWith("/files/"));
        waitFor("the other parent told", () -> other.find(4, groupRow().getIcon()) != null);
        assertEquals(groupRow().getIcon(), other.find(4, groupRow().getIcon()).getJSONObject("data").getString("icon"));
    }

    @Test
    public void memberProfileShowsAvatarNamePhoneAndAddress() throws Exception {
        family();
        JSONObject u = new JSONObject();
        u.put("id", ub.getString("id"));
        u.put("addr", "北京市海淀区");
        // The address and avatar are set on the server before login, so the member data the app
        // syncs already carries them.
        post("/user/update", u);
        final String icon = upload("/user/uploadUserImg", Collections.singletonMap("b.png", png(8, 8)), "id", ub.getString("id")).getJSONObject("data").getString("icon");
        MainActivity main = loginWithSocket(ua);
        waitForGroups(1);
        ChatGroupDetailedActivity detail = groupDetail(openChat(main, 0));

        GridView grid = (GridView) detail.findViewById(R.id.groud_gridView);
        // Grid order is not fixed, so the cells are found by member data: memberType 2 and the
        // other account's id.
        int kidCell = -1, otherCell = -1;
        for (int i = 0; i < 3; i++) {
            GroupMemberDB m = (GroupMemberDB) grid.getAdapter().getItem(i);
            if (m.getMemberType() == 2) kidCell = i;
            if (m.getMemberId() == ub.getIntValue("id")) otherCell = i;
        }
        grid.getAdapter().getView(kidCell, null, grid).findViewById(R.id.baby_image).performClick();
        // A tap on the memberType 2 cell's avatar starts no screen.
        assertNull(shadowOf(detail).getNextStartedActivity());
        grid.getAdapter().getView(otherCell, null, grid).findViewById(R.id.baby_image).performClick();
        final ChatFriendDetailedActivity profile = next(ChatFriendDetailedActivity.class);
        final ImageView avatar = (ImageView) profile.findViewById(R.id.iv_avatar);
        waitFor("profile", () -> ub.getString("userName").equals(((TextView) profile.findViewById(R.id.tv_name)).getText().toString()));
        assertEquals(ub.getString("phone"), ((TextView) profile.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals("北京市海淀区", ((TextView) profile.findViewById(R.id.tv_addr)).getText().toString());
        // The stored member row carries the avatar path returned by the upload.
        assertEquals(icon, DataSupport.where("memberid = ? and membertype = 1", ub.getString("id")).find(GroupMemberDB.class).get(0).getIcon());
        // The avatar is loaded from that path; its width matches the 8×8 PNG uploaded.
        waitFor("avatar shown", () -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 8);
        click(profile, R.id.btn_sendmsg); // back to the chat to write
        assertTrue(profile.isFinishing());
    }

    // ---- helpers

    private static ChatMessageDB message(long id) {
        // Looks up the stored row of a message by its id; with no row, get(0) throws and the test
        // fails.
        return DataSupport.where("chatmessageid = ?", "" + id).find(ChatMessageDB.class).get(0);
    }

    private static ListView chatTab(MainActivity main) {
        main.onTabClicked(main.findViewById(R.id.re_contact_list));
        // Idling runs the work the tab switch posted, so the list and its adapter are filled
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) main.findViewById(R.id.listview_chat);
    }

    private static ChatingActivity openChat(MainActivity main, int row) {
        ListView list = chatTab(main);
        // The row's view, position and id are all passed, as a real tap would do.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return next(ChatingActivity.class);
    }

    /** The group's page, opened from the chat, which goes to the background. */
    private static ChatGroupDetailedActivity groupDetail(ChatingActivity chat) {
        click(chat, R.id.img_right);
        // Robolectric does not pause the chat when the next screen starts, so the test pauses it
        // by hand.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);
        return next(ChatGroupDetailedActivity.class);
    }

    /** The group's page has finished: the chat gets its result and comes back. */
    private static void backTo(ChatingActivity chat, ChatGroupDetailedActivity detail) {
        assertTrue(detail.isFinishing());
        // The result goes in before onResume, the order Android uses, so the chat handles it first
        // and then refreshes.
        shadowOf(chat).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(chat);
    }

    /** Presses 确定 on the confirm dialog showing the given question. */
    private static void confirm(String question) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) d.findViewById(R.id.tv_tip)).getText().toString());
        // The looper is idled so the work behind 确定 has run before the caller checks its effects.
        d.findViewById(R.id.offline_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListAdapter chatRows(ChatingActivity chat) {
        // The chat list has header views, so its adapter is a HeaderViewListAdapter; the wrapped
        // one gives message rows from position 0 without a header offset.
        return ((HeaderViewListAdapter) ((ListView) chat.findViewById(R.id.chat_listview)).getAdapter()).getWrappedAdapter();
    }

    private static String rowText(ListView list, int position, int id) {
        // A fresh row view is built each call, with no view to reuse, so it always shows the
        // adapter's current data.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** A touch on the hold-to-talk button, above its top edge as the recording check wants. */
    private static void touch(ChatingActivity chat, int action) {
        long t = SystemClock.uptimeMillis();
        // Built with x 1 and y 0 and no meta state; down and event time are the same instant.
        MotionEvent e = MotionEvent.obtain(t, t, action, 1, 0, 0);
        chat.findViewById(R.id.btn_reord_voice).dispatchTouchEvent(e);
        // Recycling returns the event to the pool once the button has handled it.
        e.recycle();
    }

    /** Where the microphone writes the clip being recorded. */
    private static String recorderOutput(ChatingActivity chat) {
        // Both fields are read by reflection: the chat's mSensor, then its MediaRecorder, whose
        // shadow keeps the path set on it.
        return shadowOf((MediaRecorder) field(field(chat, "mSensor"), "recorder")).getOutputPath();
    }

}
