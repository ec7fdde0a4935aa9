/*
 * Shows a pull-to-refresh list of nearby people, built from fixed sample entries, whose rows can
 * slide open. onCreate first builds the header and the list, then wires the back button and the
 * adapter's row callbacks, and last fills npList. Refresh and load-more each wait two seconds on
 * the main-thread Handler. Refresh then rebuilds npList and load-more extends it; both hand the
 * list to the adapter and then call onLoad to reset the list's header and footer. onSlide keeps a
 * reference to the last opened row, so only one row stays open at a time.
 */
package com.ixmelia.doting.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.adapter.NearByPeopleAdapter;
import com.ixmelia.doting.bean.NearByPeople;
import com.ixmelia.doting.swipedelete.SlideView;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.view.xlistview.XListViewWithswipe;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近的人
 */

public class NearByActivity extends BaseActivity implements View.OnClickListener,
        XListViewWithswipe.IXListViewListener, SlideView.OnSlideListener,
        NearByPeopleAdapter.SliderItemClick {
    /**
     * Used only by the log call in onDelete.
     */
    private static final String TAG = "NearByActivity";

    private ImageView imgBack;

    private XListViewWithswipe xlv;
    private NearByPeopleAdapter<NearByPeople> nearByPeopleAdapter;

    private List<NearByPeople> npList;
    /**
     * Created in onCreate before any refresh can fire. Its delayed runnables run on the main
     * thread, so they can touch npList and the views directly.
     */
    private Handler mHandler;

    /**
     * The row that is open right now; it stays null until some row reports status 2.
     */
    private SlideView mLastSlideViewWithStatusOn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby);

        mHandler = new Handler();

        // Order matters: initViews creates the adapter and imgBack, which initEvents and initData
        // both dereference.
        initViews();
        initEvents();
        initData();
    }

    private void initData() {
        // Every call makes a new list, so the field now points to a list other than the one the
        // adapter was last given.
        npList = new ArrayList<>();

        // There are 15 passes of 4 rows each, giving 60 rows. The 8 even passes use the
        // four-argument constructor and the 7 odd passes use the three-argument one.
        for (int i = 0; i < 15; i++) {
            if (i % 2 == 0) {
                npList.add(new NearByPeople("http://img1.imgtn.bdimg.com/it/u=249772317,2283049006&fm=21&gp=0.jpg", "\u6376\u6376", "100km", "3"));
                npList.add(new NearByPeople("http://pic32.nipic.com/20130813/9422601_092245785000_2.jpg", "\u6376\u6376", "100km", "3"));
                npList.add(new NearByPeople("http://img1.imgtn.bdimg.com/it/u=249772317,2283049006&fm=21&gp=0.jpg", "\u6376\u6376", "100km", "3"));
                npList.add(new NearByPeople("http://img1.imgtn.bdimg.com/it/u=249772317,2283049006&fm=21&gp=0.jpg", "\u6376\u6376", "100km", "3"));
            } else {
                npList.add(new NearByPeople("http://img1.imgtn.bdimg.com/it/u=249772317,2283049006&fm=21&gp=0.jpg", "习大大", "100km"));
                npList.add(new NearByPeople("http://img1.imgtn.bdimg.com/it/u=249772317,2283049006&fm=21&gp=0.jpg", "习大大", "70km"));
                npList.add(new NearByPeople("http://img1.imgtn.bdimg.com/it/u=249772317,2283049006&fm=21&gp=0.jpg", "习大大", "1km"));
                npList.add(new NearByPeople("http://img1.imgtn.bdimg.com/it/u=249772317,2283049006&fm=21&gp=0.jpg", "习大大", "2km"));
            }
        }

        nearByPeopleAdapter.setmList(npList);

    }

    @Override
    protected void initViews() {
        getHeadView(R.id.head_nearby);
        imgBack = showBackImg();
        showTitle("附近的人");
        xlv = (XListViewWithswipe) findViewById(R.id.listview_nearby);

        // The adapter is created here so that initEvents and initData find it non-null.
        nearByPeopleAdapter = new NearByPeopleAdapter<>(this, this);
        xlv.setAdapter(nearByPeopleAdapter);
        // Enables the footer, so onLoadMore can fire. This activity listens for both refresh and
        // load-more.
        xlv.setPullLoadEnable(true);
        xlv.setXListViewListener(this);
    }

    @Override
    protected void initEvents() {
        imgBack.setOnClickListener(this);
        nearByPeopleAdapter.setItemClick(this);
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
    public void onRefresh() {
        // The 2000 ms delay stands in for a fetch, and the work then runs on the main thread.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After the clear, initData builds a fresh 60-row list. So a refresh always
                // returns to 60 rows, however many load-more rounds came before.
                npList.clear();
                initData();
                nearByPeopleAdapter.setmList(npList);
                // One helper serves both callbacks, so it ends the refresh state and the load-more
                // state together.
                onLoad();
            }
        }, 2000);

    }

    /**
     * 停止刷新，重置
     */
    private void onLoad() {
        xlv.stopRefresh();
        xlv.stopLoadMore();
        xlv.setRefreshTime("刚刚");
    }


    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LoadMoreItems();
                nearByPeopleAdapter.setmList(npList);
                onLoad();
            }
        }, 2000);

    }

    /**
     * There are 10 passes of 4 rows each, so each load-more adds 40 rows: 60, then 100, then 140.
     * Nothing turns off pull-load, so loading never stops.
     */
    private void LoadMoreItems() {
        for (int i = 0; i < 10; i++) {
            if (i % 2 == 0) {
                npList.add(new NearByPeople("http://img1.imgtn.bdimg.com/it/u=249772317,2283049006&fm=21&gp=0.jpg", "\u6376\u6376", "100km", "3"));
                npList.add(new NearByPeople("http://pic32.nipic.com/20130813/9422601_092245785000_2.jpg", "\u6376\u6376", "100km", "3"));
                npList.add(new NearByPeople("http://img1.imgtn.bdimg.com/it/u=249772317,2283049006&fm=21&gp=0.jpg", "\u6376\u6376", "100km", "3"));
                npList.add(new NearByPeople("http://img1.imgtn.bdimg.com/it/u=249772317,2283049006&fm=21&gp=0.jpg", "\u6376\u6376", "100km", "3"));
            } else {
                npList.add(new NearByPeople("http://img1.imgtn.bdimg.com/it/u=249772317,2283049006&fm=21&gp=0.jpg", "习大大", "100km"));
                npList.add(new NearByPeople("http://img1.imgtn.bdimg.com/it/u=249772317,2283049006&fm=21&gp=0.jpg", "习大大", "70km"));
                npList.add(new NearByPeople("http://img1.imgtn.bdimg.com/it/u=249772317,2283049006&fm=21&gp=0.jpg", "习大大", "1km"));
                npList.add(new NearByPeople("http://img1.imgtn.bdimg.com/it/u=249772317,2283049006&fm=21&gp=0.jpg", "习大大", "2km"));
            }
        }
        nearByPeopleAdapter.setmList(npList);
    }



    // SlideView.OnSlideListener 只保留一个展开的条目
    @Override
    public void onSlide(View view, int status) {

        // Closes the previously opened row as soon as a different row reports any slide, whatever
        // the new status.
        if (mLastSlideViewWithStatusOn != null
                && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }

        // 2: 已展开
        if (status == 2) {
            // Other statuses leave the reference unchanged, so a row that closes by itself stays
            // recorded until another row slides.
            mLastSlideViewWithStatusOn = (SlideView) view;
        }

    }

    @Override
    public void onDelete() {
        // Only writes a log line; npList and the adapter are left unchanged.
        LogUtils.e(TAG, "Slider删除条目");

    }
}
