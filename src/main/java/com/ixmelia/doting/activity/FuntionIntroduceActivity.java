/*
 * Shows a list of sample system messages, with a back button and a menu icon that opens a bottom
 * popup. onCreate runs initData before initViews, because initViews hands infoList to the adapter;
 * initEvents then wires the header buttons. The popup is built once and refilled from the
 * menu_info string array each time it is shown. It dims the window while open, and its item
 * callback either clears the list or just closes it.
 */
package com.ixmelia.doting.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.adapter.SystemInfoAdapter;
import com.ixmelia.doting.bean.NormalData;
import com.ixmelia.doting.bean.SystemInfoFunction;
import com.ixmelia.doting.view.CustomPopWindow;

import java.util.ArrayList;
import java.util.List;

/***************** 功能介绍， 已修改为系统消息  **********************/

public class FuntionIntroduceActivity extends BaseActivity implements View.OnClickListener, CustomPopWindow.mOnItemClickListner {
    private final String TAG = "FuntionIntroduceActivity";
    private ListView listView;
    private List<SystemInfoFunction> infoList;
    private SystemInfoAdapter<SystemInfoFunction> infoAdapter;
    private ImageView back;
    private ImageView rightMenu;
    private View content;
    private List<NormalData> menudata;

    CustomPopWindow window;

    {
        menudata = new ArrayList<NormalData>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_info);
        initData();
        initViews();
        initEvents();
    }

    private void initData() {
        infoList = new ArrayList<SystemInfoFunction>();
        // Fills 15 entries: even indices get the image-URL array and odd ones get none, giving 8
        // with images and 7 without.
        for (int i = 0; i < 15; i++) {
            String[] s = {"http://img.lenovomm.com/crawler@cluster-1/ams/fileman/img/snap/2015-02-04040255-_1423036975855_3574.png?isCompress=true&width=320&height=480&quantity=1&rotate=true", "http://img.wdjimg.com/mms/icon/v1/3/84/371be5b124bdf7466767a50f426c7843_256_256.png", "http://zp1.douguo.net/upload/dish/a/d/e/600_ad4e8596eca8dcb380837d201798f1de.jpg"};
            if (i % 2 == 0) {
                infoList.add(new SystemInfoFunction(i, "功能介绍" + i, "2015-01-01", "  " + getString(R.string.test_string), s));
            } else {
                infoList.add(new SystemInfoFunction(i, "功能介绍" + i, "2015-10-01", "  " + getString(R.string.test_string)));
            }
        }
    }

    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.list_system_info);
        infoAdapter = new SystemInfoAdapter<SystemInfoFunction>(this);
        listView.setAdapter(infoAdapter);
        infoAdapter.setmList(infoList);
        getHeadView(R.id.head_system_info);
        back = showBackImg();
        showTitle("功能介绍");
        rightMenu = showRightIconWithRes(R.drawable.right_menu);
        content = findViewById(R.id.system_info);
        // One popup instance is reused, and the activity receives its item clicks through
        // mOnitemClick.
        window = new CustomPopWindow(this);
        window.setItemClickListner(this);
    }

    @Override
    protected void initEvents() {
        back.setOnClickListener(this);
        rightMenu.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_right:
                showCPopuWindow(window);
                break;

            default:
                break;
        }
    }

    /**
     * Each call rebuilds menudata from resources, so entries never duplicate. It then dims the
     * window to 0.6 alpha, matches the popup width to the content view and anchors the popup at
     * the bottom.
     */
    private void showCPopuWindow(CustomPopWindow mPopWindow) {
        //初始化数据.
        String[] names = getResources().getStringArray(R.array.menu_info);
        menudata.clear();
        for (int i = 0; i < names.length; i++) {
            NormalData object = new NormalData(names[i]);
            menudata.add(object);
        }
        mPopWindow.setColor(getResources().getColor(R.color.main_style_color));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);
        mPopWindow.setmData(menudata);
        mPopWindow.setWidth(content.getWidth());
        mPopWindow.showAtLocation(content, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Restores full window alpha before dismissing, undoing the dimming set in showCPopuWindow.
     */
    private void hidePopWindow(CustomPopWindow mPopWindow) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
        mPopWindow.dismiss();
    }

    /**
     * The ids are the popup's item views: the first empties infoList and hands it back to the
     * adapter, and the second only closes the popup.
     */
    @Override
    public void mOnitemClick(int id) {
        switch (id) {
            case R.id.item_popupwindows_first: // 标记全部已读
                infoList.clear();
                infoAdapter.setmList(infoList);
                hidePopWindow(window);
                break;
            case R.id.item_popupwindows_second: // 信息设置
                hidePopWindow(window);
                break;
            default:
                break;
        }
    }

    /**
     * Runs even when the popup is not shown, resetting alpha and calling dismiss before the normal
     * back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        hidePopWindow(window);
        super.onBackPressed();
    }


}
