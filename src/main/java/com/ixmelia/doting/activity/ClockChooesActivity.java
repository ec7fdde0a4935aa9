/*
 * Shows the clocks saved for the kid whose id is stored under "CurrentKidId", loads them from the
 * server on every resume, and lets the user open a clock for editing, add a clock, or delete one
 * by swiping it. The server reply is kept in clockfo, and its list is also handed to
 * ClockListViewAdapter. Every handler that takes a list position reads the clock from clockfo, so
 * both must hold the same list in the same order. The add icon in the title bar is hidden once two
 * or more clocks are listed. Editing and adding both open ClockSettingActivity, and the "model"
 * extra tells the two apart.
 */
package com.ixmelia.doting.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Request;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.adapter.ClockListViewAdapter;
import com.ixmelia.doting.bean.json.Clock;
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
 * 闹铃列表
 *
 */
public class ClockChooesActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener {

    private final String TAG = "ClockChooesActivity";
    SwipeMenuListView listview;
    private ClockListViewAdapter adapter;
    /**
     * Holds the last successful list reply. It starts as an empty message, so getData() can be
     * null until the first response arrives, which is why the toggle callback checks for null.
     */
    private MyJsonMessage<list<Clock>> clockfo = new MyJsonMessage<>();
    private View head;
    private ImageView iv_back;
    private TextView tvTitle;
    private TextView rightText;
    private ImageView iv_right_add;
    /**
     * Values for the "model" extra read by ClockSettingActivity.
     */
    public static final int MODEL_EDIT = 1;
    public static final int MODEL_NEW = 2;
    private SharePreferenceUtils sp;
    private LinearLayout layout_null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clockchooes);
        initViews();
        initEvents();
        sp = SharePreferenceUtils.getInstance(this);
        // The adapter reports switch toggles through onChangeButtonTageListener, which writes them
        // back into clockfo.
        adapter = new ClockListViewAdapter(this, onChangeButtonTageListener);
        listview.setAdapter(adapter);
        // Each row gets a single swipe item, the delete item, so onMenuItemClick only needs to
        // handle index 0. Its width is 90 dp converted to pixels with dp2px.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listview.setMenuCreator(creator);
    }

    // 按钮回调的监听。。。。
    ClockListViewAdapter.OnChangeButtonTageListener onChangeButtonTageListener = new ClockListViewAdapter.OnChangeButtonTageListener() {
        @Override
        public void OnChangeTage(int flge, int position) {
            // A toggle can arrive before any list has loaded, or after a reply with no list; in
            // both cases it is ignored.
            if (clockfo.getData() == null || clockfo.getData().getList() == null) {
                return;
            }
            LogUtils.e(TAG, "按钮的回调。。。。flge--" + flge + "  position-- " + position);
            // Only the local copy of the clock changes here, and the adapter is then refreshed
            // from that same list. For example, flge 0 at position 1 sets the second clock's
            // enableFlag to 0.
            clockfo.getData().getList().get(position).setEnableFlag(flge);
            adapter.setmList(clockfo.getData().getList());

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up clocks that were added or edited in
        // ClockSettingActivity once it finishes.
        getAllClock();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        listview = (SwipeMenuListView) findViewById(R.id.list_clock);
        head = findViewById(R.id.choose_clock_title);
        iv_back = (ImageView) head.findViewById(R.id.img_back);
        tvTitle = (TextView) head.findViewById(R.id.txt_title);
        iv_right_add = (ImageView) head.findViewById(R.id.img_right);
        tvTitle.setText("闹钟");
        iv_right_add.setBackgroundResource(R.drawable.add_geo);
        // The add icon starts out visible and is hidden or shown again after each load or delete,
        // according to how many clocks are listed.
        iv_right_add.setVisibility(View.VISIBLE);
        layout_null = (LinearLayout) findViewById(R.id.linear_null_clock);
    }


    @Override
    protected void initEvents() {
        listview.setOnItemClickListener(this);
        listview.setOnMenuItemClickListener(this);
        iv_back.setOnClickListener(this);
        iv_right_add.setOnClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intentToSetting = new Intent(this, ClockSettingActivity.class);
        intentToSetting.putExtra("model", MODEL_EDIT);
        // All five extras come from the clock at the tapped position in clockfo, so this relies on
        // clockfo matching the rows that are shown.
        intentToSetting.putExtra("clockName", clockfo.getData().getList().get(position).getClockName());
        intentToSetting.putExtra("clockTime", clockfo.getData().getList().get(position).getClockTime());
        intentToSetting.putExtra("repeatType", clockfo.getData().getList().get(position).getRepeatType());
        intentToSetting.putExtra("clockId", clockfo.getData().getList().get(position).getId());
        intentToSetting.putExtra("enableFlag", clockfo.getData().getList().get(position).getEnableFlag());
        startActivity(intentToSetting);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back://返回
                finish();
                break;
            case R.id.img_right://添加闹钟
                Intent mIntent = new Intent(this, ClockSettingActivity.class);
                mIntent.putExtra("model", MODEL_NEW);
                startActivity(mIntent);
                break;

            default:
                break;
        }
    }


    /**
     * 获取到闹钟列表的数据。
     */
    private void getAllClock() {
        // With no connection, nothing is requested, and the list keeps whatever it showed before.
        if (NetWorkUtils.getInstance(this).getConnectState() != NetWorkUtils.NetWorkState.NONE) {
            LogUtils.d(TAG, "获取那个小孩的闹钟列表：" + sp.readInteger("CurrentKidId"));
            if (sp.readInteger("CurrentKidId") != -1) {
                JSONObject j = new JSONObject();
                // The kid id is added to the URL as a path segment: kid 7 gives CLOCK_GETCLOCKLIST
                // + "/7". The posted JSON body is empty.
                String url = CommonURL.CLOCK_GETCLOCKLIST + "/" + sp.readInteger("CurrentKidId");
                new OkHttpUtils(this).Post(url, j, new ResultCallback<MyJsonMessage<list<Clock>>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // On a failed request, layout_null becomes the list's empty view, so it
                        // appears only if the adapter has no rows.
                        listview.setEmptyView(layout_null);
                    }

                    @Override
                    public void onResponse(MyJsonMessage<list<Clock>> response) {
                        if (response.getData() != null) {
                            adapter.setmList(response.getData().getList());
                            // clockfo is replaced only when the reply carries data, so a reply
                            // without data leaves the earlier list in place for the position
                            // lookups.
                            clockfo = response;
                            // With two clocks the add icon is hidden; with zero or one it is
                            // shown.
                            if (response.getData().getList().size() >= 2) {
                                iv_right_add.setVisibility(View.GONE);
                            } else {
                                iv_right_add.setVisibility(View.VISIBLE);
                            }
                        } else {
                            listview.setEmptyView(layout_null);
                        }
                    }
                });
            } else {
                listview.setEmptyView(layout_null);
                showMsg(getResources().getString(R.string.network_not_available));
            }
        }
    }

    /**
     * TypedValue scales dp by the display density and the cast drops the fraction: 90 dp at
     * density 2.0 gives 180 px, and at density 1.5 it gives 135 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }


    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

        // Index 0 is the delete item built by the menu creator in onCreate.
        switch (index) {
            case 0:
                // delete
                deleteClock(clockfo.getData().getList().get(position).getId(), position);
                break;
        }
        return false;
    }


    /**
     * 删除指定的闹钟
     */
    private void deleteClock(int id, final int position) {
        // The clock id becomes the last path segment, so id 12 gives CLOCK_DELETE + "/12".
        String url = CommonURL.CLOCK_DELETE + "/" + id;
        if (NetWorkUtils.getInstance(this).getConnectState() != NetWorkUtils.NetWorkState.NONE) {
            // The progress HUD stays up until either callback dismisses it.
            SVProgressHUD.showWithProgress(this, "删除闹钟", SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
            JSONObject j = new JSONObject();
            new OkHttpUtils(this).Post(url, j, new ResultCallback<MyJsonMessage<Object>>() {
                @Override
                public void onError(Request request, Exception e) {
                    SVProgressHUD.dismiss(ClockChooesActivity.this);
                    SVProgressHUD.showErrorWithStatus(ClockChooesActivity.this, "删除失败");
                }

                @Override
                public void onResponse(MyJsonMessage<Object> response) {
                    SVProgressHUD.dismiss(ClockChooesActivity.this);
                    // A status of 0 is taken as success. Any other status leaves the list
                    // unchanged and shows the failure HUD.
                    if (response.getStatus() == 0) {
                        // The row is removed by the position captured when the swipe item was
                        // tapped, and the list is not fetched again, so the adapter and clockfo
                        // stay in step.
                        clockfo.getData().getList().remove(position);
                        adapter.setmList(clockfo.getData().getList());
                        // After the last clock is removed, layout_null becomes the empty view.
                        if (clockfo.getData().getList() != null && clockfo.getData().getList().size() == 0) {
                            listview.setEmptyView(layout_null);
                        }
                        // After a deletion, the icon follows the same two-clock threshold as in
                        // getAllClock: one clock left means the add icon is shown again.
                        if (clockfo.getData().getList().size() >= 2) {
                            iv_right_add.setVisibility(View.GONE);
                        } else {
                            iv_right_add.setVisibility(View.VISIBLE);
                        }
                    } else {
                        SVProgressHUD.showErrorWithStatus(ClockChooesActivity.this, "删除失败");
                    }
                }
            });
        } else {
            // Without a connection, nothing is posted and the row stays in place.
            SVProgressHUD.showErrorWithStatus(this, getResources().getString(R.string.network_not_available));
        }
    }

}
