package com.ixmelia.doting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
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

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 42 and 43: send feedback with photos; the feedback list, its details and the image pager. */
public class FeedbackTest extends AppTestBase {

    @Test
    public void feedbackWithPhotosIsSentAndListed() throws Exception {
        FeedbackListActivity list = openFeedbackList();
        waitForToast(RuntimeEnvironment.getApplication().getString(R.string.load_data_none));
        click(list, R.id.img_right);
        FeedbackActivity fb = next(FeedbackActivity.class);

        type(fb, R.id.feedback_edit_title, "定位不准");
        type(fb, R.id.feedback_editview, "在学校里偏了两百米");
        pickPhotos(fb, photos(2), 6);
        final GridView grid = (GridView) fb.findViewById(R.id.noScrollgridview);
        waitFor("two photos and the add cell", new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 3;
            }
        });
        ImageView thumb = (ImageView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_fengback);
        assertNotNull("photo thumbnail", ((BitmapDrawable) thumb.getDrawable()).getBitmap());
        click(fb, R.id.feedback_button);
        assertEquals("上传中...", hud(fb));
        waitForFinish(fb);

        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        waitFor("the list shows it", rowsShow(list, R.id.listview_feedback, "定位不准"));
    }

    /** The list with pull to refresh, a feedback's title, content and images, and the pager on a tapped image. */
    @Test
    public void listRefreshesAndDetailsOpenTheImagePager() throws Exception {
        FeedbackListActivity list = openFeedbackList();
        click(list, R.id.img_right);
        FeedbackActivity fb = next(FeedbackActivity.class);
        type(fb, R.id.feedback_edit_title, "耗电快");
        type(fb, R.id.feedback_editview, "一天要充两次");
        pickPhotos(fb, photos(3), 6);
        click(fb, R.id.feedback_button);
        waitForFinish(fb);

        pull((ListView) list.findViewById(R.id.listview_feedback));
        waitFor("refreshed list", rowsShow(list, R.id.listview_feedback, "耗电快"));
        ListView lv = (ListView) list.findViewById(R.id.listview_feedback);
        lv.performItemClick(null, 1, 0);

        final FeedbackDetailsActivity details = next(FeedbackDetailsActivity.class);
        final GridView grid = (GridView) details.findViewById(R.id.gridview_feedback);
        waitFor("details loaded", new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 3;
            }
        });
        assertEquals("耗电快", ((TextView) details.findViewById(R.id.tv_feedbackdetails_title)).getText().toString());
        assertEquals("一天要充两次", ((TextView) details.findViewById(R.id.tv_feedbackdetails_content)).getText().toString());
        grid.performItemClick(null, 1, 1);
        ImagePagerActivity pager = next(ImagePagerActivity.class);
        assertEquals("2/3", ((TextView) pager.findViewById(R.id.txt_title)).getText().toString());
        String[] urls = pager.getIntent().getStringArrayExtra("image_urls");
        assertEquals(3, urls.length);
        assertFalse(urls[1], get(urls[1]).isEmpty());
    }

    /** Title and content are both required; six photos fill the grid and drop the add cell. */
    @Test
    public void feedbackNeedsTitleAndContentAndTakesAtMostSixPhotos() throws Exception {
        FeedbackListActivity list = openFeedbackList();
        click(list, R.id.img_right);
        FeedbackActivity fb = next(FeedbackActivity.class);
        click(fb, R.id.feedback_button);
        assertEquals("请完善信息..", toast());
        type(fb, R.id.feedback_edit_title, "只有标题");
        org.robolectric.shadows.ShadowToast.reset();
        click(fb, R.id.feedback_button);
        assertEquals("请完善信息..", toast());
        assertFalse(fb.isFinishing());

        pickPhotos(fb, photos(6), 6);
        final GridView grid = (GridView) fb.findViewById(R.id.noScrollgridview);
        waitFor("six photos, no add cell", new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 6;
            }
        });
    }

    private FeedbackListActivity openFeedbackList() {
        String name = "f" + unique();
        registerUser(name, phone(), "secret1");
        click(openSettings(loginToMain(name, "secret1")), R.id.txt_feekbeack);
        return next(FeedbackListActivity.class);
    }

    /** Opens the photo menu from the grid's add cell, takes "album", and hands the paths back as the picker would. */
    static void pickPhotos(Activity a, ArrayList<String> paths, int max) {
        GridView grid = (GridView) a.findViewById(R.id.noScrollgridview);
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.item_popupwindows_second).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(max, picker.intent.getIntExtra("max_select_count", 0));
        Intent result = new Intent().putStringArrayListExtra("select_result", paths);
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, result);
    }

    static ArrayList<String> photos(int n) throws Exception {
        ArrayList<String> paths = new ArrayList<String>();
        for (int i = 0; i < n; i++) {
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p" + unique() + ".png");
            FileOutputStream out = new FileOutputStream(f);
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            paths.add(f.getPath());
        }
        return paths;
    }

    /** Pulls the list down past the refresh trigger and lets go. */
    static void pull(ListView lv) {
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 700; y += 50) {
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 700, 0));
    }
}
