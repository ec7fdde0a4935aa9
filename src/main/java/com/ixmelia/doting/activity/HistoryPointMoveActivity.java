/*
 * Replays a track on the map by walking the serialized point list from the intent one point every
 * 800 ms, through a Handler that posts messages to itself. Each step converts the point to a map
 * coordinate, draws a red segment from the previous point, moves a single marker and the camera
 * there, and shows that point's timestamp. The marker icon is rendered from an inflated layout
 * whose avatar image loads asynchronously. Map lifecycle calls are forwarded to the MapView, and
 * pending steps are removed when the screen is destroyed.
 */
package com.ixmelia.doting.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.bean.json.HistoryPointsInfo;
import com.ixmelia.doting.utils.CommonUtil;

import java.util.ArrayList;

/**
 * 轨迹播放：把查询到的历史点（"pointList"）按时间顺序逐个画到地图上，标记用宝贝头像（"iconURL"）
 */
public class HistoryPointMoveActivity extends BaseActivity implements View.OnClickListener {

    private static final int MSG_STEP = 0x101;
    private static final int STEP_DELAY = 800;  // 每个点停留的毫秒数

    private MapView mapView;
    private AMap aMap;
    private ImageView ivBack;
    private TextView txtTime;
    private View markerView;

    private ArrayList<HistoryPointsInfo> points;
    private Marker marker;
    private LatLng lastPoint;
    /**
     * Index of the next point to show; it only grows, from 0 up to points.size().
     */
    private int step;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Stops the chain once every point is drawn. With 3 points, steps run at 0, 800 and
            // 1600 ms, and the message at 2400 ms finds step == 3 and posts nothing further.
            if (msg.what != MSG_STEP || step >= points.size()) {
                return;
            }
            LatLng point = toLatLng(points.get(step));
            // The first step draws no segment because there is no earlier point to join.
            if (lastPoint != null) {
                aMap.addPolyline(new PolylineOptions().add(lastPoint).add(point).color(Color.RED).width(10));
            }
            // The icon is rendered again on each step, so the avatar shows once it has loaded.
            marker.setIcon(BitmapDescriptorFactory.fromView(markerView));
            marker.setPosition(point);
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(point));
            txtTime.setText(points.get(step).getCreateDate());
            lastPoint = point;
            step++;
            // Re-posting here is what keeps playback going, since each step schedules the next.
            sendEmptyMessageDelayed(MSG_STEP, STEP_DELAY);
        }
    };

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_move);
        mapView = (MapView) findViewById(R.id.map_point_move);
        // The MapView needs its onCreate before getMap is used.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        initViews();
        initEvents();

        points = (ArrayList<HistoryPointsInfo>) getIntent().getSerializableExtra("pointList");
        // Inflated without a parent because it is only drawn into a bitmap for the marker and
        // never attached to the screen.
        markerView = LayoutInflater.from(this).inflate(R.layout.history_point_marker_select, null);
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("iconURL"),
                (ImageView) markerView.findViewById(R.id.iv_userimg));
        // The camera starts on the first point at zoom 17; later changeLatLng steps pan without
        // changing the zoom.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(toLatLng(points.get(0)), 17f));
        // Added with empty options; the first step sets its icon and position.
        marker = aMap.addMarker(new MarkerOptions());
        handler.sendEmptyMessage(MSG_STEP);
    }

    @Override
    protected void initViews() {
        getHeadView(R.id.head_point_move);
        ivBack = showBackImg();
        showTitle("轨迹播放");
        txtTime = (TextView) findViewById(R.id.txt_move_time);
    }

    @Override
    protected void initEvents() {
        ivBack.setOnClickListener(this);
    }

    /**
     * shifting 为 1 的点直接使用，其他的先转换坐标（同 HistoryPointActivity）
     */
    private LatLng toLatLng(HistoryPointsInfo info) {
        LatLng latLng = new LatLng(Double.parseDouble(info.getLatitude()), Double.parseDouble(info.getLongitude()));
        if (info.getShifting() != 1) {
            return CommonUtil.ConverterLatLng(latLng, info.getShifting(), this);
        }
        return latLng;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued steps so the handler does not draw on a map that has been destroyed.
        handler.removeMessages(MSG_STEP);
        mapView.onDestroy();
    }
}
