/*
 * Lists the current user's feedback entries and opens their details. Every onResume posts the
 * stored userId with id 0 to the feedback-list endpoint. Pull-to-refresh calls loadMoreList, which
 * sends the same request behind a progress HUD. The network callbacks don't touch views directly;
 * they post messages to mHandler, which swaps fbList into the adapter and, on the load-more path,
 * stops the XListView indicators through onLoad. Tapping a row sends that entry's id to
 * FeedbackDetailsActivity, and the right header icon opens FeedbackActivity.
 */
package com.ixmelia.doting.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Request;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.adapter.FeedBackListAdapter;
import com.ixmelia.doting.bean.FeekBackListBean;
import com.ixmelia.doting.bean.json.MyJsonMessage;
import com.ixmelia.doting.bean.json.list;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.CommonUtil;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.utils.NetWorkUtils;
import com.ixmelia.doting.utils.OkHttpUtils;
import com.ixmelia.doting.utils.SharePreferenceUtils;
import com.ixmelia.doting.view.svfade.SVProgressHUD;
import com.ixmelia.doting.view.xlistview.XListView;
import com.zhy.http.okhttp.callback.ResultCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class FeedbackListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, XListView.IXListViewListener{
	private XListView listview;
	private FeedBackListAdapter adapter;
	private ImageView left;
	private ImageView right;
	/**
	 * Request code passed when starting FeedbackActivity.
	 */
	private static final int REQUEST_FEEDBACK = 0x42;
	private static final int MSG_FEEKBACK_SUCCESS=0x759;
	private static final int MSG_FEEKBACK_FAIL=0x259;
	private static final int MSG_FEEKBACK_LOADMORE_SUCCESS=0x719;
	private static final int MSG_FEEKBACK_LOADMORE_FAIL=0x250;
	private String TAG="FeedbackListActivity";
	private SharePreferenceUtils sp;
	/**
	 * Backs both the adapter and row clicks. onItemClick indexes into it, so it must stay in step
	 * with what the adapter shows.
	 */
	ArrayList<FeekBackListBean> fbList=new ArrayList<FeekBackListBean>();
	@SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FEEKBACK_SUCCESS:
				MyJsonMessage<list<FeekBackListBean>> feekBackMsg = (MyJsonMessage<list<FeekBackListBean>>) msg.obj;
				if (feekBackMsg.getData()!=null) {
						// Replaces the list reference with the response's own list instead of
						// copying its items.
						fbList=(ArrayList<FeekBackListBean>) feekBackMsg.getData().getList();
					adapter.setmList(fbList);
				}else {
					showMsg(getResources().getString(R.string.load_data_none));
				}
				break;
			case MSG_FEEKBACK_FAIL:
				showMsg(getResources().getString(R.string.load_data_error));
				break;
			case MSG_FEEKBACK_LOADMORE_SUCCESS:
				MyJsonMessage<list<FeekBackListBean>> feekBackMsgMore = (MyJsonMessage<list<FeekBackListBean>>) msg.obj;
				if (feekBackMsgMore.getData()!=null) {
					ArrayList<FeekBackListBean> fbListMore = (ArrayList<FeekBackListBean>) feekBackMsgMore.getData().getList();
					// Clears and refills the existing list object in place, so results replace
					// rather than append. Since every call sends id 0, both paths fetch the same
					// data.
					fbList.clear();
					for (int i = 0; i < fbListMore.size(); i++) {
						fbList.add(fbListMore.get(i));
					}
					adapter.setmList(fbList);
				}else {
					showMsg(getResources().getString(R.string.load_data_none));
				}
				// Stops the refresh indicators after a load-more response, whether or not data
				// came back.
				onLoad();
				break;
			case MSG_FEEKBACK_LOADMORE_FAIL:
				onLoad();
				showMsg(getResources().getString(R.string.load_data_error));
				break;
			default:
				break;
			}
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedbacklist);
		sp=SharePreferenceUtils.getInstance(this);
		initViews();
		initEvents();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads each time the screen returns to the foreground, for example after adding
		// feedback or coming back from a detail page.
		getFeekBackList(0);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void initViews() {
		listview=(XListView) findViewById(R.id.listview_feedback);
		getHeadView(R.id.head_main_feedbacklist);
		left=showBackImg();
		right=showRightIcon();
		
		right.setBackgroundResource(R.drawable.main_add);
		showTitle("用户反馈");
		adapter=new FeedBackListAdapter(this);
		listview.setAdapter(adapter);
	}

	@Override
	protected void initEvents() {
		listview.setOnItemClickListener(this);
		left.setOnClickListener(this);
		right.setOnClickListener(this);
		// Only pull-to-refresh is enabled; pull-up loading is switched off even though onLoadMore
		// is implemented.
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);
		
		listview.setOnItemClickListener(this);
	}
	//获取反馈列表
	public void getFeekBackList(int feedbackId){
		// Without a connection, no request is sent and only a toast is shown.
		if (NetWorkUtils.getInstance(this).getConnectState()!=NetWorkUtils.NetWorkState.NONE) {
			String url=CommonURL.GET_FEEDBACK_LIST;
			String userId=sp.readString("userId");
			JSONObject jo=new JSONObject();
			jo.put("userId", userId);
			jo.put("id", feedbackId);
			new OkHttpUtils(this).Post(url, jo, new ResultCallback<MyJsonMessage<list<FeekBackListBean>>>() {

				@Override
				public void onError(Request arg0, Exception arg1) {
					SVProgressHUD.dismiss(FeedbackListActivity.this);
					mHandler.obtainMessage(MSG_FEEKBACK_FAIL, arg1).sendToTarget();
				}

				@Override
				public void onResponse(MyJsonMessage<list<FeekBackListBean>> arg0) {
					LogUtils.e(TAG, "加载成功，隐藏对话框");
					// Status 0 goes to the handler as MSG_FEEKBACK_SUCCESS. Any other status only
					// shows an error toast and leaves the list unchanged.
					if (arg0.getStatus()==0) {
						mHandler.obtainMessage(MSG_FEEKBACK_SUCCESS, arg0).sendToTarget();
					}else {
						showMsg(getResources().getString(R.string.load_data_error));
					}
				}
			});
		}else {
			CommonUtil.showMsg(this, getResources().getString(R.string.network_not_available));
		}
	}
	//获取反馈列表更多数据
		public void loadMoreList(int feedbackId){
			// The HUD appears before the connectivity check, so each branch below must dismiss it.
			SVProgressHUD.showWithStatus(FeedbackListActivity.this,getResources().getString(R.string.xlistview_header_hint_loading),SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
			if (NetWorkUtils.getInstance(this).getConnectState()!=NetWorkUtils.NetWorkState.NONE) {
				String url=CommonURL.GET_FEEDBACK_LIST;
				String userId=sp.readString("userId");
				JSONObject jo=new JSONObject();
				jo.put("userId", userId);
				jo.put("id", feedbackId);
				new OkHttpUtils(this).Post(url, jo, new ResultCallback<MyJsonMessage<list<FeekBackListBean>>>() {

					@Override
					public void onError(Request arg0, Exception arg1) {
						SVProgressHUD.dismiss(FeedbackListActivity.this);
						mHandler.obtainMessage(MSG_FEEKBACK_LOADMORE_FAIL, arg1).sendToTarget();
					}

					@Override
					public void onResponse(MyJsonMessage<list<FeekBackListBean>> arg0) {
						SVProgressHUD.dismiss(FeedbackListActivity.this);
						if (arg0.getStatus()==0) {
							mHandler.obtainMessage(MSG_FEEKBACK_LOADMORE_SUCCESS, arg0).sendToTarget();
						}else {
							showMsg(getResources().getString(R.string.load_data_error));
							// A non-zero status bypasses the handler, so the indicators are
							// stopped here instead.
							onLoad();
						}
					}
				});
			}else {
				// Offline: closes the HUD and stops the XListView indicators immediately.
				SVProgressHUD.dismiss(FeedbackListActivity.this);
				onLoad();
				CommonUtil.showMsg(this, getResources().getString(R.string.network_not_available));
			}
		}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position-1 assumes one row sits ahead of the data rows, so position 1 maps to fbList[0].
		Intent intent=new Intent(this, FeedbackDetailsActivity.class);
		//根据条目传递feedBackId到详情页面
		intent.putExtra("fbId", fbList.get(position-1).getId());
		LogUtils.e(TAG, "传递到详情界面的id:"+fbList.get(position-1).getId());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.img_right:
			// Opens the new-feedback form; onResume reloads the list when the user comes back.
			Intent intent=new Intent(this, FeedbackActivity.class);
			startActivityForResult(intent, REQUEST_FEEDBACK);
			break;
		default:
			break;
		}
	}
	/**
	 * Holds the refresh time saved before the current one, as set in onLoad.
	 */
	private String lastLoad="";
	
	@SuppressLint("SimpleDateFormat") 
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		Calendar calendar=Calendar.getInstance();
		Date Now=calendar.getTime();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd(E) HH:mm:ss");
		String NowString = simpleDateFormat.format(Now);
		// The time of this load is shown and saved as "lastload"; lastLoad keeps the one before.
		if (!(sp.readString("lastload").equals(""))) {
			lastLoad=sp.readString("lastload");
		} else {
			lastLoad=NowString;
		}
		
		sp.saveString("lastload", NowString);
		listview.setRefreshTime(NowString);
	}
	@Override
	public void onRefresh() {
		// Pull-to-refresh and load-more both reload from id 0 through the HUD path.
		loadMoreList(0);
	}
	@Override
	public void onLoadMore() {
		loadMoreList(0);
	}
}
