/*
 * Shows an album screen: a ListView with an inflated header row, backed by an AlbumAdapter that
 * receives a list of Album entries built locally in initData. onCreate sets the layout and then
 * calls initViews, initEvents and initData in that order. That order matters because initData
 * hands its list to the adapter that initViews creates, and initEvents attaches a listener to the
 * back image that initViews obtains. onResume and onPause bracket the page with paired
 * MobclickAgent start and end calls under TAG.
 */
package com.ixmelia.doting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.adapter.AlbumAdapter;
import com.ixmelia.doting.bean.Album;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册
 */
public class AlbumActivity extends BaseActivity implements View.OnClickListener {

    //友盟LOG日志
    private String TAG = "AlbumActivity";
    private ListView mlistview;
    private List<Album> abList;
    private AlbumAdapter<Album> adapter;
    private ImageView imgBack;
    private LinearLayout listViewHeader;
    private ImageView img_talk;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_album);
        super.onCreate(savedInstanceState);
        initViews();
        initEvents();
        initData();

    }

    @Override
    protected void initViews() {
        getHeadView(R.id.layout_album_header);
        imgBack = showBackImg();
        showTitle("相册");
        mlistview = (ListView) findViewById(R.id.listview);
        listViewHeader = (LinearLayout) getLayoutInflater().inflate(R.layout.albumitem_listview_header, null);
        // The header is added before setAdapter because on older platform versions a ListView
        // rejects header views added after an adapter is set.
        mlistview.addHeaderView(listViewHeader);//为mListView添加头部
        adapter = new AlbumAdapter<Album>(this);
        mlistview.setAdapter(adapter);
    }

    @Override
    protected void initEvents() {
        imgBack.setOnClickListener(this);
    }

    public void initData() {
        abList = new ArrayList<>();
        String imgs[] = {"http://img4.imgtn.bdimg.com/it/u=1519979105,1747027397&fm=23&gp=0.jpg",
                "http://pic19.nipic.com/20120218/3096297_185129192000_2.jpg",
                "http://www.dabaoku.com/sucai/dongwulei/dongwuhj1/0055.jpg",
                "http://www.dabaoku.com/sucai/dongwulei/dongwuhj1/0092.jpg",
                "http://img1.3lian.com/img2008/02/001/DOG_0180.jpg",
                "http://pic51.nipic.com/file/20141103/18962734_104655435000_2.jpg"};

        // Builds 15 entries with i from 0 to 14, and i is also passed as each entry's first
        // argument. Even i (0, 2, … 14: eight entries) use the constructor that takes the six-URL
        // array. Odd i (seven entries) use the constructor that takes a single image URL.
        for (int i = 0; i < 15; i++) {
            if (i % 2 == 0) {
                abList.add(new Album(i, "xxx", "", imgs, "2015-01-05", "13:15", "56954", "85423", "9632", "天气很好很不错！"));
            } else {
                abList.add(new Album(i, "http://img4.imgtn.bdimg.com/it/u=1519979105,1747027397&fm=23&gp=0.jpg", "2015-01-05", "13:15", "56954", "85423", "9632", "天气很好很不错！"));
            }
        }
        // The list is handed to the adapter only once it is complete, so the adapter never sees a
        // partly filled list from this method.
        adapter.setmList(abList);//将集合放入到adapter中
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the back image is registered with this listener, so its id is the only case.
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart here is paired with onPageEnd in onPause under the same TAG, so each visit
        // to the page is counted as one span.
        MobclickAgent.onPageStart(TAG);          //统计页面
        MobclickAgent.onResume(this);           //统计时长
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
}
