/*
 * Shows a swipeable list of devices. Each row shows either an "already updated" label or an update
 * button, and a left swipe reveals a delete item that removes the row. onCreate runs four setup
 * steps in a fixed order: initViews creates the list and adapter, initEvents and initSwipe attach
 * listeners to views created there, and initData fills the adapter. The device data is ten
 * generated entries built in this class.
 */
package com.ixmelia.doting.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.adapter.mBaseAdapter;
import com.ixmelia.doting.bean.DeviceUpdateInfo;
import com.ixmelia.doting.utils.DensityUtil;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.view.swipemenulistview.SwipeMenu;
import com.ixmelia.doting.view.swipemenulistview.SwipeMenuCreator;
import com.ixmelia.doting.view.swipemenulistview.SwipeMenuItem;
import com.ixmelia.doting.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class MyDeviceActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "MyDeviceActivity";
    private SwipeMenuListView deviceListView;
    private ImageView imgBack;
    MyDeviceUpdateAdapter<DeviceUpdateInfo> deviceUpdateAdapter;
    private List<DeviceUpdateInfo> deviceList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mydevice);
        initViews();
        initEvents();
        // Must follow initViews, because deviceListView is assigned there and used here.
        initSwipe();
        initData();
    }

    private void initSwipe() {
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            // Builds the single red delete item shown behind each row, 90 dp wide after conversion
            // with DensityUtil.
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(DensityUtil.dip2px(MyDeviceActivity.this, 90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        deviceListView.setMenuCreator(creator);

        // step 2. listener item click event
        deviceListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                // index is ignored because the menu has only the delete item. The row is removed
                // from the backing list, and the list is passed to the adapter again so the view
                // refreshes.
                deviceList.remove(position);
                deviceUpdateAdapter.setmList(deviceList);
                return false;
            }
        });

        // set SwipeListener
        deviceListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });
    }

    private void initData() {
        deviceList = new ArrayList<>();
        // Even i gives a watch with update status false (shows the update button); odd i gives a
        // car device with status true (shows the updated label). Example: i=3 adds id 3 as an
        // updated car device.
        for (int i = 0; i < 10; i++) {
            if(i%2==0){
                deviceList.add(new DeviceUpdateInfo(i,"豆盯腕表",false,"075500000000000012"));
            }else{
                deviceList.add(new DeviceUpdateInfo(i,"豆盯车载设备",true,"075500000000000012"));
            }
        }
        deviceUpdateAdapter.setmList(deviceList);
    }

    @Override
    protected void initViews() {
        deviceListView = (SwipeMenuListView) findViewById(R.id.device_update_listview);
        getHeadView(R.id.head_device_update);
        showTitle("我的设备");
        imgBack = showBackImg();
        // The adapter must exist before initData calls setmList on it.
        deviceUpdateAdapter = new MyDeviceUpdateAdapter<>();
        deviceListView.setAdapter(deviceUpdateAdapter);
    }

    @Override
    protected void initEvents() {
        imgBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            default:
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    private class MyDeviceUpdateAdapter<T> extends mBaseAdapter  {
        private LayoutInflater inflater;

        public MyDeviceUpdateAdapter() {
            inflater = LayoutInflater.from(MyDeviceActivity.this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Row views are inflated once and their child lookups cached in a ViewHolder stored as
            // the tag, so recycled rows skip findViewById.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_of_mydevice, null);
                vh.tvDeviceName = (TextView) convertView.findViewById(R.id.tv_mydevice_info);
                vh.tvDeviceAlreadyUpdate = (TextView) convertView.findViewById(R.id.tv_mydevice_update_status);
                vh.tvDeviceUpdate = (TextView) convertView.findViewById(R.id.tv_mydevice_update);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            DeviceUpdateInfo info = (DeviceUpdateInfo) getItem(position);
            // Both branches set both labels' visibility, so a recycled row never keeps the
            // previous item's state. INVISIBLE keeps the hidden label's space, so the row layout
            // does not shift.
            if(info.getDeviceUpdateStatus()){
                vh.tvDeviceAlreadyUpdate.setVisibility(View.VISIBLE);
                vh.tvDeviceUpdate.setVisibility(View.INVISIBLE);

            }else{
                vh.tvDeviceAlreadyUpdate.setVisibility(View.INVISIBLE);
                vh.tvDeviceUpdate.setVisibility(View.VISIBLE);
                // The update button's handler only logs. A new listener is attached each time a
                // not-updated row is bound.
                vh.tvDeviceUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtils.e(TAG, "要升级设备啦");
                    }
                });
            }

            vh.tvDeviceName.setText(info.getDeviceName());
            return convertView;
        }

        class ViewHolder {
            private TextView tvDeviceName;
            private TextView tvDeviceAlreadyUpdate;
            private TextView tvDeviceUpdate;
        }

    }
}
