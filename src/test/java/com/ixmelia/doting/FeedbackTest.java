/*
 * Drives the feedback screens end to end under Robolectric. Each test registers a fresh user, logs
 * in, opens the feedback list from settings through openFeedbackList, and reaches each following
 * screen with next(). Picker and camera answers come back through the base-class helpers or
 * through shadowOf(...).receiveResult. Asynchronous loads are awaited by polling with waitFor
 * rather than by fixed sleeps. What reached the server is checked through the app's own list and
 * details screens, and one test adds a feedback directly with upload() so that a refresh has
 * something new to show.
 */
package com.ixmelia.doting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixmelia.doting.activity.FeedbackActivity;
import com.ixmelia.doting.activity.FeedbackDetailsActivity;
import com.ixmelia.doting.activity.FeedbackListActivity;
import com.ixmelia.doting.activity.ImagePagerActivity;
import com.ixmelia.doting.activity.MultiImageSelectorActivity;
import com.ixmelia.doting.utils.SharePreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Send feedback with photos; the feedback list, its details and the image pager. */
public class FeedbackTest extends AppTestBase {

    @Test
    public void feedbackWithPhotosIsSentAndListed() {
        // A new user has no feedback yet, so the list first toasts the no-data message; the test
        // then sends one and expects to see it listed.
        FeedbackListActivity list = openFeedbackList();
        waitForToast(list.getString(R.string.load_data_none));
        click(list, R.id.img_right);
        FeedbackActivity fb = next(FeedbackActivity.class);

        type(fb, R.id.feedback_edit_title, "定位不准");
        type(fb, R.id.feedback_editview, "在学校里偏了两百米");
        // photos(2) makes two pictures available before the picker opens; pickPhotos(fb, 1, 2)
        // then chooses both of them.
        photos(2);
        final GridView grid = (GridView) fb.findViewById(R.id.noScrollgridview);
        tapCell(grid, 0); // the add cell
        pickPhotos(fb, 1, 2);
        // The grid keeps one add cell after the photos, so two photos give a count of 2 + 1 = 3.
        waitFor("two photos and the add cell", new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 3;
            }
        });
        // With two photos the add cell moves to position 2, so position 1 is the second photo; a
        // non-null bitmap in its drawable shows the thumbnail was decoded.
        ImageView thumb = (ImageView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_fengback);
        assertNotNull("photo thumbnail", ((BitmapDrawable) thumb.getDrawable()).getBitmap());
        click(fb, R.id.feedback_button);
        // The HUD must show the uploading text right after the tap, before the upload completes
        // and the screen finishes.
        assertEquals("上传中...", hud(fb));
        waitForFinish(fb);

        // The list reloads on resume, so resuming it by hand plays the return from the closed
        // feedback screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        waitFor("the list shows it", rowsShow(list, R.id.listview_feedback, "定位不准"));
    }

    /** The list with pull to refresh, a feedback's title, content and images, and the pager on a tapped image. */
    @Test
    public void listRefreshesAndDetailsOpenTheImagePager() {
        FeedbackListActivity list = openFeedbackList();
        waitForToast(list.getString(R.string.load_data_none));
        // a feedback with three photos reaches the stand-in while the list shows none, as sending one does
        Map<String, byte[]> photos = new LinkedHashMap<String, byte[]>();
        // The LinkedHashMap keeps insertion order, so the three parts go up as p1, p2 and p3.
        for (int i = 1; i <= 3; i++) {
            photos.put("p" + i + ".png", png(40, 30));
        }
        String userId = SharePreferenceUtils.getInstance(list).readString("userId");
        // Status 0 is the success the test requires; the feedback is added while the list is open,
        // so only a refresh can show it.
        assertEquals(0, upload("/suggest/add", photos, "userId", userId, "suggestTitle", "耗电快", "suggestContent", "一天要充两次")
                .getIntValue("status"));

        // A pull-down gesture on the list triggers the refresh that must bring in the new title.
        pullDown(list.findViewById(R.id.listview_feedback), 100, 700);
        waitFor("refreshed list", rowsShow(list, R.id.listview_feedback, "耗电快"));
        ListView lv = (ListView) list.findViewById(R.id.listview_feedback);
        lv.performItemClick(null, 1, 0);

        final FeedbackDetailsActivity details = next(FeedbackDetailsActivity.class);
        final GridView grid = (GridView) details.findViewById(R.id.gridview_feedback);
        // Details load asynchronously; a grid holding all three images shows they have arrived.
        waitFor("details loaded", new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 3;
            }
        });
        assertEquals("耗电快", ((TextView) details.findViewById(R.id.tv_feedbackdetails_title)).getText().toString());
        assertEquals("一天要充两次", ((TextView) details.findViewById(R.id.tv_feedbackdetails_content)).getText().toString());
        // Tapping the second image opens the pager at index 1, which its title shows as 2/3.
        grid.performItemClick(null, 1, 1);
        ImagePagerActivity pager = next(ImagePagerActivity.class);
        assertEquals("2/3", ((TextView) pager.findViewById(R.id.txt_title)).getText().toString());
        String[] urls = pager.getIntent().getStringArrayExtra("image_urls");
        assertEquals(3, urls.length);
        // Fetching the second URL must return content, so the pager was handed real image
        // addresses.
        assertFalse(urls[1], get(urls[1]).isEmpty());

        // offline, a pull tells why and leaves no loading mask over the list
        ConnectivityManager cm = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the mobile network disconnected so that the app's connectivity check fails before
        // any request is made.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        pullDown(lv, 100, 700);
        assertEquals(list.getString(R.string.network_not_available), toast());
        assertNull(hud(list));
    }

    /** Title and content are both required; the picker refuses a seventh photo; six fill the grid and drop the add cell. */
    @Test
    public void feedbackNeedsTitleAndContentAndTakesAtMostSixPhotos() {
        FeedbackListActivity list = openFeedbackList();
        click(list, R.id.img_right);
        FeedbackActivity fb = next(FeedbackActivity.class);
        type(fb, R.id.feedback_edit_title, "只有标题");
        click(fb, R.id.feedback_button);
        // With content left empty, the send is refused with a toast and the screen stays open.
        assertEquals("请完善信息..", toast());
        assertFalse(fb.isFinishing());

        // Seven photos are offered so that the picker's limit of six can be reached.
        photos(7);
        final GridView grid = (GridView) fb.findViewById(R.id.noScrollgridview);
        tapCell(grid, 0); // the add cell
        // Choosing a seventh is refused with a toast, and the done button counts 6 of 6.
        MultiImageSelectorActivity picker = pickPhotos(fb, 1, 2, 3, 4, 5, 6, 7);
        assertEquals("最多只能选择6张图片", toast());
        assertEquals("完成(6/6)", text(picker, R.id.txt_right));
        // At six photos the add cell is dropped, so the count is 6 rather than 7.
        waitFor("six photos, no add cell", new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 6;
            }
        });
    }

    /** A photo the camera hands back as a thumbnail, one it writes to the file the app gave; the feedback with both is sent. */
    @Test
    public void cameraPhotosAreSent() {
        FeedbackListActivity list = openFeedbackList();
        click(list, R.id.img_right);
        FeedbackActivity fb = next(FeedbackActivity.class);
        type(fb, R.id.feedback_edit_title, "拍照");
        type(fb, R.id.feedback_editview, "两张");
        installCamera();
        final GridView grid = (GridView) fb.findViewById(R.id.noScrollgridview);
        // Each pass taps the add cell, which sits after the photos taken so far: cell 0 on the
        // first pass, cell 1 on the second.
        for (int cell = 0; cell < 2; cell++) {
            tapCell(grid, cell); // the add cell
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            click(menu.getContentView().findViewById(R.id.item_popupwindows_first));
            // The capture request the popup's first item started for a result; its EXTRA_OUTPUT
            // names the file the app expects.
            Intent shot = shadowOf(fb).getNextStartedActivityForResult().intent;
            Intent result = new Intent();
            // The first shot answers with a small bitmap in the data extra; the second leaves data
            // unset and writes a PNG to the EXTRA_OUTPUT file instead.
            if (cell == 0) {
                result.putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
            } else {
                write(new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), png(40, 30));
            }
            shadowOf(fb).receiveResult(shot, Activity.RESULT_OK, result);
            // After pass 0 the grid holds one photo plus the add cell (2); after pass 1, two
            // photos plus the add cell (3).
            final int cells = cell + 2;
            waitFor(cells + " cells", () -> grid.getChildCount() == cells);
        }
        click(fb, R.id.feedback_button);
        // The screen finishing is the sign that the feedback with both photos was sent.
        waitForFinish(fb);
    }

    /**
     * Registers a user under a unique name and opens the list from settings, so each test starts
     * with a user who has no feedback.
     */
    private FeedbackListActivity openFeedbackList() {
        String name = "f" + unique();
        registerUser(name, phone(), "secret1");
        click(openSettings(loginToMain(name, "secret1")), R.id.txt_feekbeack);
        return next(FeedbackListActivity.class);
    }

}
