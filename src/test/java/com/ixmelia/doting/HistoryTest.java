/*
 * Tests the history screens reached from the map's menu entry 4. A user with one watch either
 * looks at points reported within a chosen day and time window or picks a preset trail, and the
 * results are checked on the AMap map, the point cards and the trail player. Time passes by idling
 * Robolectric's main looper or by polling with waitFor. The playback tests queue a marker task on
 * AsyncTask.SERIAL_EXECUTOR, so they know when the playing task has returned before they judge the
 * seek bar.
 */
package com.ixmelia.doting;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.ixmelia.doting.activity.DoudingActivity;
import com.ixmelia.doting.activity.HistoryChooseActivity;
import com.ixmelia.doting.activity.HistoryPointActivity;
import com.ixmelia.doting.activity.HistoryPointMoveActivity;
import com.ixmelia.doting.activity.HistoryTrailPlayActivity;
import com.ixmelia.doting.activity.HistoryTrailTimeChooseActivity;
import com.ixmelia.doting.utils.TrackPlayVo;

import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The watch's points between two times, their trail play, and the preset trail playback. */
public class HistoryTest extends AppTestBase {

    @Test
    public void pointsTheWatchReportedInTheWindowShowAsMarkersCardsAndTrail() {
        // Four reports: three fall inside the 8:00 to 9:00 window and the 9:30 one falls outside
        // it, so the window must keep exactly three.
        String name = "u" + unique(), imei = imei();
        JSONObject kid = addKid(registerUser(name, phone(), "secret1"), "小明", imei, 1);
        report(imei, "30.51", "114.3", "time", "2021-03-15 08:10:00");
        report(imei, "30.52", "114.3", "time", "2021-03-15 08:20:00");
        report(imei, "30.53", "114.3", "time", "2021-03-15 08:30:00");
        report(imei, "30.60", "114.3", "time", "2021-03-15 09:30:00");
        DoudingActivity douding = openMap(name, kid);
        tapMapMenu(douding, 4);
        leaveMap(douding);
        HistoryChooseActivity choose = next(HistoryChooseActivity.class);
        click(choose, R.id.tv_his_date);
        pick(2021, 3, 15);
        // A start of 9:00 after a finish of 8:00 must be refused with a toast before any query
        // runs.
        click(choose, R.id.rg_item_custom_starttime);
        pick(9, 0);
        click(choose, R.id.rg_item_custom_finishtime);
        pick(8, 0);
        click(choose, R.id.ok);
        assertEquals("开始时间必须小于结束时间", toast());
        click(choose, R.id.rg_item_custom_starttime);
        pick(8, 0);
        click(choose, R.id.rg_item_custom_finishtime);
        pick(9, 0);
        click(choose, R.id.ok);

        final HistoryPointActivity points = next(HistoryPointActivity.class);
        final AMap map = ((MapView) points.findViewById(R.id.activity_doting_map)).getMap();
        // The three reports inside the window become three markers, and the 9:30 one is left out.
        waitFor("three markers", new Callable<Boolean>() {
            public Boolean call() {
                return map.getMapScreenMarkers().size() == 3;
            }
        });
        ViewPager cards = (ViewPager) points.findViewById(R.id.viewPager);
        assertEquals(3, cards.getAdapter().getCount());
        // Moving to card 1, the 8:20 point, and idling the looper must centre the camera on its
        // latitude of 30.52.
        cards.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30.52, map.getCameraPosition().target.latitude, 1e-9);
        // Child order need not match adapter order, so the card is found by its time text rather
        // than by its index.
        View card = cards.getChildAt(0);
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (text(cards.getChildAt(i), R.id.his_point_date).endsWith("08:20:00")) card = cards.getChildAt(i);
        }
        assertEquals("时间:2021-03-15 08:20:00", text(card, R.id.his_point_date));
        assertEquals("昵称:小明", text(card, R.id.his_point_babyname));
        assertEquals("定位类型:GPS", text(card, R.id.his_point_type));

        click(points, R.id.txt_right);
        final HistoryPointMoveActivity move = next(HistoryPointMoveActivity.class);
        final AMap moveMap = ((MapView) move.findViewById(R.id.map_point_move)).getMap();
        // Three seconds of looper time let the move screen step through the points; it must end
        // with two polylines and the time of the last point, 8:30.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, moveMap.getPolylines().size());
        assertEquals("2021-03-15 08:30:00", text(move, R.id.txt_move_time));

        // Back on the choice screen, a window ending at 8:05 holds none of the reports, so the
        // point screen toasts that there is no history.
        click(choose, R.id.rg_item_custom_finishtime);
        pick(8, 5);
        click(choose, R.id.ok);
        next(HistoryPointActivity.class);
        waitForToast("没有历史记录");
    }

    @Test
    public void presetTrailPlaysPausesAndChangesSpeed() {
        String name = "u" + unique();
        DoudingActivity douding = openMap(name, addKid(registerUser(name, phone(), "secret1"), "小明", imei(), 1));
        tapMapMenu(douding, 4);
        leaveMap(douding);
        HistoryChooseActivity choose = next(HistoryChooseActivity.class);
        click(choose, R.id.rg_item_trail);
        click(choose, R.id.tv_his_trail);
        HistoryTrailTimeChooseActivity trails = next(HistoryTrailTimeChooseActivity.class);
        ListView list = (ListView) trails.findViewById(R.id.list_his_trail);
        // The chooser offers six preset windows; picking item 2 makes it finish with that window
        // as its result.
        assertEquals(6, list.getCount());
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertTrue(trails.isFinishing());
        // The chooser's result is passed back to the choice screen by hand, which then shows item
        // 2's window, 14:00 to 18:00.
        shadowOf(choose).receiveResult(new Intent(choose, HistoryTrailTimeChooseActivity.class),
                shadowOf(trails).getResultCode(), shadowOf(trails).getResultIntent());
        assertEquals("14:00--18:00", text(choose, R.id.tv_his_trail));
        click(choose, R.id.ok);

        HistoryTrailPlayActivity play = next(HistoryTrailPlayActivity.class);
        AMap map = ((MapView) play.findViewById(R.id.map)).getMap();
        // The preset trail draws one polyline of nine points even though this watch has reported
        // nothing.
        assertEquals(9, map.getPolylines().get(0).getPoints().size());
        final SeekBar bar = (SeekBar) play.findViewById(R.id.trackplay_seekbar);
        // Playback starts at the slowest speed, so asking for slower is refused with a toast.
        click(play, R.id.trackplay_slow_imgbtn);
        assertEquals("已经是最小速度了", toast());
        click(play, R.id.trackplay_play_imgbtn);
        waitFor("playing", new Callable<Boolean>() {
            public Boolean call() {
                return bar.getProgress() > 0;
            }
        });
        // A second tap on the play button pauses playback.
        click(play, R.id.trackplay_play_imgbtn);
        int paused = bar.getProgress();
        final TrackPlayVo playing = (TrackPlayVo) field(play, "trackPlayVo");
        final AtomicBoolean taskReturned = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> taskReturned.set(true)); // runs once the playing task has returned
        // Paused means the flag is cleared, the playing task has returned and the main looper is
        // idle; only then can the progress be checked as frozen.
        waitFor("playback paused", () -> !playing.playStatus && taskReturned.get() && shadowOf(Looper.getMainLooper()).isIdle());
        assertEquals(paused, bar.getProgress());
        // Ten taps go past the top speed, so the last of them are refused with the maximum-speed
        // toast.
        for (int i = 0; i < 10; i++) {
            click(play, R.id.trackplay_quick_imgbtn);
        }
        assertEquals("已经是最大速度了", toast());
        click(play, R.id.trackplay_play_imgbtn);
        // Resumed at full speed, playback must run on until the bar reaches 100.
        waitFor("played to the end", new Callable<Boolean>() {
            public Boolean call() {
                return bar.getProgress() == 100;
            }
        });
    }

    @Test
    public void trailPlaybackClosesOnBackAndStopsWithThePageAfterPausingAndPlayingOn() {
        // Plays, pauses and plays on, then leaves with back; destroying the page must end the
        // playing task early.
        HistoryTrailPlayActivity play = start(HistoryTrailPlayActivity.class); // as the history screen starts it, no extras
        final SeekBar bar = (SeekBar) play.findViewById(R.id.trackplay_seekbar);
        click(play, R.id.trackplay_play_imgbtn);
        waitFor("playing", () -> bar.getProgress() > 0);
        click(play, R.id.trackplay_play_imgbtn); // pause
        click(play, R.id.trackplay_play_imgbtn); // and play on within the same point
        click(play, R.id.img_back);
        assertTrue(play.isFinishing());
        // Finishing does not run onDestroy here, so it is called by hand, and that call is what
        // must stop the playing task.
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(play);
        final AtomicBoolean taskReturned = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> taskReturned.set(true)); // runs once the playing task has returned
        long left = System.currentTimeMillis();
        waitFor("playback stopped", taskReturned::get);
        assertTrue(System.currentTimeMillis() - left < 2000); // within one point's delay, not the rest of the trail
    }

}
