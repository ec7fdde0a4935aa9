/*
 * Fetches a child's location history for one date and time window, drops points with missing or
 * malformed coordinates, and shows each remaining point both as a map marker and as an info page
 * in a ViewPager. onCreate reads the intent extras and calls getHisPoint, which posts a JSON
 * request; its response is handed to mHandler, which rebuilds pointInfos and, after 500 ms, builds
 * the pages and fits the camera around all points. Swiping a page or tapping a marker calls
 * changeMarkerIcon, which clears the map and redraws every marker with the chosen one highlighted;
 * page swipes also animate the camera. Any point whose shifting value is not 1 goes through
 * CommonUtil.ConverterLatLng before it is placed or compared. The header's right button opens
 * HistoryPointMoveActivity with the list when there are at least two points.
 */
package com.ixmelia.doting.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.bean.json.HistoryPointsInfo;
import com.ixmelia.doting.bean.json.MyJsonMessage;
import com.ixmelia.doting.bean.json.list;
import com.ixmelia.doting.effect.DepthPageTransformer;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.CommonUtil;
import com.ixmelia.doting.utils.LatitudeAndLongitudeTest;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.utils.NetWorkUtils;
import com.ixmelia.doting.utils.OkHttpUtils;
import com.ixmelia.doting.utils.SharePreferenceUtils;
import com.ixmelia.doting.view.svfade.SVProgressHUD;
import com.zhy.http.okhttp.callback.ResultCallback;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class HistoryPointActivity extends BaseActivity implements View.OnClickListener, AMap.OnMarkerClickListener,ViewPager.OnPageChangeListener{

	private static final String TAG = "HistoryActivity";
	private static final int MSG_OK = 0x888;
	
	/**
	 * Shared by the pager, the markers and the bounds; index i here matches page i in relaLayout,
	 * and the handler replaces the list on each response.
	 */
	private ArrayList<HistoryPointsInfo> pointInfos = new ArrayList<HistoryPointsInfo>();//history points
	
	private MapView mapView;
    private AMap	aMap;
    private ImageView      ivBack;
    private SharePreferenceUtils sp;
    
    /**
     * bd draws the unselected markers and bdSelect the selected one; both are built once in
     * onCreate from the inflated marker layouts.
     */
    BitmapDescriptor bd,bdSelect;         
	BitmapDescriptor icon, icon_select;     
	View  item;      
	View  itemSelect;                        
	
	int type = 0;
	private ViewPager viewPager;
	private RelativeLayout content;
	/**
	 * One prebuilt page per point, created in initViewPager; MyAdapter only adds and removes these
	 * views and never inflates its own.
	 */
	private RelativeLayout[] relaLayout;
	
	
	private String kidName = "", iconURL = "";
	
	private boolean flags = false;
    
	@Override
	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		mapView = (MapView) findViewById(R.id.activity_doting_map);//获取地图控件引用
		// The MapView must receive the saved state before getMap is used below.
		mapView.onCreate(savedInstanceState);  // 此方法必须重写
		sp = SharePreferenceUtils.getInstance(this);
		
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		// 禁用内置的缩放控件
		aMap.getUiSettings().setZoomControlsEnabled(false);
		// initViews must run before initEvents, because initEvents attaches listeners to ivBack,
		// which initViews assigns, and to aMap, which was fetched just above.
		initViews();
		initEvents();
		
		iconURL = sp.readString("currentBabyIcon");
        // Inflated without a parent, so these views exist only to be turned into marker bitmaps
        // further down.
        item = LayoutInflater.from(this).inflate(R.layout.history_point_marker, null);
        itemSelect = LayoutInflater.from(this).inflate(R.layout.history_point_marker_select, null);
        ImageView bSelectIcon = (ImageView) itemSelect.findViewById(R.id.iv_userimg);
        
        ImageLoader.getInstance().displayImage(iconURL, bSelectIcon);
        
        new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 500);
		
		bd = BitmapDescriptorFactory.fromView(item);
		bdSelect = BitmapDescriptorFactory.fromView(itemSelect); 
        
		
		showTitle("查询结果");
		Intent intent = getIntent();
		
		// The caller must supply the date, startTime, endTime and kidName extras; a launch with no
		// extras at all fails at the next line.
		Bundle b = intent.getExtras();
		String date = b.getString("date");
		String startTime = b.getString("startTime");
		String endTime = b.getString("endTime");
		kidName = b.getString("kidName");
		getHisPoint(sp.readInteger("CurrentKidId"), date, startTime, endTime);
		
	}

	/**
	 * Created on the main thread, so messages posted from the network callback are handled there,
	 * where views and the map may be touched.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_OK:
				pointInfos.clear();
				MyJsonMessage<list<HistoryPointsInfo>> info = (MyJsonMessage<list<HistoryPointsInfo>>)msg.obj;
				// A status of 0 counts as success; any other status shows the failure message.
				if (info.getStatus() == 0) {
					if (info.getData() != null) {
						ArrayList<HistoryPointsInfo> po = (ArrayList<HistoryPointsInfo>) info
								.getData().getList();
						
						pointInfos = new ArrayList<HistoryPointsInfo>();
						for (int i = 0; i < po.size(); i++) {
							// Skips points with a null coordinate or one equal to exactly "0"; a
							// value such as "0.0" passes this test and is then left to
							// CheckLocation.
							if (po.get(i).getLatitude() != null
									&& po.get(i).getLongitude() != null
									&& !po.get(i).getLatitude().equals("0")
									&& !po.get(i).getLongitude().equals("0")) {
								if(!LatitudeAndLongitudeTest.CheckLocation(po.get(i).getLatitude(), po.get(i).getLongitude())){
									//判断经纬度格式是否正确
									LogUtils.e(TAG,"经纬度格式不对");
								}else{
									// Only latitude, longitude, create date, point type and
									// shifting are carried into the copy; the other fields of the
									// server object are dropped.
									HistoryPointsInfo hpInfo = new HistoryPointsInfo();
									hpInfo.setLatitude(po.get(i).getLatitude());
									hpInfo.setLongitude(po.get(i).getLongitude());
									hpInfo.setCreateDate(po.get(i).getCreateDate());
									hpInfo.setPointType(po.get(i).getPointType());
									hpInfo.setShifting(po.get(i).getShifting());
									
									pointInfos.add(hpInfo);
								}
								
							}
						}
						
						LogUtils.e(TAG,"历史记录长度："+pointInfos.size());
						
						
						SVProgressHUD.dismiss(HistoryPointActivity.this);
						
						// Pages and bounds are built 500 ms later; if every point was filtered
						// out, only the no-history message appears.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (pointInfos.size()>0) {
									initViewPager();
									zoomToSpan();
								}else{
									showMsg("没有历史记录");
								}
							}
						}, 500);
					} else {
						SVProgressHUD.dismiss(HistoryPointActivity.this);
						showMsg("没有历史记录");
						LogUtils.e(TAG,"没有历史记录");
					}
				} else {
					SVProgressHUD.dismiss(HistoryPointActivity.this);
					showMsg("获取数据失败");
				}
				break;
			}
		}
	};
	@SuppressWarnings("deprecation")
	private void getHisPoint(int kidId, String date, String startTime,
			               String endTime) {
		// A negative kid id stops the request before any network check or progress dialog.
		if (kidId < 0) {
			showMsg("获取历史记录失败");
			return;
		}
		
		if (NetWorkUtils.getInstance(this).getConnectState() != NetWorkUtils.NetWorkState.NONE) {
			SVProgressHUD.showWithProgress(this, "正在加载数据", SVProgressHUD.SVProgressHUDMaskType.Black);
			JSONObject jo = new JSONObject();
			jo.put("kidId", kidId);
			// Times are sent as date, a space, then the given time with ":00" appended, so a
			// startTime of "08:30" yields "<date> 08:30:00"; startTime and endTime are expected as
			// hours and minutes.
			jo.put("beginTime", date + " " + startTime + ":00");
			jo.put("endTime", date + " " + endTime + ":00");
			String url = CommonURL.WATHC_HISTORY;
			
			// Failure only dismisses the progress dialog and shows a message; success is passed
			// unchanged to mHandler for parsing.
			new OkHttpUtils(this).Post(url, jo, new ResultCallback<MyJsonMessage<list<HistoryPointsInfo>>>() {
				@Override
				public void onError(Request request, Exception arg1) {
					SVProgressHUD.dismiss(HistoryPointActivity.this);
					showMsg("获取数据失败");
				}

				@Override
				public void onResponse(MyJsonMessage<list<HistoryPointsInfo>> result) {
					mHandler.obtainMessage(MSG_OK,result).sendToTarget();
				}
			});
		} else {
			// With no connection, no request is made and only a cancelable notice is shown.
			SVProgressHUD.showInfoWithStatus(this, "请检查网络状态...", SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
		}
	}
	
	@SuppressLint("InflateParams")
	private void initViewPager() {
		viewPager=(ViewPager)findViewById(R.id.viewPager);
		  
		  viewPager.setPageTransformer(true, new DepthPageTransformer());
		  
		  if(pointInfos.size()>0){
			  // Each point gets its own page, inflated here before any text is filled in.
			  relaLayout = new RelativeLayout[pointInfos.size()];
			  
			  for(int i=0;i<relaLayout.length;i++){
					RelativeLayout ll=(RelativeLayout) LayoutInflater.from(this)
							.inflate(R.layout.item_of_history_point, null);
					relaLayout[i]=ll;
			  }
			  
			  for(int i=0;i<pointInfos.size();i++){
				  TextView hisBabyName = (TextView) relaLayout[i].findViewById(R.id.his_point_babyname);
				  
				  TextView hisTime = (TextView) relaLayout[i].findViewById(R.id.his_point_date);
				  
				  TextView hisPointType = (TextView) relaLayout[i].findViewById(R.id.his_point_type);
				  
				  hisTime.setText("时间:" + pointInfos.get(i).getCreateDate());
				  hisBabyName.setText("昵称:" + kidName);
				  
				  LogUtils.e(TAG, "getPointType()----" + pointInfos.get(i).getPointType());
				  
				  // Point type 1 is shown as base station, 2 as WIFI, 3 as GPS, and any other
				  // value as unknown.
				  if(pointInfos.get(i).getPointType()==1){
					  hisPointType.setText("定位类型:" + "基站");
				  }else if(pointInfos.get(i).getPointType()==2){
					  hisPointType.setText("定位类型:" + "WIFI");
				  }else if(pointInfos.get(i).getPointType()==3){
					  hisPointType.setText("定位类型:" + "GPS");
				  }else{
					  hisPointType.setText("定位类型:" + "未知");
				  }
				  
			  }
			  
			   MyAdapter adapter=new MyAdapter();
			   viewPager.setAdapter(adapter);
			   // The adapter is set before the listener, so any page selection made while the
			   // adapter is being attached does not reach onPageSelected.
			   viewPager.setOnPageChangeListener(this);
			   
			   
				//设置中心点
				changeMarkerIcon(new LatLng(Double.valueOf(pointInfos.get(0).getLatitude()),
						Double.valueOf(pointInfos.get(0).getLongitude())), 0);
				// The markers for the first point are drawn by the explicit changeMarkerIcon call
				// just above, not through onPageSelected.
				setFoucePoint(0);//设置当前焦点
		  }
	}
	 /**
	  * 地图动画执行
	  * @param ll 中心点
	  */
	private void animMap(LatLng ll, int position) {
		
		// Uses the same shifting rule as the markers, so the camera centres on the exact spot
		// where the selected marker was placed.
		LogUtils.e(TAG,"Shifting..." + pointInfos.get(position).getShifting());
		LatLng ll_anim;
		
		if(pointInfos.get(position).getShifting() != 1){
			ll_anim = CommonUtil.ConverterLatLng(
					ll, pointInfos.get(position).getShifting(), 
					HistoryPointActivity.this);
			
		}else{
			ll_anim = ll;
		}
		// Zoom level 17 is fixed for every selected point.
		CameraUpdate c = CameraUpdateFactory.newLatLngZoom(ll_anim, 17f);
		aMap.animateCamera(c);
		
	}
	
    
	
	
	/**
	 * 根据点集合生成包含所有点边界
	 */
	public void zoomToSpan() {
		
		// Runs after initViewPager, so this bounds move replaces the first point as the initial
		// view and shows all points with 130 px of padding.
		if (pointInfos != null && pointInfos.size() > 0) {
			if (aMap == null)
				return;
			
			LatLngBounds bounds = getLatLngBounds();
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 130));
		}
	}

	/**
	 * 根据点集合构建包含所有点的边界
	 */
	private LatLngBounds getLatLngBounds() {
		// Each point is converted by the same shifting rule as the markers, so the bounds enclose
		// the drawn positions and not the raw ones.
		LatLngBounds.Builder b = LatLngBounds.builder();
		
		for (int i = 0; i < pointInfos.size(); i++) {
			LatLng ll_;
			double latitude = Double.parseDouble(pointInfos.get(i).getLatitude()); // 纬度
			double longitude = Double.parseDouble(pointInfos.get(i).getLongitude()); // 经度
			
			if(pointInfos.get(i).getShifting()!=1){
				ll_ = CommonUtil.ConverterLatLng(
						new LatLng(latitude, longitude, true), pointInfos.get(i).getShifting(), 
						HistoryPointActivity.this);
			}else{
				ll_ = new LatLng(latitude, longitude, true);
			}
			
			b.include(ll_);
		}
		return b.build();
	}
	
	/**
	 * 设置当前显示的页
	 */
	private void setFoucePoint(int id)
	{  
		viewPager.setCurrentItem(id);

	}

	@Override
	protected void initViews() {
		getHeadView(R.id.head_show_his_trail);
		ivBack = showBackImg();
		TextView rightTv = (TextView) findViewById(R.id.head_show_his_trail).findViewById(R.id.txt_right);
		rightTv.setText("轨迹播放");
		rightTv.setVisibility(View.VISIBLE);
		rightTv.setOnClickListener(this);
	}

	@Override
	protected void initEvents() {
		ivBack.setOnClickListener(this);
		aMap.setOnMarkerClickListener(this);
	}
	
	/**
	 * Changing the page fires onPageSelected, which redraws the markers and animates the camera;
	 * selecting the page already shown does nothing more.
	 */
	private void showViewpager(int num){
		viewPager.setCurrentItem(num);
	}

	/**
	 * 标记点的点击
	 */
	@Override
	public boolean onMarkerClick(Marker m) {
		// Finds the point by recomputing every point's drawn position and testing exact equality
		// with the marker; when positions repeat, the lowest index wins.
		LatLng laln = m.getPosition();
		if (pointInfos.size() > 0) {
			for (int i = 0; i < pointInfos.size(); i++) {
				LatLng lalg; 
				if(pointInfos.get(i).getShifting()!=1){
					lalg = CommonUtil.ConverterLatLng(
							new LatLng(Double.valueOf(pointInfos.get(i).getLatitude()),Double.valueOf(pointInfos.get(i).getLongitude())), pointInfos.get(i).getShifting(), 
							HistoryPointActivity.this);
				}else{
					lalg = new LatLng(Double.valueOf(pointInfos.get(i).getLatitude()),Double.valueOf(pointInfos.get(i).getLongitude()));
				}
				if (laln.equals(lalg)) {
					changeMarkerIcon(new LatLng(Double.valueOf(pointInfos
									.get(i).getLatitude()),
									Double.valueOf(pointInfos
											.get(i).getLongitude())), i);
					showViewpager(i);
					break;
				}
			}
			
		}
		// Returning false lets the map go on with its default handling of a marker click.
		return false;
	}
	
	/**
	 * 
	 * 改变点的图标
	 * @param laln
	 */
	private void changeMarkerIcon(LatLng laln, int position) {
		// laln must be the raw, unconverted coordinate of pointInfos[position], because the
		// conversion below applies that point's shifting value to it.
		Marker pointMarker;
		LatLng ll;
		if(pointInfos.size()!=1){
			// Every call rebuilds all markers from scratch, so no marker from the previous
			// selection is left behind.
			clearMap();
			
			if(pointInfos.get(position).getShifting()!=1){
				ll = CommonUtil.ConverterLatLng(
						laln, pointInfos.get(position).getShifting(), 
						HistoryPointActivity.this);
			}else{
				ll = laln;
			}
			for (int i = 0; i < pointInfos.size(); i++) {
				LatLng makerLaLg; 
				if(pointInfos.get(i).getShifting()!=1){
					makerLaLg = CommonUtil.ConverterLatLng(
							new LatLng(Double.valueOf(pointInfos.get(i).getLatitude()),Double.valueOf(pointInfos.get(i).getLongitude())), pointInfos.get(i).getShifting(), 
							HistoryPointActivity.this);
				}else{
					makerLaLg = new LatLng(Double.valueOf(pointInfos.get(i).getLatitude()),Double.valueOf(pointInfos.get(i).getLongitude()));
				}
				// Points whose drawn position equals the selected one get no plain marker; with
				// three points where 0 and 2 coincide, selecting 0 gives one plain marker for
				// point 1 and one selected marker.
				if (!ll.equals(makerLaLg)) {
					pointMarker = aMap.addMarker(new MarkerOptions().icon(bd));
					pointMarker.setPosition(makerLaLg);
				}
			}

			// The selected marker is added last, after all the plain ones.
			Marker marker = aMap.addMarker(new MarkerOptions().icon(bdSelect));
			marker.setPosition(ll);
		} else if(pointInfos.size()==1){
			clearMap();
			
			if(pointInfos.get(0).getShifting()!=1){
				ll = CommonUtil.ConverterLatLng(
						laln, pointInfos.get(0).getShifting(), 
						HistoryPointActivity.this);
			}else{
				ll = laln;
			}
			Marker marker = aMap.addMarker(new MarkerOptions().icon(bdSelect));
			marker.setPosition(ll);
		}

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back: finish(); break;
		// Playback opens only with two or more points; with fewer, the tap does nothing.
		case R.id.txt_right:if(pointInfos.size() >= 2){
								Intent intent = new Intent();
								intent.setClass(this, HistoryPointMoveActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("pointList", pointInfos);
								bundle.putString("iconURL", iconURL);
								intent.putExtras(bundle);
								startActivity(intent);
							}
							break;
		}
	}

	/**
	 * 清空地图上所有已经标注的marker
	 */
	private void clearMap() {
		// Removes every overlay on the map, including the selected marker.
		mapView.getMap().clear();
	}


	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The MapView must be forwarded each lifecycle callback; the analytics page name pairs
		// with onPageEnd in onPause.
		mapView.onResume();
		MobclickAgent.onPageStart("HistoryActivity");
		MobclickAgent.onResume(this);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		MobclickAgent.onPageEnd("HistoryActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the MapView store its own state in the same bundle it later receives in onCreate.
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
	
	
	/**
	 * Serves the prebuilt views in relaLayout; the page view itself is the key object, which is
	 * why isViewFromObject compares by identity.
	 */
	private class MyAdapter extends PagerAdapter{  
   		  
	       @Override
	       public int getCount() {
	           // relaLayout is only assigned in initViewPager, which runs before this adapter is
	           // created.
	           return relaLayout.length;
	       }
	
	       @Override
	       public boolean isViewFromObject(View arg0, Object arg1) {
	           return arg0==arg1;
	       }
	       @Override
	       public void destroyItem(View container, int position, Object object) {
	           ((ViewPager) container).removeView(relaLayout[position]);
	       }
	       @Override
	       public Object instantiateItem(ViewGroup container, int position) {
	           ((ViewPager) container).addView(relaLayout[position], 0);
	           // Returns the view itself as the page key, matching the identity test in
	           // isViewFromObject.
	           return relaLayout[position];
	       }            
	   }
	
	@Override
	public void onPageScrollStateChanged(int position) {
		
	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}


	@Override
	public void onPageSelected(int pos) {
        // Moves the highlight to the newly shown point, then animates the camera to it.
        changeMarkerIcon(new LatLng(Double.valueOf(pointInfos.get(pos).getLatitude()),Double.valueOf(pointInfos.get(pos).getLongitude())), pos); 
        animMap(new LatLng(Double.valueOf(pointInfos.get(pos).getLatitude()),Double.valueOf(pointInfos.get(pos).getLongitude())), pos) ;
	}
	
}
