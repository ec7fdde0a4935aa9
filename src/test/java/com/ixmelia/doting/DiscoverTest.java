/*
 * Tests the discover tab and the screens behind it. toDiscover() registers and logs in a new user
 * and switches MainActivity to the tab. The community test posts twelve entries to the server with
 * upload(), pages through the feed with loadMore(), and writes a post with photos. It hands that
 * screen's result back by hand and then reads the feed offline from its cache. The other tests
 * open screens that show the app's own sample lists, and check state kept across recreate(), a
 * camera result and the removal of a window overlay.
 */
package com.ixmelia.doting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixmelia.doting.activity.AlbumActivity;
import com.ixmelia.doting.activity.CommunityDetailsActivity;
import com.ixmelia.doting.activity.CreateGroupActivity;
import com.ixmelia.doting.activity.DoTingCommunityActivity;
import com.ixmelia.doting.activity.FuntionIntroduceActivity;
import com.ixmelia.doting.activity.ImagePagerActivity;
import com.ixmelia.doting.activity.MainActivity;
import com.ixmelia.doting.activity.MyDeviceActivity;
import com.ixmelia.doting.activity.NearByActivity;
import com.ixmelia.doting.activity.NearByPeopleActivity_bak;
import com.ixmelia.doting.activity.NewFriendActivity;
import com.ixmelia.doting.activity.PublicDynamicsActivity;
import com.ixmelia.doting.activity.SystemInfoActivity;
import com.ixmelia.doting.bean.db.CommunityDB;
import com.ixmelia.doting.utils.Bimp;
import com.ixmelia.doting.utils.SharePreferenceUtils;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The discover tab, the community feed and posts, the screens with the code's own sample lists. */
public class DiscoverTest extends AppTestBase {

