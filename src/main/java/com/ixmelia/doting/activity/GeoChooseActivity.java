/*
 * Shows the safe areas (geofences) of the kid whose id is stored under "CurrentKidId". The user
 * can tap an area to edit it, swipe it to delete it, or use the header icon to add a new one. On
 * each onResume, getAllGeo posts a list request when the device is online and a kid id is stored.
 * Its callback hands the parsed response to mHandler, which stores it in geoInfo and gives its
 * list to the adapter. geoInfo is shared state: deletion removes entries from its list by row
 * position and the adapter's switch callback writes flags into it, so its order must match the
 * adapter's rows.
 */
package com.ixmelia.doting.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.adapter.GeoListViewAdapter;
import com.ixmelia.doting.bean.json.GeoPointsInfo;
import com.ixmelia.doting.bean.json.MyJsonMessage;
import com.ixmelia.doting.bean.json.list;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.utils.NetWorkUtils;
import com.ixmelia.doting.utils.OkHttpUtils;
import com.ixmelia.doting.utils.SharePreferenceUtils;
import com.ixmelia.doting.view.svfade.SVProgressHUD;
import com.ixmelia.doting.view.swipemenulistview.SwipeMenu;
import com.ixmelia.doting.view.swipemenulistview.SwipeMenuCreator;
import com.ixmelia.doting.view.swipemenulistview.SwipeMenuItem;
import com.ixmelia.doting.view.swipemenulistview.SwipeMenuListView;
import com.zhy.http.okhttp.callback.ResultCallback;

/**
 * 安全区域列表
 */
public class GeoChooseActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, SwipeMenuListView.OnMenuItemClickListener {
    private final int PRE_LOADING_DATA = 0X1111;// 预加载数据
    /**
     * mHandler switches on these two codes to tell a parsed list response from a request error.
     */
    private final int MSG_GEOLIST_OK = 0X1212;// 获取地理围栏列表成功
    private final int MSG_GEOLIST_FAIL = 0X1215;// 获取地理围栏列表失败
    /**
     * Also used as the page name for both MobclickAgent.onPageStart and onPageEnd, so the two
     * calls must get the same string.
     */
    private String TAG = "ChooseGeoActivity";// Tag
    private SharePreferenceUtils sp; // SP数据
    private TextView rightText;
    private ImageView iv_back, iv_right_add;
    private GeoListViewAdapter adapter;
    private TextView tvTitle;
    private LinearLayout layout_null;
    SwipeMenuListView listview;
    TextView addGeo;
    /**
     * Starts as an empty message so the switch callback can test getData() before any response
     * arrives; each list response in mHandler replaces it wholesale.
     */
    private MyJsonMessage<list<GeoPointsInfo>> geoInfo = new MyJsonMessage<list<GeoPointsInfo>>();// 地理围栏信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_geo);
        initViews();
        initEvents();
        sp = SharePreferenceUtils.getInstance(this);

        // The adapter receives the switch listener, which writes enable flags back into geoInfo's
        // list by the same row position.
        adapter = new GeoListViewAdapter(GeoChooseActivity.this, onChangeButtonTageListener);
        listview.setAdapter(adapter);

