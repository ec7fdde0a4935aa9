/*
 * Shows one feedback entry. It reads the "fbId" extra, posts to the feedback-detail endpoint with
 * that id appended to the path, and fills a header view with the title, the content and a grid of
 * images. Image paths from the response go into the shared list. GridAdapter renders that list,
 * and onItemClick turns it into full URLs for ImagePagerActivity. Both build each URL the same
 * way, turning backslash separators into slashes under the download base URL. The ListView carries
 * no rows of its own; it only hosts the header.
 */
package com.ixmelia.doting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.utils.CommonMsg;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.utils.OkHttpUtils;
import com.ixmelia.doting.view.svfade.SVProgressHUD;
import com.zhy.http.okhttp.callback.ResultCallback;

import java.util.ArrayList;

public class FeedbackDetailsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private String TAG = "FeedbackDetailsActivity";
	private View listviewHead;
	private TextView tvSuggestTitle;
	private TextView tvSuggestContent;
	private GridView gridView;
	private ListView listview;
	private GridAdapter gridViewAdapter;
	private int idFeedBack;
	private ImageView left;
	private ImageView right;
	/**
	 * Image paths in response order (imgUrl1 to imgUrl6, nulls skipped). The grid adapter holds
	 * this same list object, so grid positions match indices here.
	 */
	private ArrayList<String> list=new ArrayList<String>();
	private String imgUrl1;
	private String imgUrl2;
	private String imgUrl3;
	private String imgUrl4;
	private String imgUrl5;
	private String imgUrl6;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedbackdetails);
		initViews();
		initEvents();
		
		//获取传递过来的id值
		idFeedBack=getIntent().getIntExtra("fbId", -1);
		// A missing extra gives -1, which still goes into the path, for example .../-1. The
		// request body is an empty JSON object, so the id travels only in the URL.
		new OkHttpUtils(this).Post(CommonURL.GET_FEEDBACK_DETAIL+"/"+idFeedBack, new JSONObject(),
				new ResultCallback<String>() {
					@Override
					public void onError(Request arg0, Exception arg1) {
						showMsg(getString(R.string.load_data_error));
					}

					@Override
					public void onResponse(String str) {
						JSONObject json = JSON.parseObject(str);
						int status=json.getIntValue("status");
						// Status 0 means success. Any other value is mapped to a message by
						// CommonMsg and shown as a HUD, and the header stays empty.
						if (status==0) {
							// The data field is read as text and then parsed again into its own
							// object.
							JSONObject data = JSON.parseObject(json.getString("data"));
							tvSuggestTitle.setText(data.getString("suggestTitle"));
							tvSuggestContent.setText(data.getString("suggestContent"));
							// Each non-null image field is appended in turn. With only imgUrl1 and
							// imgUrl3 present, the list becomes [imgUrl1, imgUrl3], and grid
							// position 1 shows imgUrl3.
							if (data.getString("imgUrl1")!=null) {
								imgUrl1=data.getString("imgUrl1");
								list.add(imgUrl1);
							}
							if (data.getString("imgUrl2")!=null) {
								imgUrl2=data.getString("imgUrl2");
								list.add(imgUrl2);
							}
							if (data.getString("imgUrl3")!=null) {
								imgUrl3=data.getString("imgUrl3");
								list.add(imgUrl3);
							}
							if (data.getString("imgUrl4")!=null) {
								imgUrl4=data.getString("imgUrl4");
								list.add(imgUrl4);
							}
							if (data.getString("imgUrl5")!=null) {
								imgUrl5=data.getString("imgUrl5");
								list.add(imgUrl5);
							}
							if (data.getString("imgUrl6")!=null) {
								imgUrl6=data.getString("imgUrl6");
								list.add(imgUrl6);
							}
							LogUtils.e(TAG, "解析得到的图片的长度"+list.size());
							// Passes the list by reference and triggers a redraw, so the adapter
							// and onItemClick read the same entries.
							gridViewAdapter.setList(list);
						}else {
							SVProgressHUD.showInfoWithStatus(FeedbackDetailsActivity.this, CommonMsg.getMessageToast(status),
									SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
						}
					}
				});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the list object that the grid adapter also references.
		list.clear();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void initViews() {
		listview=(ListView) findViewById(R.id.listview_feedbackdetails);
		getHeadView(R.id.head_main_feedbackdetails);
		left=showBackImg();
		right=showRightIcon();
		right.setBackgroundResource(R.drawable.icon_delete);
		// The right-hand delete icon is set up but hidden, so only the back button is visible in
		// the header.
		right.setVisibility(View.GONE);
		showTitle("反馈详情");
		listviewHead=LayoutInflater.from(this).inflate(R.layout.item_listview_feedbackdetails_head, null);
		tvSuggestTitle=(TextView) listviewHead.findViewById(R.id.tv_feedbackdetails_title);
		tvSuggestContent=(TextView) listviewHead.findViewById(R.id.tv_feedbackdetails_content);
		gridView=(GridView) listviewHead.findViewById(R.id.gridview_feedback);
		// The header is attached before setAdapter, because older ListView versions reject
		// addHeaderView once an adapter is set.
		listview.addHeaderView(listviewHead);
		gridViewAdapter=new GridAdapter();
		gridView.setAdapter(gridViewAdapter);
		
		// A cursor adapter with a null cursor reports zero rows, so the list shows only the header
		// with the title, the content and the image grid.
		SimpleCursorAdapter souceAdapter = new SimpleCursorAdapter(FeedbackDetailsActivity.this, android.R.layout.simple_expandable_list_item_1, null, 
                new String[] { "xx" }, new int[] { android.R.id.text1 });
		listview.setAdapter(souceAdapter);
	}

	@Override
	protected void initEvents() {
		left.setOnClickListener(this);
		right.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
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
	public void onItemClick(AdapterView<?> arg0, View arg1, int postion, long arg3) {
		LogUtils.e(TAG, "当前的list 的长度"+list.size());
		// Builds a URL for every stored path, not just the tapped one, so the pager can swipe
		// through all images starting at postion.
		String[] urls=new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			// Each backslash-separated piece gets a leading slash: img\fb\a.jpg becomes
			// /img/fb/a.jpg after DOWNLOAD_BASE_URL. A path with no backslash stays one piece and
			// gains a single leading slash.
			String[] str = list.get(i).split("\\\\");
			if (str.length>0) {
				StringBuffer sb=new StringBuffer();
				for (int j = 0; j < str.length; j++) {
					sb.append("/"+str[j]);
				}
				urls[i]= CommonURL.DOWNLOAD_BASE_URL+sb.toString();
			}else {
				urls[i]= CommonURL.DOWNLOAD_BASE_URL+list.get(postion);
			}
		}
		
		for (int i = 0; i < urls.length; i++) {
			LogUtils.e(TAG, "urls[i]"+i+"   "+urls[i]);
		}
		toWatchImage(postion,urls);
	}
	/**
	 * 传递给看图界面对应的url
	 */
	private void toWatchImage(int postion,String[] urls) {
		// ImagePagerActivity receives the full URL array plus the index to open first. The index
		// is the grid position, which matches the array order.
		Intent intent=new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index",postion );
		startActivity(intent);
	}
	/**
	 * 自定义GridView的适配器
	 */
	public class GridAdapter extends BaseAdapter{
		private ArrayList<String> mItems;
		/**
		 * Keeps the caller's list by reference rather than copying it, then refreshes the grid.
		 */
		public void setList(ArrayList<String> mItems){
			this.mItems=mItems;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			LogUtils.e(TAG, "list的长度："+list.size());
			// Reports zero until setList has run, so the grid stays empty while the request is
			// pending.
			return mItems==null?0:mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Each cell view is inflated once and then recycled. The ViewHolder tag saves repeated
			// findViewById calls.
			if (convertView==null) {
				convertView=LayoutInflater.from(FeedbackDetailsActivity.this).inflate(R.layout.item_gridview_feedback, null);
				holder=new ViewHolder();
				holder.iv=(ImageView) convertView.findViewById(R.id.iv_fengback);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder) convertView.getTag();
			}
			// Uses the same backslash-to-slash conversion as onItemClick, so the thumbnail and the
			// pager load the same URL.
			String[] str = mItems.get(position).split("\\\\");
			String imageUrl=null;
			if (str.length>0) {
				StringBuffer sb=new StringBuffer();
				for (int i = 0; i < str.length; i++) {
					sb.append("/"+str[i]);
				}
				imageUrl=CommonURL.DOWNLOAD_BASE_URL+sb.toString();
			}else {
				imageUrl= CommonURL.DOWNLOAD_BASE_URL+mItems.get(position);
			}
			LogUtils.e(TAG, " Image  "+imageUrl);
			// ImageLoader fills the recycled ImageView asynchronously.
			ImageLoader.getInstance().displayImage(imageUrl, holder.iv);
			return convertView;
		}
		class ViewHolder{
			ImageView iv;
		}
	}
	
}
