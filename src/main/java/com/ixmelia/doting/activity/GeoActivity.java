/*
 * Shows a safety area as a polygon on an AMap map and lets the user draw a new one with a finger
 * overlay or redraw an existing one. onCreate reads the "model" extra. Edit mode posts for the
 * stored area by id and draws the returned points. New mode centres the camera on a location saved
 * in shared preferences. FingerView reports the drawn screen positions through onDrawEnd, which
 * converts them to map coordinates, draws the polygon and locks drawing. The finish button then
 * passes the result to GeoSettingActivity, either as intent extras or through a HashMap set on the
 * application object.
 */
package com.ixmelia.doting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolygonOptions;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.ixmelia.doting.MyApp.MyApp;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.bean.json.GeoPointsInfo;
import com.ixmelia.doting.bean.json.MyJsonMessage;
import com.ixmelia.doting.bean.json.Points;
import com.ixmelia.doting.interfacer.OnDrawAreaListener;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.utils.NetWorkUtils;
import com.ixmelia.doting.utils.OkHttpUtils;
import com.ixmelia.doting.utils.PointUtils;
import com.ixmelia.doting.utils.SharePreferenceUtils;
import com.ixmelia.doting.view.svfade.SVProgressHUD;
import com.zhy.http.okhttp.callback.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Package : com.ixmelia.doting.activity.GeoActivity 描述：安全区域
 **/