        // One swipe item per row; being the only item, it has menu index 0, which onMenuItemClick
        // maps to deleteGeo.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // 创建侧划菜单
                SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
                openItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // Width is set in pixels, so 90 dp is converted first; at density 2.0 that is 180
                // px.
                openItem.setWidth(dp2px(90));
                openItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(openItem);
            }
        };
        listview.setMenuCreator(creator);
    }

    @Override
    protected void initViews() {
        listview = (SwipeMenuListView) findViewById(R.id.list_geo);
        getHeadView(R.id.choose_geo_title);
        tvTitle = showTitle("安全区域");
        iv_right_add = showRightIcon();
        iv_right_add.setBackgroundResource(R.drawable.add_geo);
        iv_back = showBackImg();
        layout_null = (LinearLayout) findViewById(R.id.linear_null_geo);
    }

    @Override
    protected void initEvents() {
        iv_right_add.setOnClickListener(this);
        listview.setOnItemClickListener(this);
        listview.setOnItemLongClickListener(this);
        listview.setOnMenuItemClickListener(this);
        iv_back.setOnClickListener(this);
    }

    /**
     * applyDimension multiplies dp by the display density and the cast truncates; for example, 90
     * dp at density 1.5 gives 135 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * 获取某个小孩的所有安全区域
     */
    private void getAllGeo() {
        // Offline, nothing is requested and nothing is shown, so the list keeps whatever it last
        // displayed.
        if (!(NetWorkUtils.getInstance(GeoChooseActivity.this).getConnectState() == NetWorkUtils.NetWorkState.NONE)) {
            LogUtils.d(TAG, "获取那个小孩的安全区域列表：" + sp.readInteger("CurrentKidId"));
            // A stored id of -1 counts as no kid chosen: no request is sent, the empty view is
            // attached and the network_not_available message is shown.
            if (sp.readInteger("CurrentKidId") != -1) {// 判断kidId是不是有数据了
                JSONObject j = new JSONObject();
                // The kid id is appended to the URL path, so kid 7 gives WATCHGEOLIST + "7"; the
                // posted JSON body is empty.
                String url = CommonURL.WATCHGEOLIST + sp.readInteger("CurrentKidId");
                // Both callbacks only forward their result to mHandler, so geoInfo and the adapter
                // are changed only inside handleMessage.
                new OkHttpUtils(this).Post(url, j, new ResultCallback<MyJsonMessage<list<GeoPointsInfo>>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        mHandler.obtainMessage(MSG_GEOLIST_FAIL, e).sendToTarget();
                    }

                    @Override
                    public void onResponse(MyJsonMessage<list<GeoPointsInfo>> response) {
                        mHandler.obtainMessage(MSG_GEOLIST_OK, response).sendToTarget();
                    }
                });

            } else {
                listview.setEmptyView(layout_null);
                showMsg(getResources().getString(R.string.network_not_available));
            }
        }
    }

    private void setNull() {
        // Once set, the ListView shows layout_null in place of the rows whenever the adapter
        // reports zero items.
        listview.setEmptyView(layout_null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        Intent mIntent = new Intent(this, GeoActivity.class);
        // The item is read from the adapter by position, so it is the entry from the list last
        // passed to setmList. Passing it through putExtra requires GeoPointsInfo to be
        // Serializable or Parcelable.
        GeoPointsInfo gp = (GeoPointsInfo) adapter.getItem(pos);
        LogUtils.e(TAG, "传递到安全区域界面的geoId" + gp.getId());
        // MODEL_EDIT opens an existing area with its data; MODEL_NEW in onClick opens an empty one
        // for adding.
        mIntent.putExtra("model", GeoActivity.MODEL_EDIT);
        mIntent.putExtra("geoInfo", gp);
        startActivity(mIntent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so it does nothing and no item click follows it.
        return true;
    }

    /**
     * Posts a delete for geoId under a cancellable progress HUD. On status 0 it removes the row at
     * position from geoInfo's list, hands that list back to the adapter, and attaches the empty
     * view once the list is empty. position must still index the same item in geoInfo's list when
     * the response arrives.
     */
    private void deleteGeo(final int geoId, int position) {
        // Copied to a final local so the anonymous callback below can read it.
        final int pos = position;
        String url = CommonURL.WATCHGEO_DELETE + geoId;
        if (!(NetWorkUtils.getInstance(GeoChooseActivity.this).getConnectState() == NetWorkUtils.NetWorkState.NONE)) {
            SVProgressHUD
                    .showWithProgress(GeoChooseActivity.this, getResources().getString(R.string.geo_delete),
                            SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
            JSONObject j = new JSONObject();
            new OkHttpUtils(this).Post(url, j, new ResultCallback<MyJsonMessage<Object>>() {
                @Override
                public void onError(Request request, Exception e) {
                    SVProgressHUD.dismiss(GeoChooseActivity.this);
                    SVProgressHUD.showErrorWithStatus(GeoChooseActivity.this,
                            getResources().getString(R.string.geo_delete_fail));
                }

                @Override
                public void onResponse(MyJsonMessage<Object> response) {
                    SVProgressHUD.dismiss(GeoChooseActivity.this);
                    if (response.getStatus() == 0) {// 成功
                        // Removal is by index, not by id: deleting position 1 of [A, B, C] leaves
                        // [A, C].
                        geoInfo.getData().getList().remove(pos);
                        adapter.setmList(geoInfo.getData().getList());
                        if (geoInfo.getData().getList() != null) {
                            if (geoInfo.getData().getList().size() == 0) {
                                setNull();
                            }
                        }
                    } else {
                        SVProgressHUD.showErrorWithStatus(GeoChooseActivity.this,
                                getResources().getString(R.string.geo_delete_fail));
                    }
                }
            });
        } else {
            SVProgressHUD.showErrorWithStatus(this, getResources().getString(R.string.network_not_available));
        }
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // index is the tapped item's place in the swipe menu; only index 0 exists, the delete item
        // built in onCreate.
        switch (index) {
            case 0:
                deleteGeo(((GeoPointsInfo) adapter.getItem(position)).getId(), position);
                break;
        }
        return false;
    }

    /**
     * 接收列表中开关按钮的开启或者关闭
     */
    GeoListViewAdapter.OnChangeButtonTageListener onChangeButtonTageListener = new GeoListViewAdapter
            .OnChangeButtonTageListener() {

        @Override
        public void OnChangeTage(int flag, int position) {
            // Both null checks make this a no-op until a response with data and a list has
            // arrived.
            if ((geoInfo.getData() == null) ? true : false) {
            } else {
                if (geoInfo.getData().getList() == null) {
                } else {
                    LogUtils.e(TAG, "按钮的回调。。。。flge--" + flag + "  position-- " + position);
                    // Only the local GeoPointsInfo at that row changes; no request is sent from
                    // here.
                    geoInfo.getData().getList().get(position).setEnableFlag(flag);
                }
            }
        }
    };

    /**
     * 返回或进入新增地理围栏界面
     */
    @Override
    public void onClick(View v) {
        // The back icon closes the screen. The add icon opens GeoActivity in MODEL_NEW with no
        // geoInfo extra.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_right:
                Intent mIntent = new Intent(this, GeoActivity.class);
                mIntent.putExtra("model", GeoActivity.MODEL_NEW);
                startActivity(mIntent);
                break;
        }
    }

    private String fomatTime(String time) {
        // Reads the string as seconds since midnight and drops leftover seconds; "3725" gives hour
        // 1, remainder 125, min 2, so "01:02". Hours are not capped, and a non-numeric string
        // throws NumberFormatException.
        int total = Integer.parseInt(time);
        int hour = total / 3600;
        int remainder = total % 3600;
        int min = remainder / 60;
        if (hour < 10) {
            if (min < 10) {
                return "0" + hour + ":" + "0" + min;
            } else {
                return "0" + hour + ":" + min;
            }
        } else {
            if (min < 10) {
                return hour + ":" + "0" + min;
            } else {
                return hour + ":" + min;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list reloads on every resume, so areas added or edited in GeoActivity appear on
        // return.
        getAllGeo();
        MobclickAgent.onPageStart(TAG); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    /**
     * Created without a Looper, the Handler binds to the thread that builds the activity, the main
     * thread, so handleMessage can touch views.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings({"unused", "unchecked"})
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GEOLIST_OK:// 获取安全区域列表
                    // Replacing geoInfo here means later deletes and switch callbacks act on this
                    // new list.
                    geoInfo = (MyJsonMessage<list<GeoPointsInfo>>) msg.obj;
                    // A non-zero status is ignored, and the adapter keeps its previous rows.
                    if (geoInfo.getStatus() == 0) {
                        if (geoInfo.getData() == null) {
                            setNull();
                        } else {
                            adapter.setmList(geoInfo.getData().getList());
                            adapter.notifyDataSetChanged();
                            if (geoInfo.getData().getList() != null && geoInfo.getData().getList().size() > 0) {
                                LogUtils.e(TAG, "列表的长度：" + geoInfo.getData().getList().size() + "    开始时间："
                                        + geoInfo.getData().getList().get(0).getBeginTime());
                            }
                        }
                    }
                    break;
                case MSG_GEOLIST_FAIL:// 获取安全区域列表失败
                    // On a request error a message is shown and the empty view is attached; the
                    // adapter's rows are left as they were.
                    showMsg("获取安全区域列表失败");
                    setNull();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG); // 保证 onPageEnd 在onPause 之前调用,
        // 因为 onPause 中会保存信息。"Activity页面名称"可以由开发者自行指定
        MobclickAgent.onPause(this);
    }
}
