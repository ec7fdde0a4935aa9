/*
 * Shows a list of track time ranges and returns the tapped one to the activity that started this
 * screen. The entries are handed to HistoryTrailAdapter after the adapter is attached to the list.
 * A tap puts the adapter's item into the result under the key "trail" and closes the screen.
 */
package com.ixmelia.doting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.adapter.HistoryTrailAdapter;
import com.ixmelia.doting.bean.HistoryTrail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 历史轨迹列表
 */
public class HistoryTrailTimeChooseActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView trailListView;
	private List<HistoryTrail> hisTrailList;
	private HistoryTrailAdapter trailAdapter;
	private ImageView ivBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_trail);
		initViews();
		initEvents();
		// The adapter must exist before initDate runs, because initDate passes the list to it.
		trailAdapter = new HistoryTrailAdapter(this);
		trailListView.setAdapter(trailAdapter);
		initDate();
	}

	private void initDate() {
		// Builds six entries that all carry the same time range.
		hisTrailList = new ArrayList<HistoryTrail>();
		hisTrailList.add(new HistoryTrail("14:00--18:00"));
		hisTrailList.add(new HistoryTrail("14:00--18:00"));
		hisTrailList.add(new HistoryTrail("14:00--18:00"));
		hisTrailList.add(new HistoryTrail("14:00--18:00"));
		hisTrailList.add(new HistoryTrail("14:00--18:00"));
		hisTrailList.add(new HistoryTrail("14:00--18:00"));
		
		trailAdapter.setHisTrailList(hisTrailList);
	}

	@Override
	protected void initViews() {
		getHeadView(R.id.head_history_trail);
		showTitle("轨迹列表");
		ivBack = showBackImg();
		trailListView = (ListView) findViewById(R.id.list_his_trail);
	}

	@Override
	protected void initEvents() {
		trailListView.setOnItemClickListener(this);
		ivBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; any other view id does nothing.
		switch(v.getId()){
		case R.id.img_back:
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent mIntent = new Intent(); 
        Bundle b=new Bundle();  
        // The item is cast to Serializable for the Bundle, so the adapter's items must be
        // Serializable or this tap throws ClassCastException; the caller reads it back under
        // "trail".
        b.putSerializable("trail", (Serializable) trailAdapter.getItem(position));  
        mIntent.putExtras(b); 
		// RESULT_OK and the extras reach the caller only if it started this screen for a result.
		setResult(RESULT_OK,mIntent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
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

	/**
	 * Page name reported to MobclickAgent in onResume and onPause.
	 */
	private String TAG = "HistoryTrailActivity";
}