    @Test
    public void discoverTabOpensCommunityAndNearbyPeople() {
        MainActivity main = toDiscover();
        assertEquals("发现", ((TextView) main.findViewById(R.id.txt_title)).getText().toString());
        click(main, R.id.txt_find_community);
        DoTingCommunityActivity community = next(DoTingCommunityActivity.class);
        assertEquals("豆社区", ((TextView) community.findViewById(R.id.txt_title)).getText().toString());
        // MainActivity still takes the click after the community screen was started, and next()
        // returns the screen started next.
        click(main, R.id.txt_find_nearby);
        NearByActivity nearby = next(NearByActivity.class);
        assertEquals("附近的人", ((TextView) nearby.findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void communityPagesCachesForOfflineAndShowsANewPostWithPhotos() {
        MainActivity main = toDiscover();
        String tag = unique();
        // The user id is stored in preferences as a string, so it is parsed for the upload.
        int userId = Integer.parseInt(SharePreferenceUtils.getInstance(main).readString("userId"));
        // Twelve posts check paging. The first page is expected to hold posts 12 down to 3 (ten
        // posts), the second holds 2 and 1, and a third load gives the end-of-list toast.
        for (int i = 1; i <= 12; i++) {
            // posted at the stand-in as the post screen does (text only)
            assertEquals(0, upload("/community/add", Collections.<String, byte[]>emptyMap(), "userId", String.valueOf(userId), "shareContent", "动态" + tag + "-" + i).getIntValue("status"));
        }
        click(main, R.id.txt_find_community);
        DoTingCommunityActivity feed = next(DoTingCommunityActivity.class);
        final ListView lv = (ListView) feed.findViewById(R.id.listview_dotingcommunity);
        waitFor("first page", rowsShow(feed, R.id.listview_dotingcommunity, "动态" + tag + "-12"));
        assertTrue(rowTexts(lv).contains("动态" + tag + "-3"));
        assertFalse(rowTexts(lv).contains("动态" + tag + "-2"));

        loadMore(lv);
        waitFor("second page", rowsShow(feed, R.id.listview_dotingcommunity, "动态" + tag + "-1"));
        loadMore(lv);
        waitForToast("加载到底了...");
        // Exactly one cached row for post 1, so loading pages does not store a post twice.
        assertEquals(1, DataSupport.where("sharecontent = ?", "动态" + tag + "-1").find(CommunityDB.class).size());

        // a new post: text required, then text and two photos
        click(feed, R.id.img_right);
        // The write screen is started from the intent the feed asked to start for a result, so its
        // result can later be returned with that same intent.
        ShadowActivity.IntentForResult write = shadowOf(feed).getNextStartedActivityForResult();
        final PublicDynamicsActivity pub = start(PublicDynamicsActivity.class, write.intent);
        click(pub, R.id.ok_public);
        // Sending with no text is refused with a toast.
        assertEquals("请输入内容...", toast());
        type(pub, R.id.et_public_dynamic, "新动态" + tag);
        photos(2);
        GridView grid = (GridView) pub.findViewById(R.id.noScrollgridview);
        tapCell(grid, 0); // the add cell
        pickPhotos(pub, 1, 2);
        // Two chosen photos plus the add cell give 3 cells.
        assertEquals(3, grid.getAdapter().getCount());
        click(pub, R.id.ok_public);
        waitForHud(pub, "发表成功");
        // The screen is expected to finish within a second of the success message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(pub.isFinishing());
        shadowOf(feed).receiveResult(write.intent, shadowOf(pub).getResultCode(), shadowOf(pub).getResultIntent());
        waitFor("the feed shows the post", rowsShow(feed, R.id.listview_dotingcommunity, "新动态" + tag));
        // The row at adapter position 1 is taken to be the new post, and its photo grid should
        // hold the two photos.
        GridView photos = (GridView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.grid);
        assertEquals(2, photos.getAdapter().getCount());
        // Position 1 is the second of two photos, which the pager title shows one-based as 2/2.
        photos.performItemClick(null, 1, 1);
        ImagePagerActivity pager = next(ImagePagerActivity.class);
        assertEquals("2/2", ((TextView) pager.findViewById(R.id.txt_title)).getText().toString());

        // offline, the feed comes from the cache
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a newly started feed is filled from the cache. It must hold both
        // the new post and post 1 from the second page.
        shadowOf(cm).setDefaultNetworkActive(false);
        DoTingCommunityActivity offline = start(DoTingCommunityActivity.class);
        List<String> cached = rowTexts((ListView) offline.findViewById(R.id.listview_dotingcommunity));
        assertTrue(cached.contains("新动态" + tag));
        assertTrue(cached.contains("动态" + tag + "-1"));
    }

    @Test
    public void sampleListScreensShowTheirLists() {
        MainActivity main = toDiscover();
        click(main, R.id.txt_find_nearby);
        NearByActivity nearby = next(NearByActivity.class);
        List<String> people = rowTexts((ListView) nearby.findViewById(R.id.listview_nearby));
        assertTrue(people.contains("习大大"));

        List<String> album = rowTexts((ListView) start(AlbumActivity.class).findViewById(R.id.listview));
        assertTrue(album.contains("天气很好很不错！"));
        List<String> friends = rowTexts((ListView) start(NewFriendActivity.class).findViewById(R.id.listview_newfriend));
        assertTrue(friends.contains("叫我女王大人"));
        List<String> group = rowTexts((ListView) start(CreateGroupActivity.class).findViewById(R.id.listview_creategroup));
        assertTrue(group.contains("女王3"));
        List<String> devices = rowTexts((ListView) start(MyDeviceActivity.class).findViewById(R.id.device_update_listview));
        assertTrue(devices.contains("豆盯车载设备"));

        SystemInfoActivity notices = start(SystemInfoActivity.class);
        ListView nl = (ListView) notices.findViewById(R.id.list_system_info);
        assertTrue(rowTexts(nl).contains("消息14"));
        click(notices, R.id.img_right);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.item_popupwindows_first).performClick();
        // The first item of the menu empties the notice list, leaving only header and footer rows.
        assertEquals(0, nl.getAdapter().getCount() - nl.getHeaderViewsCount() - nl.getFooterViewsCount());
        NearByPeopleActivity_bak oldNearby = start(NearByPeopleActivity_bak.class);
        click(oldNearby.findViewById(R.id.head_nearby).findViewById(R.id.img_back));
        // The back button in the header finishes the screen.
        waitForFinish(oldNearby);
        List<String> intro = rowTexts((ListView) start(FuntionIntroduceActivity.class).findViewById(R.id.list_system_info));
        assertTrue(intro.contains("功能介绍0"));

        CommunityDetailsActivity details = start(CommunityDetailsActivity.class);
        assertTrue(rowTexts((ListView) details.findViewById(R.id.listview)).contains("天气很好很不错！"));
        String[] tabs = {"暂无分享", "暂无评论", "暂无喜欢"};
        int[] ids = {R.id.re_share, R.id.re_comment, R.id.re_like};
        // The loop runs from the last tab to the first and ends on share. That is also the tab the
        // recreated screen below is expected to show.
        for (int i = 2; i >= 0; i--) {
            click(details, ids[i]);
            assertEquals(tabs[i], shownTab(details));
        }
        // A fresh screen, recreated with no tab clicked, shows the share tab.
        details = Robolectric.buildActivity(CommunityDetailsActivity.class).setup().recreate().get(); // the phone turned
        assertEquals("暂无分享", shownTab(details));
    }

    @Test
    public void postScreenSurvivesTurningAndTheCameraAndTheGroupOverlayGoesWithItsScreen() {
        MainActivity main = toDiscover();
        click(main, R.id.txt_find_community);
        DoTingCommunityActivity feed = next(DoTingCommunityActivity.class);
        click(feed, R.id.img_right);
        PublicDynamicsActivity pub = Robolectric.buildActivity(PublicDynamicsActivity.class,
                shadowOf(feed).getNextStartedActivityForResult().intent).setup().recreate().get(); // the phone turned
        GridView grid = (GridView) pub.findViewById(R.id.noScrollgridview);
        // After recreation the grid holds only the add cell.
        assertEquals(1, grid.getAdapter().getCount());

        installCamera();
        tapCell(grid, 0);
        // The first popup item is the camera; the screen then asks for a picture into the
        // EXTRA_OUTPUT file.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_first));
        Intent asked = shadowOf(pub).getNextStartedActivityForResult().intent;
        write(new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), png(300, 200));
        // With the PNG already written to the requested path and no data in the result, one
        // picture is expected in Bimp.tempSelectBitmap.
        shadowOf(pub).receiveResult(asked, Activity.RESULT_OK, null); // the camera wrote the file and sends no data
        assertEquals(1, Bimp.tempSelectBitmap.size());

        CreateGroupActivity group = start(CreateGroupActivity.class);
        // The private mDialogText view is expected among the window manager's views while the
        // screen lives.
        View overlay = (View) field(group, "mDialogText");
        ShadowWindowManagerImpl windows = Shadow.extract(group.getSystemService(Context.WINDOW_SERVICE));
        assertTrue(windows.getViews().contains(overlay));
        click(group, R.id.img_back);
        // Back only asks the screen to finish, so onDestroy is run here. The overlay must be gone
        // from the window manager after it.
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(group);
        assertFalse(windows.getViews().contains(overlay));
    }

    /** Taps the footer row; the app loads the next page after its 2-s delay. */
    private static void loadMore(ListView lv) {
        ((ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getChildAt(0).performClick();
        // Advancing the main looper by 2 s covers the delay before the next page loads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The text of the one tab fragment shown. */
    private static String shownTab(Activity a) {
        ViewGroup c = (ViewGroup) a.findViewById(R.id.fragment_container);
        String shown = null;
        for (int i = 0; i < c.getChildCount(); i++) {
            if (c.getChildAt(i).getVisibility() == View.VISIBLE) {
                // Fails if a second fragment view is visible, so exactly one tab may be shown.
                assertEquals(null, shown);
                shown = ((TextView) ((ViewGroup) c.getChildAt(i)).getChildAt(0)).getText().toString();
            }
        }
        return shown;
    }

    private MainActivity toDiscover() {
        String name = "d" + unique();
        registerUser(name, phone(), "secret1");
        MainActivity main = loginToMain(name, "secret1");
        // re_find is the discover tab; the tab title is then expected to read 发现.
        click(main, R.id.re_find);
        return main;
    }

}
