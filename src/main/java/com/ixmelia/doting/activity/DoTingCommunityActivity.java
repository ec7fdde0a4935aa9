/*
 * Shows the community feed in a pull-to-refresh list, pages it from the server and caches each
 * received post in the local LitePal database for offline viewing. onCreate registers a
 * connectivity receiver, builds the views, and then either requests the first page or, with no
 * network, fills the adapter with up to 15 cached posts. Paging is keyed by the field id: each
 * successful non-empty response stores the id of its last item, and the next request sends that
 * id. Refresh and a successful publish reset it to 0. abList is the list that pages are appended
 * to, and it is handed to the adapter after each change.
 */
package com.ixmelia.doting.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Request;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.adapter.AlbumAdapter;
import com.ixmelia.doting.bean.db.CommunityDB;
import com.ixmelia.doting.bean.json.Community;
import com.ixmelia.doting.bean.json.DataList;
import com.ixmelia.doting.bean.json.MyJsonMessage;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.utils.NetWorkUtils;
import com.ixmelia.doting.utils.OkHttpUtils;
import com.ixmelia.doting.utils.SharePreferenceUtils;
import com.ixmelia.doting.view.svfade.SVProgressHUD;
import com.ixmelia.doting.view.xlistview.XListView;
import com.zhy.http.okhttp.callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 豆丁社区
 */
