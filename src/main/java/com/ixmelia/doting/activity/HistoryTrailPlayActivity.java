/*
 * Plays back a recorded track on an AMap map by moving a single marker along a list of points at
 * an adjustable pace. A background TrackPlayTask walks trackPlayVo.playPosition forward, sleeping
 * drawPointSleep ms between steps, and publishes each index. The UI thread then redraws the
 * marker, and the PlayPosition listener updates the play button and seek bar. Play, pause, the
 * speed buttons and the seek bar all read and write the shared trackPlayVo fields, and playStatus
 * doubles as the loop's run flag. Points, the route line and the marker are set up in onResume, so
 * initValue must run in onCreate first.
 */
package com.ixmelia.doting.activity;

import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.umeng.analytics.MobclickAgent;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.bean.HistoryPointInfo;
import com.ixmelia.doting.utils.TrackPlayVo;

import java.util.ArrayList;

/**
 * 历史轨迹回放页面
 *
 */
public class HistoryTrailPlayActivity extends BaseActivity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private MapView mapView;
	private AMap aMap;
	private ImageButton trackplayPlay;
	private ImageButton trackplaySlow, trackplayQuick;
	private SeekBar trackplaySeekbar;
	/**
	 * Points to play; onResume fills it when empty, and every index the task publishes refers into
	 * this list.
	 */
	private ArrayList<HistoryPointInfo> pointInfos;
	PlayPosition mPlayPosition;
	/**
	 * Playback state shared by the UI thread and the task's background thread: position, status,
	 * speed, delay, marker, projection and screen size.
	 */
	private TrackPlayVo trackPlayVo;
	private ImageView ivBack;
	/**
	 * Most recently started task; pause and onDestroy cancel only this one.
	 */
	private TrackPlayTask playTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trackplay);
		initViews();
		initEvents();
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		initValue();
	}

	/**
	 * Creates an empty point list and a fresh playback state, then installs the default listener;
	 * onResume relies on the list being non-null.
	 */
	private void initValue() {
		pointInfos = new ArrayList<HistoryPointInfo>();
		trackPlayVo = new TrackPlayVo();
		// 设置位置监听
		mPlayPosition = new PlayPosition() {
			@Override
			public void onPlayPosition(int position, boolean status) {
				trackplayPlay
						.setImageResource(status ? R.drawable.trackplay_pause_selector
								: R.drawable.trackplay_play_selector);
				// Maps a point index onto the 0–100 seek bar: the ends are pinned to 0 and 100,
				// and other indexes scale by the list size, so with 9 points index 4 gives
				// (4/9)*100 = 44.
				if (position == 0)
					trackplaySeekbar.setProgress(0);
				else if (position == pointInfos.size() - 1)
					trackplaySeekbar.setProgress(100);
				else
					trackplaySeekbar
							.setProgress((int) ((position / (pointInfos.size() + 0.0)) * 100));
			}
		};

	}

	@Override
	protected void initViews() {
		mapView = (MapView) findViewById(R.id.map);
		getHeadView(R.id.head_trail_play);
		ivBack = showBackImg();
		showTitle("轨迹回放");
		trackplayPlay = (ImageButton) findViewById(R.id.trackplay_play_imgbtn);
		trackplaySlow = (ImageButton) findViewById(R.id.trackplay_slow_imgbtn);
		trackplayQuick = (ImageButton) findViewById(R.id.trackplay_quick_imgbtn);
		trackplaySeekbar = (SeekBar) findViewById(R.id.trackplay_seekbar);
	}

	@Override
	protected void initEvents() {
		ivBack.setOnClickListener(this);
		trackplayPlay.setOnClickListener(this);
		trackplaySlow.setOnClickListener(this);
		trackplayQuick.setOnClickListener(this);
		trackplaySeekbar.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.trackplay_play_imgbtn:
			// One button toggles: playStatus decides whether this click pauses the task or starts
			// a new one.
			if (isPlay())
				pause();
			else
				play();
			break;
		case R.id.trackplay_slow_imgbtn:
			decSpeed();
			break;
		case R.id.trackplay_quick_imgbtn:
			addSpeed();
			break;
		case R.id.img_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 画点以及改变地图的视图，保证画的点在可视区域
	 */
	private void drawPoint(double lat, double log) {
		// Moves the one shared marker rather than adding markers, and rebuilds its icon from the
		// inflated layout on every step.
		LatLng latlng = new LatLng(lat, log);
		trackPlayVo.playMarker.setPosition(latlng);
		// 自定义标记图标
		View item = LayoutInflater.from(this).inflate(
				R.layout.history_point_marker, null);
		markercontent(item);
		BitmapDescriptor bd = BitmapDescriptorFactory.fromView(item);
		trackPlayVo.playMarker.setIcon(bd);
		// Converts the point to screen pixels and pans the camera only when it falls outside the
		// stored screen bounds, so the view follows the marker without recentring on each step.
		Point screempoint = trackPlayVo.projection.toScreenLocation(latlng);
		if (screempoint.x < 0 || screempoint.x > trackPlayVo.screenWidth
				|| screempoint.y < 0
				|| screempoint.y > trackPlayVo.screenHeight) {
			aMap.animateCamera(CameraUpdateFactory.changeLatLng(latlng));
		}
	}

	private void markercontent(View v) {
		ImageView imgUser = (ImageView) v.findViewById(R.id.iv_userimg);
		imgUser.setImageResource(R.drawable.temp);
	}

	private boolean isPlay() {
		return trackPlayVo.playStatus;
	}

	/**
	 * Replaces the listener set in initValue; pause, progress updates and completion all report
	 * through mPlayPosition.
	 */
	protected void setOnPlayPositionListener(PlayPosition playPosition) {
		this.mPlayPosition = playPosition;
	}

	private void play() {
		trackPlayVo.playStatus = true;
		// Each play starts a new task. An older task's loop stops once pause() cancels it.
		playTask = new TrackPlayTask();
		playTask.execute(pointInfos);
	}

	private void pause() {
		trackPlayVo.playStatus = false;
		// Clearing playStatus and cancelling both stop the loop; the listener is then told the
		// current position with status false, so the button shows the play icon.
		playTask.cancel(false);
		if (mPlayPosition != null)
			mPlayPosition.onPlayPosition(trackPlayVo.playPosition,
					trackPlayVo.playStatus);
	}

	private void decSpeed() {
		// Speed runs from 0 to 9 and the delay is 1000 - speed*200 ms, so speed 0 gives 1000 ms,
		// while speeds 5 to 9 give zero or a negative value that the task's sleep clamps to 0.
		if (trackPlayVo.playSpeed <= 0)
			Toast.makeText(this, "已经是最小速度了", Toast.LENGTH_SHORT).show();
		else {
			trackPlayVo.playSpeed--;
			trackPlayVo.drawPointSleep = 1000 - trackPlayVo.playSpeed * 200;
		}
	}

	private void addSpeed() {
		if (trackPlayVo.playSpeed >= 9)
			Toast.makeText(this, "已经是最大速度了", Toast.LENGTH_SHORT).show();
		else {
			trackPlayVo.playSpeed++;
			trackPlayVo.drawPointSleep = 1000 - trackPlayVo.playSpeed * 200;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Only the end of a drag seeks: progress is scaled back to an index, e.g. 44 with 9 points
	 * gives (int) 3.96 = 3, and playback restarts there if stopped. A progress of 100 gives index
	 * 9, which the task turns into index 8 and an immediate finish.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// 设置播放位置
		trackPlayVo.playPosition = (int) (trackplaySeekbar.getProgress() * (pointInfos
				.size() / 100.0));
		if (!trackPlayVo.playStatus) {
			play();
		}
	}

	class TrackPlayTask extends
			AsyncTask<ArrayList<HistoryPointInfo>, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// When playback starts, the delay uses 1000 - speed*200 as the speed buttons do, so speed
			// 2 gives 600 ms.
			trackPlayVo.drawPointSleep = 1000 - trackPlayVo.playSpeed * 200;
		}

		@Override
		protected String doInBackground(
				ArrayList<HistoryPointInfo>... pointInfoLists) {
			// 设置播放起始位置
			trackPlayVo.playPosition = trackPlayVo.playPosition == pointInfoLists[0]
					.size() - 1 ? 0 : trackPlayVo.playPosition;
			// pause() ends the loop by cancelling the task. The task then returns "cancel" and
			// sends no final callback, because pause() has already notified the listener.
			while (trackPlayVo.playStatus && !isCancelled()) {
				// Past the last index, the position is parked on the last point and playStatus is
				// cleared, so the start check above rewinds the next play to 0.
				if (trackPlayVo.playPosition < pointInfoLists[0].size()) {
					// This is published before the increment, so the UI draws and receives the index
					// it names.
					publishProgress(trackPlayVo.playPosition);
					trackPlayVo.playPosition++;
					try {
						Thread.sleep(Math.max(0, trackPlayVo.drawPointSleep));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					trackPlayVo.playPosition = pointInfoLists[0].size() - 1;
					trackPlayVo.playStatus = false;
					return "complete";
				}
			}
			return "cancel";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values[0]);
			// Runs on the UI thread, so the map marker and the listener can be touched here.
			drawPoint(pointInfos.get(values[0]).Latitude, pointInfos.get(values[0]).Longitude);
			if (mPlayPosition != null)
				mPlayPosition.onPlayPosition(values[0],
						trackPlayVo.playStatus);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only a natural finish reports here; with playStatus now false, the listener switches
			// the button back to play and sets the seek bar to 100.
			if (result.equals("complete") && mPlayPosition != null) {
				mPlayPosition.onPlayPosition(trackPlayVo.playPosition,
						trackPlayVo.playStatus);
			}
		}

	}

	/**
	 * 测试数据 目前为北京实验数据
	 */
	private void InitPlayTest() {
		// Replaces both the list and the playback state with nine fixed points, so addPlayPoints
		// creates a new marker and new line options for them.
		pointInfos = new ArrayList<HistoryPointInfo>();
		trackPlayVo = new TrackPlayVo();
		pointInfos.add(new HistoryPointInfo(116.312599, 39.867588));
		pointInfos.add(new HistoryPointInfo(116.316032, 39.859418));
		pointInfos.add(new HistoryPointInfo(116.322556, 39.852039));
		pointInfos.add(new HistoryPointInfo(116.329079, 39.849403));
		pointInfos.add(new HistoryPointInfo(116.353455, 39.852829));
		pointInfos.add(new HistoryPointInfo(116.356888, 39.853093));
		pointInfos.add(new HistoryPointInfo(116.373367, 39.856519));
		pointInfos.add(new HistoryPointInfo(116.384697, 39.857310));
		pointInfos.add(new HistoryPointInfo(116.394310, 39.857310));
		addPlayPoints(pointInfos);
	}

	/**
	 * 添加需要播放的位置
	 */
	private void addPlayPoints(ArrayList<HistoryPointInfo> points) {
		// Each piece of map state is created only if unset, so repeated calls reuse the
		// projection, screen size and marker; points must be non-empty because the first one is
		// read.
		if (trackPlayVo.projection == null)
			trackPlayVo.projection = aMap.getProjection();
		if (trackPlayVo.normalLine == null)
			trackPlayVo.normalLine = new PolylineOptions().color(Color.RED)
					.width(10);
		// 获取屏幕宽、高
		if (trackPlayVo.screenWidth == 0) {
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			trackPlayVo.screenWidth = metric.widthPixels;
			trackPlayVo.screenHeight = metric.heightPixels;
		}
		// 初始化播放图标
		if (trackPlayVo.playMarker == null) {
			// The marker is placed on the first point, and the camera zoomed there to level 12,
			// only when the marker is first created.
			trackPlayVo.playMarker = aMap.addMarker(new MarkerOptions());
			drawPoint(points.get(0).Latitude, points.get(0).Longitude);
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
					points.get(0).Latitude, points.get(0).Longitude), 12));
		}
		// 添加点连成线
		for (HistoryPointInfo pointVo : points) {
			// Appends to the same PolylineOptions on every call and then adds a new polyline, so a
			// second call draws the earlier points again along with the new ones.
			trackPlayVo.normalLine.add(new LatLng(pointVo.Latitude,
					pointVo.Longitude));
		}
		aMap.addPolyline(trackPlayVo.normalLine);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// The list is only filled while it is empty, so returning to the activity does not reload
		// points or reset the playback state.
		if (pointInfos.size() == 0)
			InitPlayTest();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers leaving before play was ever pressed; cancel(false) does not
		// interrupt the sleep, so the loop exits at its next isCancelled check.
		if (playTask != null)
			playTask.cancel(false);
		mapView.onDestroy();
	}

	/**
	 * 播放监听事件
	 */
	protected interface PlayPosition {
		/**
		 * Receives the index just shown or the stopped position, plus whether playback is running;
		 * the play button icon follows the boolean.
		 */
		abstract void onPlayPosition(int position, boolean status);
	}

	/**
	 * Page name reported to MobclickAgent in onResume and onPause.
	 */
	private String TAG = "TrailPlayActivity";
}