public class GeoActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Launch and finish mode codes; they are read from and written to the "model" intent extra,
     * and also drive isEdit.
     */
    public static final int MODEL_EDIT = 1;
    public static final int MODEL_EDIT_NEW = 3;// 编辑重画
    public static final int MODEL_NEW = 2;
    /**
     * Message code that mHandler switches on to draw an area from a MyJsonMessage carried in
     * msg.obj.
     */
    private final int MSG_SINGLE_GEO_Ok = 1654;
    private AMap aMap;
    private FingerView fingerView;
    private LinearLayout bottom_rela;
    private GeoPointsInfo gpoints;
    private View head;
    private MapView mapView;
    private TextView tvTitle;
    private TextView tv_notice;
    RelativeLayout relativelayout;
    TextView finish;
    TextView reset;
    ImageView imgBack;
    TextView startDraw;
    private final String TAG = "GeoActivity";
    private ArrayList<LatLng> lalg = null;
    private SharePreferenceUtils sp;
    private int isEdit = -1;// 完成时的处理依据：1 不修改，2 新建，3 编辑重画
    private boolean isEditNewGeo;// 编辑模式下是否已重画
    /**
     * Launch mode taken from the intent; unlike isEdit it never changes, so reset can still tell
     * an edit session from a new one.
     */
    private int mode;
    /**
     * Latest drawn area in map coordinates, shared between onDrawEnd and the finish branch; the
     * start and reset buttons empty it so an old drawing is never submitted.
     */
    private ArrayList<LatLng> screenLatln;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geogance_map);
        // initViews must run before initEvents and before the mode branch below, since both use
        // the views it looks up.
        initViews();
        initEvents();
        sp = SharePreferenceUtils.getInstance(this);
        relativelayout = (RelativeLayout) findViewById(R.id.bas_relativeLayout1);
        // The drawing overlay is added on top of the layout at runtime; its listener below
        // receives every finished stroke.
        fingerView = new FingerView(this);
        relativelayout.addView(fingerView);

        mapView = (MapView) findViewById(R.id.activity_doting_map);
        // MapView needs every lifecycle call forwarded (onCreate here, the rest in the overrides
        // at the end) or the map will not render.
        mapView.onCreate(savedInstanceState);
        screenLatln = new ArrayList<LatLng>();
        if (aMap == null)
        {
            aMap = mapView.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);
        }

        fingerView.setOnDrawAreaListener(new OnDrawAreaListener()
        {
            @Override
            public void onDrawStart()
            {

            }

            @Override
            public void onDrawCancel()
            {
                fingerView.clear();
            }

            @Override
            public void onDrawEnd(ArrayList<FingerView.Position> mPosArray)
            {
                // A polygon needs at least three vertices; a stroke that yields, say, two
                // positions is rejected with a message and the overlay stays enabled.
                if (mPosArray.size() > 2)
                {
                    LogUtils.e(TAG, "安全区域画完啦，有这么多个点：" + mPosArray.size());

                    // Converts screen positions to latitude/longitude using the current map
                    // projection, so the result depends on the camera at the moment drawing ends.
                    screenLatln = PointUtils.changePoint(aMap, mPosArray);
                    // Only in untouched edit mode are the new points written straight into
                    // gpoints; after reset the points travel through the application map instead.
                    if (isEdit == MODEL_EDIT)
                    {
                        if (gpoints != null)
                        {
                            List<Points> allpoints = new ArrayList<Points>();
                            // Each vertex is stored as a pair of decimal strings, the format
                            // Points uses for server data.
                            for (int i = 0; i < screenLatln.size(); i++)
                            {
                                String Latitude = String.valueOf(screenLatln.get(i).latitude);
                                String Longitude = String.valueOf(screenLatln.get(i).longitude);
                                Points point = new Points(Latitude, Longitude);
                                allpoints.add(point);
                            }
                            gpoints.setPoints(allpoints);
                        }
                    }
                    tv_notice.setVisibility(View.GONE);
                    bottom_rela.setVisibility(View.VISIBLE);
                    drawArea(screenLatln);
                    // Clears the finger trace and disables drawing so the polygon now drawn on the
                    // map is the only shape shown until start or reset re-enables drawing.
                    fingerView.clear();
                    fingerView.setEnable(false);
                }
                else
                {
                    showMsg("绘制的安全区域太小");
                }
            }
        });

        Intent intent = getIntent();
        // Defaults to -1 when the extra is missing; then neither branch runs and isEdit stays -1,
        // so finish opens the settings screen with no extras.
        mode = intent.getIntExtra("model", -1);
        LogUtils.e(TAG, "获得到的启动model：" + mode);
        if (mode == MODEL_EDIT)
        {
            isEdit = MODEL_EDIT;
            // The passed area supplies the id used to fetch its full point list from the server.
            gpoints = (GeoPointsInfo) intent.getExtras().getSerializable("geoInfo");
            getSingleGeo(gpoints.getId());
            bottom_rela.setVisibility(View.VISIBLE);
        }
        else if (mode == MODEL_NEW)
        {
            startDraw.setText("开始绘制");
            isEdit = MODEL_NEW;
            // Both coordinates are saved as strings and must be non-empty before they are parsed;
            // otherwise the map keeps its default camera.
            if (!TextUtils.isEmpty(sp.readString("CurrentLa")) && !TextUtils.isEmpty(sp.readString("CurrentLg")))
            {
                LatLng Latlng = new LatLng(Double.valueOf(sp.readString("CurrentLa")), Double.valueOf(sp.readString("CurrentLg")));
                animMap(Latlng);
            }
        }
    }

    private void animMap(LatLng ll)
    {
        LogUtils.e(TAG, " animMap    latitude:" + ll.latitude + "     longitude:" + ll.longitude);
        // Zoom level 16 is used for every camera move in this screen.
        CameraUpdate c = CameraUpdateFactory.newLatLngZoom(ll, 16);
        aMap.animateCamera(c);
    }

    /**
     * 根据服务器返回的点绘制多边形
     *
     * @param points
     */
    private void drawForPoints(List<Points> points)
    {
        // Points with an empty latitude or longitude are skipped; the area is drawn only if at
        // least one valid point remains, and the camera moves to the first one.
        if (points != null)
        {
            ArrayList<LatLng> latlngList = new ArrayList<LatLng>();

            int len = points.size();
            for (int i = 0; i < len; i++)
            {
                String latitude = points.get(i).getLatitude();
                String longitude = points.get(i).getLongitude();
                if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude))
                {
                    LatLng l = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                    latlngList.add(l);
                }
            }

            if (latlngList.size() != 0)
            {
                drawArea(latlngList);
                animMap(latlngList.get(0));
            }
        }
    }// ~drawForPoints

    private void getSingleGeo(int geoId)
    {
        // The area id is appended directly to the base URL, and the request body is an empty JSON
        // object.
        String url = CommonURL.WATCHGEO_SINGLE + geoId;
        // Any connection type other than none allows the request; with no connection only a
        // message is shown and nothing is drawn.
        if (NetWorkUtils.getInstance(this).getConnectState() != NetWorkUtils.NetWorkState.NONE)
        {
            JSONObject json = new JSONObject();
            new OkHttpUtils(this).Post(url, json, new ResultCallback<MyJsonMessage<GeoPointsInfo>>()
            {
                @Override
                public void onError(Request arg0, Exception arg1)
                {
                    SVProgressHUD.showErrorWithStatus(getApplicationContext(), getResources().getString(R.string.geo_get_single));
                }

                @Override
                public void onResponse(MyJsonMessage<GeoPointsInfo> arg0)
                {
                    // Success needs both status 0 and non-null data; a network error, another
                    // status or missing data all show the same error text.
                    if (arg0.getStatus() == 0)
                    {
                        if (arg0.getData() != null)
                        {
                            drawForPoints(arg0.getData().getPoints());
                        }
                        else
                        {
                            SVProgressHUD.showErrorWithStatus(getApplicationContext(), getResources().getString(R.string.geo_get_single));
                        }
                    }
                    else
                    {
                        SVProgressHUD.showErrorWithStatus(getApplicationContext(), getResources().getString(R.string.geo_get_single));
                    }
                }
            });
        }
        else
        {
            showMsg(getResources().getString(R.string.network_not_available));
        }
    }

    /**
     * Handles MSG_SINGLE_GEO_Ok by rebuilding lalg from the message's points and drawing it, but
     * only when lalg already exists and the list is not empty.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case MSG_SINGLE_GEO_Ok:
                MyJsonMessage<GeoPointsInfo> geoInfo = (MyJsonMessage<GeoPointsInfo>) msg.obj;
                List<Points> points = geoInfo.getData().getPoints();
                LogUtils.e(TAG, "得到的安全区域的链表长度:" + points.size());
                if (points.size() > 0 && lalg != null)
                {
                    lalg.clear();
                    lalg = new ArrayList<LatLng>();
                    for (int i = 0; i < points.size(); i++)
                    {
                        double Latitude = Double.valueOf(points.get(i).getLatitude());
                        double Longitude = Double.valueOf(points.get(i).getLongitude());
                        lalg.add(new LatLng(Latitude, Longitude));
                    }
                    drawArea(lalg);
                    animMap(lalg.get(0));
                }
                break;
            default:
                break;
            }
        };
    };

    /**
     * Adds one more polygon without removing earlier ones; callers call clearMap first when the
     * old area must go.
     */
    public void drawArea(ArrayList<LatLng> mPointList)
    {
        LogUtils.e(TAG, "绘制安全区域:");
        PolygonOptions option = new PolygonOptions();
        option.addAll(mPointList);
        // Colours are ARGB with alpha 0xAA (170 of 255, about 67%), so the map stays visible
        // beneath the yellow fill and green outline.
        option.fillColor(0xAAFFFF00);
        option.strokeColor(0xAA00FF00);
        option.strokeWidth(5);
        aMap.addPolygon(option);
    }

    @Override
    protected void initViews()
    {
        head = findViewById(R.id.draw_geo_title);
        bottom_rela = (LinearLayout) findViewById(R.id.bottom_rela);

        startDraw = (TextView) head.findViewById(R.id.txt_right);
        startDraw.setVisibility(View.VISIBLE);

        imgBack = (ImageView) head.findViewById(R.id.img_back);
        imgBack.setVisibility(View.VISIBLE);

        tvTitle = (TextView) head.findViewById(R.id.txt_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("安全区域");

        tv_notice = (TextView) findViewById(R.id.tv_notice);
        // The notice is informational only; it is shown while drawing is enabled and swapped with
        // the bottom bar once a polygon is drawn.
        tv_notice.setClickable(false);

        finish = (TextView) findViewById(R.id.finish);
        reset = (TextView) findViewById(R.id.reset);
    }

    @Override
    protected void initEvents()
    {
        imgBack.setOnClickListener(this);
        startDraw.setOnClickListener(this);

        finish.setOnClickListener(this);
        reset.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.img_back:
            finish();
            break;

        // 开始绘制和重画
        case R.id.txt_right:
            // 清理地图上所有覆盖物
            // 初始化状态
            clearMap();
            // 并且开始在地图上绘制
            fingerView.setEnable(true);
            if (tv_notice.getVisibility() == View.GONE)
            {
                tv_notice.setVisibility(View.VISIBLE);
                bottom_rela.setVisibility(View.GONE);
            }
            if (screenLatln != null)
            {
                screenLatln.clear();
            }
            break;

        case R.id.reset:
            clearMap();
            tv_notice.setVisibility(View.VISIBLE);
            bottom_rela.setVisibility(View.GONE);
            fingerView.setEnable(true);
            fingerView.clear();
            // Switching isEdit to MODEL_EDIT_NEW makes finish send the redrawn points through the
            // application map rather than the unchanged gpoints.
            if (mode == MODEL_EDIT)
            {
                isEdit = MODEL_EDIT_NEW;
                isEditNewGeo = true;
            }

            if (screenLatln != null)
            {
                screenLatln.clear();
            }
            break;

        case R.id.finish:
            Intent intent = new Intent(GeoActivity.this, GeoSettingActivity.class);
            // 编辑models
            if (isEdit == MODEL_EDIT)
            {
                LogUtils.e(TAG, "不修改的安全区域");
                intent.putExtra("model", MODEL_EDIT);
                intent.putExtra("gpoints", gpoints);
            }
            else if (isEdit == MODEL_NEW)
            {
                // 新建的点位
                LogUtils.e(TAG, "新的点位到服务器");
                intent.putExtra("model", MODEL_NEW);
                MyApp app = (MyApp) getApplication();
                HashMap<String, Object> map = new HashMap<String, Object>();

                // The list is stored before the size check, so the map is replaced even when
                // finishing is refused for having fewer than two points.
                map.put("geoPointList", screenLatln);
                app.setHashMap(map);
                LogUtils.e(TAG, "新的点位到服务器" + "      " + screenLatln.size());
                // Zero or one point means nothing usable was drawn; the screen stays open and no
                // activity starts.
                if (screenLatln.size() == 1 || screenLatln.size() == 0)
                {
                    LogUtils.e(TAG, "新的点位到服务器    没有绘制    " + screenLatln.size());
                    Toast.makeText(getApplicationContext(), "请绘制安全区域..", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // 编辑状态
            else if (isEditNewGeo && isEdit == MODEL_EDIT_NEW)
            {
                LogUtils.e(TAG, "在已经有的情况下面更新安全区域");
                intent.putExtra("model", MODEL_EDIT);
                intent.putExtra("gpoints", gpoints);
                // Putting "model" a second time replaces MODEL_EDIT, so the settings screen
                // receives MODEL_EDIT_NEW together with gpoints.
                intent.putExtra("model", MODEL_EDIT_NEW);
                MyApp app = (MyApp) getApplication();
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("geoPointList", screenLatln);
                app.setHashMap(map);
                if (screenLatln.size() == 1 || screenLatln.size() == 0)
                {
                    LogUtils.e(TAG, "新的点位到服务器    没有绘制    " + screenLatln.size());
                    Toast.makeText(getApplicationContext(), "请绘制安全区域..", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            startActivity(intent);
            // This screen closes after the settings screen opens, so going back does not return to
            // the drawing.
            finish();
            break;
        default:
            break;
        }
    }

    private void clearMap()
    {
        mapView.getMap().clear();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mapView.onResume();
        // Page start and end calls are paired in onResume and onPause so the analytics library can
        // time this screen.
        MobclickAgent.onPageStart("GeoActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        mapView.onPause();
        MobclickAgent.onPageEnd("GeoActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mapView.onDestroy();
    }
}