public class DoTingCommunityActivity extends BaseActivity implements
        View.OnClickListener, XListView.IXListViewListener {
    private String TAG = "DoTingCommunityActivity";
    private ImageView imgBack, imgRight, img_talk;
    private LinearLayout listViewHeader;
    private TextView tvEmpty, tvLoading;
    private XListView mListView;
    /**
     * Accumulated posts across pages; initData clears it before requesting, and LoadMoreItems
     * appends to it.
     */
    private List<Community> abList;
    private static int refreshCnt = 0;
    private AlbumAdapter<Community> adapter;
    private Handler mHandler;
    private ConnectivityManager mConnectivityManager;
    private NetworkInfo netInfo;
    /**
     * Set true when the receiver sees a connected Wi-Fi, Ethernet or mobile network, and false
     * when there is no connected network.
     */
    private boolean isNetWork = false;

    // 0为第一次，以后为上次滑动到最后一次开始的id。
    private int id = 0;
    /**
     * Read from shared preferences in initViews and sent with every list request.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 为获取网络状态配置
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with unregisterReceiver in onDestroy; the receiver writes only fields, not views.
        registerReceiver(myNetReceiver, mFilter);

        setContentView(R.layout.activity_dotingcommunity);
        initViews();
        initEvents();
        if (NetWorkUtils.isNetworkAvailable(this)) {
            LogUtils.e(TAG, "获取数据");
            initData();
        } else {
            // Offline path: the loading view is hidden and cached posts are shown. id stays 0, so
            // a later refresh or load-more asks for the first page.
            tvLoading.setVisibility(View.GONE);
            adapter.setmList(loadDBGetList());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myNetReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void initViews() {
        getHeadView(R.id.head_dotingcommunity);
        imgBack = showBackImg();
        showTitle("豆社区");
        imgRight = showRightIconWithRes(R.drawable.community_write);
        mListView = (XListView) findViewById(R.id.listview_dotingcommunity);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        tvLoading = (TextView) findViewById(R.id.tv_load);
        abList = new ArrayList<Community>();
        adapter = new AlbumAdapter<Community>(this);
        adapter.setOnItemListViewClick(listViewListener);
        mHandler = new Handler();
        mListView.setAdapter(adapter);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        // tvLoading is the empty view until a successful response carries no data object, at which
        // point initData swaps in tvEmpty.
        mListView.setEmptyView(tvLoading);
        userId = SharePreferenceUtils.getInstance(this).readString("userId");
    }

    @Override
    protected void initEvents() {
        imgBack.setOnClickListener(this);
        imgRight.setOnClickListener(this);

    }

    public void initData() {
        // Clears the accumulated posts before requesting the page after id, so the response
        // replaces the list rather than extending it.
        abList.clear();
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("userId", userId);
        OkHttpUtils okhttp = new OkHttpUtils(this);
        okhttp.Post(CommonURL.COMMUNITY_LIST, json, new ResultCallback<MyJsonMessage<DataList<Community>>>() {

            @Override
            public void onError(Request request, Exception e) {
                SVProgressHUD.showErrorWithStatus(DoTingCommunityActivity.this,
                        "加载超时..", SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
                tvLoading.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(MyJsonMessage<DataList<Community>> response) {
                // Status 0 is the success case; any other status is ignored and leaves the loading
                // view as it was.
                if (response.getStatus() == 0) {
                    DataList<Community> l = response.getData();
                    if (l == null) {
                        tvLoading.setVisibility(View.GONE);
                        // A null data object means there is nothing to show, so the empty-text
                        // view replaces the loading view.
                        mListView.setEmptyView(tvEmpty);
                    } else {
                        ArrayList<Community> list = (ArrayList<Community>) response.getData().getList();
                        // An empty or null list inside the data object changes nothing: neither
                        // the cursor nor the adapter moves.
                        if (list != null && !list.isEmpty()) {
                            LogUtils.e(TAG, "设置适配器...." + list.get(0).getCreateDate());
                            // The last item's id becomes the cursor for the next page; for
                            // example, a page ending with id 120 makes the next request send id
                            // 120.
                            id = list.get(list.size() - 1).getId();
                            abList.addAll(list);
                            adapter.setmList(abList);
                            saveCommunityInDB(list);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.img_back:
            finish();
            break;
        case R.id.img_right:
            Intent intent = new Intent(DoTingCommunityActivity.this,
                    PublicDynamicsActivity.class);
            // The publish screen's result comes back in onActivityResult under REQUEST_ADD.
            startActivityForResult(intent, PublicDynamicsActivity.REQUEST_ADD);
            break;

        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PublicDynamicsActivity.REQUEST_ADD
                && resultCode == RESULT_OK) {
            // Resetting the cursor to 0 reloads the first page so the new post can appear, and the
            // list scrolls back to the top.
            id = 0;
            initData();
            mListView.setSelection(0);
        }
    }

    /**
     * 广播接收来检测网络
     * */
    private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the connectivity action is handled, matching the filter registered in onCreate.
            if (intent.getAction().equals(
                    ConnectivityManager.CONNECTIVITY_ACTION)) {
                mConnectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                netInfo = mConnectivityManager.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isAvailable()
                        && netInfo.isConnected()) {
                    netInfo.getTypeName();

                    // A connected network of any other type leaves isNetWork at its previous
                    // value.
                    if (netInfo.getType() == ConnectivityManager.TYPE_WIFI
                            || netInfo.getType() == ConnectivityManager.TYPE_ETHERNET
                            || netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        isNetWork = true;
                        LogUtils.e(TAG, "居然有网络");
                    }

                } else {
                    isNetWork = false;
                    LogUtils.e(TAG, "网络断开" + isNetWork);
                }
            }

        }
    };

    /* ---- 刷新操作 ---- */
    private void onLoad() {
        // Runs right after the request is issued, in the same Runnable, not from the response
        // callbacks.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // The 2000 ms delay runs on the handler created in initViews on the main thread.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                abList.clear();
                // id reset to 0 makes initData fetch the first page again.
                id = 0;
                initData();
                onLoad();
            }
        }, 2000);
    }

    // 列表项点击回调，只记录日志
    private AlbumAdapter.onItemListViewClick listViewListener = new AlbumAdapter.onItemListViewClick() {
        @Override
        public void onItemListViewClickListener(int position) {
            LogUtils.e(TAG, "listViewListener   listview 回调" + position);
        }
    };

    @Override
    public void onLoadMore() {

        // Uses the same 2000 ms delay as onRefresh before asking for the page after the current
        // cursor.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LoadMoreItems();
                onLoad();
            }
        }, 2000);
    }

    // 下一页的动作
    private void LoadMoreItems() {
        // Unlike initData, this keeps abList and appends the new page to it.
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("userId", userId);
        OkHttpUtils okhttp = new OkHttpUtils(this);
        okhttp.Post(CommonURL.COMMUNITY_LIST, json, new ResultCallback<MyJsonMessage<DataList<Community>>>() {

            @Override
            public void onError(Request request, Exception e) {
                SVProgressHUD.showErrorWithStatus(DoTingCommunityActivity.this,
                        "加载超时..", SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
            }

            @Override
            public void onResponse(MyJsonMessage<DataList<Community>> response) {
                if (response.getStatus() == 0) {
                    DataList<Community> l = response.getData();
                    if (l == null) {
                        // A null data object is treated as the end of the feed. The cursor is left
                        // unchanged, so a later load-more asks for the same page again.
                        Toast.makeText(getApplicationContext(), "加载到底了...", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        ArrayList<Community> list = (ArrayList<Community>) response.getData().getList();
                        if (list != null && !list.isEmpty()) {
                            LogUtils.e(TAG, "设置适配器...." + list.get(0).getCreateDate());
                            id = list.get(list.size() - 1).getId();
                            // current is the index of the last item before appending; for example,
                            // with 15 posts shown it is 14, so the list scrolls to the old last
                            // row and the new rows follow below it.
                            int current = abList.size() - 1;
                            for (int i = 0; i < list.size(); i++) {
                                abList.add(list.get(i));
                            }
                            adapter.setmList(abList);
                            mListView.setSelection(current);

                            // Only the newly received page is cached, not the whole list.
                            saveCommunityInDB(list);
                        }
                    }
                }
            }
        });
    }

    /**
     * 从网络上获取完数据之后保存到数据库
     * 
     * @param list
     */
    private void saveCommunityInDB(ArrayList<Community> list) {
        // For each post, the database is queried by communityId and a row is inserted only when
        // none exists. Refetching a page therefore adds no duplicate rows, and existing rows are
        // never updated.
        if (list != null && list.size() != 0) {
            int len = list.size();
            for (int i = 0; i < len; i++) {
                Community c = list.get(i);
                int comId = c.getId();
                // The id is turned into a string because LitePal's where takes string arguments.
                ArrayList<CommunityDB> listDB = (ArrayList<CommunityDB>) DataSupport
                        .where("communityId = ?", comId + "").find(
                                CommunityDB.class);
                if (listDB == null || listDB.size() == 0) {
                    CommunityDB comDB = new CommunityDB();
                    comDB.setCommunityId(c.getId());
                    comDB.setCreateDate(c.getCreateDate());
                    comDB.setImgUrl1(c.getImgUrl1());
                    comDB.setImgUrl2(c.getImgUrl2());
                    comDB.setImgUrl3(c.getImgUrl3());
                    comDB.setImgUrl4(c.getImgUrl4());
                    comDB.setImgUrl5(c.getImgUrl5());
                    comDB.setImgUrl6(c.getImgUrl6());
                    comDB.setImgUrl7(c.getImgUrl7());
                    comDB.setImgUrl8(c.getImgUrl8());
                    comDB.setImgUrl9(c.getImgUrl9());
                    comDB.setShareContent(c.getShareContent());
                    comDB.setUserId(c.getUserId());
                    comDB.save();
                }
            }
        }
    }

    /**
     * 从数据库中读取 并显示出来
     */
    private ArrayList<Community> loadDBGetList() {
        ArrayList<Community> list;
        // Reads at most 15 rows ordered by communityid descending, which is the order the offline
        // feed is shown in.
        ArrayList<CommunityDB> listDB = (ArrayList<CommunityDB>) DataSupport
                .order("communityid desc").limit(15).find(CommunityDB.class);
        // A null result still returns an empty list, so this method never gives the adapter null.
        if (listDB != null) {
            list = new ArrayList<Community>();
            int len = listDB.size();
            for (int i = 0; i < len; i++) {
                CommunityDB comDB = listDB.get(i);
                Community c = new Community();
                // Copies back the same fields saveCommunityInDB stored; any other Community fields
                // keep their defaults.
                c.setId(comDB.getCommunityId());
                c.setCreateDate(comDB.getCreateDate());
                c.setImgUrl1(comDB.getImgUrl1());
                c.setImgUrl2(comDB.getImgUrl2());
                c.setImgUrl3(comDB.getImgUrl3());
                c.setImgUrl4(comDB.getImgUrl4());
                c.setImgUrl5(comDB.getImgUrl5());
                c.setImgUrl6(comDB.getImgUrl6());
                c.setImgUrl7(comDB.getImgUrl7());
                c.setImgUrl8(comDB.getImgUrl8());
                c.setImgUrl9(comDB.getImgUrl9());
                c.setShareContent(comDB.getShareContent());
                c.setUserId(comDB.getUserId());
                list.add(c);
            }
        } else {
            list = new ArrayList<Community>();
        }
        return list;
    }
}
