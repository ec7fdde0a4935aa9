/*
 * Shows the selected kid's watch position on an AMap map and sends commands to that watch.
 * onResume calls getAllBaby, and the kid list comes back to mHandler as MSG_BABY_GROUP_OK. That
 * branch picks the current kid, sends a wake-up command by SMS or starts a periodic HTTP command,
 * and starts a 12-second timer that calls getLocation. Each location reply arrives as
 * MSG_LOCATION_OK and setMark draws it as a marker with an accuracy circle. The expandable
 * selector and the drop-down kid list trigger calls, callbacks, geofence, history and kid
 * switching. Shared preferences hold the current kid, list index, IMEI and last coordinates, which
 * handlers, timers and other screens read; onPause stops all timers and location and releases the
 * wake lock.
 */
package com.ixmelia.doting.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.adapter.BabyGroupInfoAdapter;
import com.ixmelia.doting.bean.json.BabyInfoBean;
import com.ixmelia.doting.bean.json.BabyLatestLocationBean;
import com.ixmelia.doting.bean.json.MyJsonMessage;
import com.ixmelia.doting.bean.json.User;
import com.ixmelia.doting.bean.json.list;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.CommonUtil;
import com.ixmelia.doting.utils.LatitudeAndLongitudeTest;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.utils.NetWorkUtils;
import com.ixmelia.doting.utils.OkHttpUtils;
import com.ixmelia.doting.utils.SharePreferenceUtils;
import com.ixmelia.doting.utils.TimeUtils;
import com.ixmelia.doting.view.CircleImageView;
import com.ixmelia.doting.view.MyAlertDialog;
import com.ixmelia.doting.view.expandableselector.ExpandableItem;
import com.ixmelia.doting.view.expandableselector.ExpandableSelector;
import com.ixmelia.doting.view.expandableselector.ExpandableSelectorListener;
import com.ixmelia.doting.view.expandableselector.OnExpandableItemClickListener;
import com.ixmelia.doting.view.svfade.SVProgressHUD;
import com.zhy.http.okhttp.callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.litepal.crud.DataSupport;

public class DoudingActivity extends BaseActivity
		implements AMapLocationListener, LocationSource, View.OnClickListener,AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter,AMap.OnMapClickListener {
	/**
	 * Used both as the log tag and as the page name passed to MobclickAgent.
	 */
	private static final String TAG = "DoudingActivity";

	/**
	 * Distinct msg.what codes that network callbacks and timers post to mHandler; each value
	 * selects one branch of handleMessage.
	 */
	private final static int MSG_BABY_GROUP_OK = 2457;
	private final static int MSG_BABY_GROUP_FAIL = 1929;

	/**
	 * Location, network and loading codes; they must stay distinct from the kid-list codes above
	 * because all share one switch.
	 */
	private final static int MSG_LOCATION_FAIL = 1618;
	private final static int MSG_LOCATION_OK = 1619;
	private final static int MSG_NETWORK_FAIL = 1620;
	private final static int START_LOADING = 1622;
	/**
	 * The map view's lifecycle is forwarded from onCreate, onResume, onPause, onSaveInstanceState
	 * and onDestroy.
	 */
	private MapView mapView;
	private  AMap aMap;

	private											TextView titltName;
	private 											ImageView head_right;
	private											ImageView ivBack;
	private View activity_doting_head;

	private ImageView ivPosition;
	private Marker mCustomMarker;
	//是否已获取宝贝列表
	private static  boolean ISBABY = false;

	/**
	 * Set by activate and cleared by deactivate; onLocationChanged checks it before handling a
	 * fix.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	private UiSettings mUiSettings;
	/**
	 * The kid marker that setMark adds. Each new location replaces it, and the info-window and
	 * click handlers read it.
	 */
	private Marker mGPSMarker;
	/**
	 * A new popup is built on every showDownWindow call; onDestroy dismisses the last one if it is
	 * still showing.
	 */
	private PopupWindow popupWindow;
	private View popview;
	// 用于显示窗口的ListView
	private ListView babyGropuListView;

	private BabyGroupInfoAdapter<BabyInfoBean> babyGroupAdapter;
	/**
	 * Replaced by the server list in MSG_BABY_GROUP_OK; the index stored as CurrentPupPos refers
	 * to positions in this list.
	 */
	private List<BabyInfoBean> babyGroupList;
	/**
	 * Preference store shared with the timers and other screens: CurrentKidId, CurrentPupPos,
	 * CurrentKidImei, KidId_i and the saved coordinates.
	 */
	private SharePreferenceUtils sp;

	private ImageView iv;
	/**
	 * Holds the frame animation that mainIconAnim starts.
	 */
	private AnimationDrawable ani;
	/**
	 * Static flag: while true, the next setMark moves the camera to the marker and clears it.
	 * onResume, onPause, onStop and a kid pick set it back to true.
	 */
	private static boolean FRISTLOC = true;

	private ExpandableSelector iconsExpandableSelector;

	/**
	 * Location polling timer; startTimer gives it a task that runs every 12000 ms.
	 */
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;

	/**
	 * Command timer used when isCNet is false; startHMTimer runs sendHMOrder every 60000 ms.
	 */
	private Timer mHMTimer = null;
	private TimerTask mHMTimerTask = null;

	// 小孩的最新位置信息
	private MyJsonMessage<BabyLatestLocationBean> locationInfo = null;
	/**
	 * Header arrow; showDownWindow switches it to the up icon, and the popup's dismiss listener
	 * switches it back.
	 */
	private ImageView img_down;
	//获取手机屏幕分辨率的高
	private int mScreenHeight;
	/**
	 * Header spinner; START_LOADING shows it, and the list and location results hide it.
	 */
	private ProgressBar pbLoading;

	/**
	 * Set back to zero when a kid is picked and in onPause.
	 */
	private int requestPointCount;

	//C网的手表点位时间戳
	private String cWatchPointTime = "";
	/**
	 * createDate of the latest location reply. MyCount compares it with cWatchPointTime, the first
	 * createDate seen since the last reset; equal values mean no new point arrived.
	 */
	private String cWatchNewPointTime = "";

    //开启电源锁定
	private PowerManager powerManager = null;
    /**
     * A full wake lock, acquired in onResume and released in onPause, so it is held only while
     * this screen is in front.
     */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Time in milliseconds when tracking of the current kid began; handleMessage passes it to
     * TimeUtils.isNewPointTime.
     */
    private long firstGetPositionTime;
    //跳转的参数携带的小孩id
	private int alarmKidId = -1;

	/**
	 * Views and listeners are set up before the map, and mapView.onCreate must run before getMap.
	 * alarmKidId is read last, which is early enough because the list request that uses it starts
	 * in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doting);

		sp = SharePreferenceUtils.getInstance(this);

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Only created here; acquire and release are paired in onResume and onPause.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");

		initViews();
		initEvents();
		
		mapView.onCreate(savedInstanceState);
		// The map is configured once: no my-location button, no zoom buttons, scale bar on; then
		// setUpMap registers the listeners.
		if (aMap == null) {
			aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();
            mUiSettings.setMyLocationButtonEnabled(false);
            mUiSettings.setZoomControlsEnabled(false);
            mUiSettings.setScaleControlsEnabled(true);
			setUpMap();
		}

		// "kidId" selects a kid to show on arrival; the default -1 means none was requested.
		Intent getIntent = getIntent();
		if (getIntent != null) {
			alarmKidId = getIntent.getIntExtra("kidId",-1);
		}
	}

	/**
	 * Binds the header views. getHeadView runs with the header id before the BaseActivity helpers
	 * showIvDown and showBackImg return the arrow and back images.
	 */
	protected void initViews() {
		mapView = (MapView) findViewById(R.id.activity_doting_map);
		iv = (ImageView) findViewById(R.id.animationIV);

		activity_doting_head = findViewById(R.id.activity_doting_head);
		head_right = (ImageView) activity_doting_head.findViewById(R.id.img_right);

		head_right.setVisibility(View.VISIBLE);

		getHeadView(R.id.activity_doting_head);
		img_down = showIvDown();
        ivBack = showBackImg();
		titltName = (TextView) activity_doting_head.findViewById(R.id.txt_title);

		img_down.setBackgroundResource(R.drawable.pop_down_icon);
		head_right.setBackgroundResource(R.drawable.fab_setting_icon);
		// Reads the display height in pixels into mScreenHeight.
		DisplayMetrics outMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		mScreenHeight = outMetrics.heightPixels;
		initializeIconsExpandableSelector();

		ivPosition = (ImageView) findViewById(R.id.iv_position);
		pbLoading = (ProgressBar) findViewById(R.id.title_load_progress);
	}

	protected void initEvents() {
		head_right.setOnClickListener(this);
		img_down.setOnClickListener(this);
        ivBack.setOnClickListener(this);
		titltName.setOnClickListener(this);

		ivPosition.setOnClickListener(this);
	}

	/**
	 * Builds a six-item selector. Index 0 is the expand/collapse arrow and indices 1 to 5 are
	 * actions, so the order of the adds must match the case numbers in the click listener below.
	 */
	private void initializeIconsExpandableSelector() {
		iconsExpandableSelector = (ExpandableSelector) findViewById(R.id.es_icons);
		List<ExpandableItem> expandableItems = new ArrayList<>();

		ExpandableItem upArrowExpandableItem = new ExpandableItem();
		upArrowExpandableItem.setResourceId(R.drawable.ic_keyboard_arrow_up_black);
		expandableItems.add(upArrowExpandableItem);

		ExpandableItem dialExpandableItem = new ExpandableItem();
		dialExpandableItem.setResourceId(R.drawable.fab_dial_icon);
		expandableItems.add(dialExpandableItem);

		ExpandableItem smsExpandableItem = new ExpandableItem();
		smsExpandableItem.setResourceId(R.drawable.fab_listen_icon);
		expandableItems.add(smsExpandableItem);

		ExpandableItem geofenceExpandableItem = new ExpandableItem();
		geofenceExpandableItem.setResourceId(R.drawable.fab_geo_icon);
		expandableItems.add(geofenceExpandableItem);

		ExpandableItem historyExpandableItem = new ExpandableItem();
		historyExpandableItem.setResourceId(R.drawable.fab_history_icon);
		expandableItems.add(historyExpandableItem);

		ExpandableItem focuseLocExpandableItem = new ExpandableItem();
		focuseLocExpandableItem.setResourceId(R.drawable.fab_fouce_loc);
		expandableItems.add(focuseLocExpandableItem);
		
		iconsExpandableSelector.showExpandableItems(expandableItems);

		iconsExpandableSelector.setOnExpandableItemClickListener(new OnExpandableItemClickListener() {
			@Override
			public void onExpandableItemClickListener(int position, View view) {
				// For the arrow item, the first branch collapses an open selector, resets the
				// arrow and plays animation 2; the second plays animation 1 when the selector is
				// closed.
				if (position == 0 && iconsExpandableSelector.isExpanded()) {
					iconsExpandableSelector.collapse();
					updateIconsFirstButtonResource(R.drawable.ic_keyboard_arrow_up_black);
					mainIconAnim(2);
				}
				if (position == 0 && !iconsExpandableSelector.isExpanded()) {
					mainIconAnim(1);
				}
				// Every action first collapses the selector and puts the up arrow back on item 0.
				switch (position) {
				case 1: {
					iconsExpandableSelector.collapse();
					updateIconsFirstButtonResource(R.drawable.ic_keyboard_arrow_up_black);
					LogUtils.e(TAG,"你点击了》》》》通话");
					// The current kid is looked up by id in babyGroupList. Nothing happens if the
					// id is -1 or the list is not loaded yet; each matching entry starts an
					// ACTION_CALL to the watch number, which needs the CALL_PHONE permission.
					int kidid = sp.readInteger("CurrentKidId");
					if(kidid != -1 && babyGroupList != null) {
						for(int i = 0;i < babyGroupList.size();i++) {
							if(kidid == babyGroupList.get(i).getId()) {
								LogUtils.e(TAG,"打电话手表的号码："+babyGroupList.get(i).getPhone());
								Intent callDevice = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+babyGroupList.get(i).getPhone()));
								startActivity(callDevice);
							}
						}
					}
					break;
				}
				case 2: {
					iconsExpandableSelector.collapse();
					updateIconsFirstButtonResource(R.drawable.ic_keyboard_arrow_up_black);
                    int kidid = sp.readInteger("CurrentKidId");
                    if(kidid != -1 && babyGroupList != null) {
                        for(int i = 0;i < babyGroupList.size();i++) {
                            if(kidid == babyGroupList.get(i).getId()) {
                                LogUtils.e(TAG,"回拨"+babyGroupList.get(i).getKidName());
                                // Watches for which isCNet is true get an SMS of "Set_monitor,"
                                // plus the user's phone; others get the HTTP instruction from
                                // sendCallBack. In both cases the user's phone comes from the
                                // local User table and is empty if no row matches.
                                if(isCNet(babyGroupList.get(i).getImei())) {
                                    String userId = SharePreferenceUtils.getInstance(DoudingActivity.this).readString("userId");
                                    String userPhone = "";
                                    // LitePal query for the User row whose userdbid equals the
                                    // saved userId.
                                    List<User> userDB = DataSupport.where("userdbid =?",userId).find(User.class);
                                    if(userDB != null && userDB.size() != 0) {
                                    	userPhone = userDB.get(0).getPhone();
									}
									String cell = "Set_monitor,"+userPhone;
                                    CommonUtil.sendSms(babyGroupList.get(i).getPhone(), cell);
                                }else {
                                    String userId = SharePreferenceUtils.getInstance(DoudingActivity.this).readString("userId");
                                    String phone = "";
                                    List<User> userDB = DataSupport.where("userdbid =?",userId).find(User.class);
                                    if(userDB != null && userDB.size() != 0) {
                                        phone = userDB.get(0).getPhone();
                                    }
                                    sendCallBack(babyGroupList.get(i).getImei(),phone);
                                }
                            }
                        }
                    }
					break;
				}
				case 3: {
					iconsExpandableSelector.collapse();
					updateIconsFirstButtonResource(R.drawable.ic_keyboard_arrow_up_black);
                    // Opens the geofence chooser; it reads no kid data here.
                    startActivity(new Intent(DoudingActivity.this,GeoChooseActivity.class));
					break;
				}
				case 4: {
					iconsExpandableSelector.collapse();
					updateIconsFirstButtonResource(R.drawable.ic_keyboard_arrow_up_black);

                    // kidName stays empty when no list entry has the current id, and the history
                    // screen still opens.
                    int kidid = sp.readInteger("CurrentKidId");
					String kidName = "";
                    if(kidid != -1 && babyGroupList != null) {
                        for(int i = 0;i < babyGroupList.size();i++) {
                            if(kidid == babyGroupList.get(i).getId()) {
                            	kidName = babyGroupList.get(i).getKidName();
                            }
                        }
                    }
					Intent intent = new Intent(DoudingActivity.this,HistoryChooseActivity.class);
					intent.putExtra("kidName",kidName);
					startActivity(intent);
					break;
				}
				case 5: {
					iconsExpandableSelector.collapse();
					updateIconsFirstButtonResource(R.drawable.ic_keyboard_arrow_up_black);
                    // Opens a confirm dialog for the matching kid; the SMS is sent only when the
                    // user taps OK.
                    int kid = sp.readInteger("CurrentKidId");
                    if(kid != -1 && babyGroupList != null) {
                        for(int i = 0;i < babyGroupList.size();i++) {
                            if(kid == babyGroupList.get(i).getId()) {
                                LogUtils.e(TAG,"强制上线发送的短信号码"+babyGroupList.get(i).getPhone());
                                showWatchOnLineAlrtDialog("温馨提示","该功能主要在凌晨00-07之间唤醒手表上传位置",babyGroupList.get(i).getPhone());
                            }
                        }
                    }
					break;
				}
				}
			}
		});

		// Only onExpand acts: it shows the down arrow while the selector opens.
		iconsExpandableSelector.setExpandableSelectorListener(new ExpandableSelectorListener() {
			@Override
			public void onExpanded() {

			}

			@Override
			public void onExpand() {
				updateIconsFirstButtonResource(R.drawable.ic_keyboard_arrow_down_black);
			}

			@Override
			public void onCollapsed() {

			}

			@Override
			public void onCollapse() {

			}
		});
	}

    /**
     * Posts the IMEI and the content "#C#" + phone + "#" to INSTRUCTION_SEND; for a phone of 123
     * the content is "#C#123#". A status of 0 shows the wait toast, and errors show nothing.
     */
    private void sendCallBack(final String imei, String phone) {
        JSONObject jsonCall = new JSONObject();
        jsonCall.put("imei",imei);
        jsonCall.put("content","#C#"+phone+"#");
        OkHttpUtils utils = new OkHttpUtils(this);
        utils.Post(CommonURL.INSTRUCTION_SEND, jsonCall, new ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                JSONObject json = JSONObject.parseObject(response);
                int status = json.getIntValue("status");
                if(status == 0) {
                    Toast.makeText(getApplicationContext(),"等待手表回拨...",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Replaces only item 0, so the action items keep their icons.
     */
    private void updateIconsFirstButtonResource(int resourceId) {
		ExpandableItem arrowUpExpandableItem = new ExpandableItem();
		arrowUpExpandableItem.setResourceId(resourceId);
		iconsExpandableSelector.updateExpandableItem(0, arrowUpExpandableItem);
	}

	/**
	 * Mode 1 plays animation1 and any other value plays animation2. The drawable is cast to
	 * AnimationDrawable, so both resources must be animation lists. The view is hidden after 350
	 * ms whatever the animation's length.
	 */
	private void mainIconAnim(int i) {
		if (iv.getVisibility() == View.GONE) {
			iv.setVisibility(View.VISIBLE);
		}
		if (i == 1) {
			iv.setImageResource(R.drawable.animation1);
		} else {
			iv.setImageResource(R.drawable.animation2);
		}
		ani = (AnimationDrawable) iv.getDrawable();
		ani.start();
		// A new Handler on the calling thread, the UI thread here, so the delayed hide runs there.
		Handler rightHand = new Handler();
		rightHand.postDelayed(new Runnable() {
			@Override
			public void run() {
				iv.setVisibility(View.GONE);
			}
		}, 350);
	}

	/**
	 * 得到全部的宝贝
	 */
	private void getAllBaby() {
		// Posts an empty JSON body to GET_KID_LIST + "/" + userId; for userId "42" that is
		// GET_KID_LIST + "/42". With no saved userId nothing is sent, and with no network
		// MSG_NETWORK_FAIL is posted instead.
		JSONObject jo= new JSONObject();
		if (NetWorkUtils.getInstance(this).getConnectState() != NetWorkUtils.NetWorkState.NONE) {
			String url = CommonURL.GET_KID_LIST + "/" + sp.readString("userId");
			if (sp.readString("userId") == null) {

			} else {
                // The spinner shown here is hidden by both the MSG_BABY_GROUP_OK and
                // MSG_BABY_GROUP_FAIL branches of mHandler.
                pbLoading.setVisibility(View.VISIBLE);
				OkHttpUtils util = new OkHttpUtils(this);
				util.Post(url, jo, new ResultCallback<MyJsonMessage<list<BabyInfoBean>>>() {
					@Override
					public void onError(Request request, Exception e) {
						showMsg("获取宝贝列表失败");
                        // Results are handed to mHandler, so list handling and view updates happen
                        // in handleMessage.
                        mHandler.obtainMessage(MSG_BABY_GROUP_FAIL,request).sendToTarget();
						LogUtils.e(TAG, "获取宝贝列表失败:" + e.toString());
					}

					@Override
					public void onResponse(MyJsonMessage<list<BabyInfoBean>> result) {
						LogUtils.e(TAG, "-------获取宝贝列表成功---------");
						mHandler.obtainMessage(MSG_BABY_GROUP_OK, result).sendToTarget();
					}
				});
			}
		} else {
			mHandler.obtainMessage(MSG_NETWORK_FAIL).sendToTarget();
		}
	}

	/**
	 * 根据圆心，半径,画圆
	 *
	 * @param ll
	 *            圆心
	 * @param radiu
	 *            半径
	 */
	private void drawCircle(LatLng ll, double radiu) {
		// Stroke and fill share one theme color, and the radius is in metres, taken from the
		// point's accuracy value.
		aMap.addCircle(new CircleOptions().center(ll).radius(radiu).strokeColor(getResources().getColor(R.color.theme_color_low))
				.fillColor(getResources().getColor(R.color.theme_color_low)).strokeWidth(1.0f));
		return;
	}

	/**
	 * CurrentKidId is saved first, even when the id is -1 or the device is offline. The POST goes
	 * to WATCHLOCATION + "/" + kidId. This is also called from the polling TimerTask on the
	 * Timer's own thread.
	 */
	private void getLocation(int kidId) {
		sp.saveInteger("CurrentKidId",kidId);
		LogUtils.d(TAG,"获取那个小孩的最新位置："+kidId);
		if (NetWorkUtils.getInstance(this).getConnectState() != NetWorkUtils.NetWorkState.NONE) {
			if(kidId != -1) {
				JSONObject jo = new JSONObject();
				String url = CommonURL.WATCHLOCATION +"/"+  kidId;
				OkHttpUtils util = new OkHttpUtils(this);
				util.Post(url, jo, new ResultCallback<MyJsonMessage<BabyLatestLocationBean>>() {
					@Override
					public void onError(Request request, Exception e) {
						LogUtils.e(TAG, "" + e.toString());
						mHandler.obtainMessage(MSG_LOCATION_FAIL,request);
					}

					@Override
					public void onResponse(MyJsonMessage<BabyLatestLocationBean> result) {
						// The reply is handled in the MSG_LOCATION_OK branch of mHandler.
						mHandler.obtainMessage(MSG_LOCATION_OK, result).sendToTarget();
					}
				});
			}else {
				LogUtils.e(TAG,"请求的宝贝KidId有问题");
			}
		} else {
			mHandler.obtainMessage(MSG_NETWORK_FAIL).sendToTarget();
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// Registering this activity as the location source makes the map call activate and
		// deactivate; the remaining lines route info windows, marker clicks and map clicks to this
		// class.
		LogUtils.e(TAG, "设置amap的一些属性");
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setMyLocationType(2);
		aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
		aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		aMap.setOnMapClickListener(this);// 设置点击地图事件监听器
	}

	@Override
	public void onLocationChanged(AMapLocation arg0) {
		// The phone's own fix is not passed to mListener, so the only position drawn is the kid's,
		// taken from server data.
		if (mListener != null && arg0 != null) {
		}
	}

	/**
	 * The location client is created and started only once; deactivate destroys it and sets it to
	 * null, so the next activate builds a fresh one in high-accuracy mode.
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			mlocationClient.setLocationListener(this);
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();
		}
	}

	@Override
	public void deactivate() {
		// Called by the map and directly from onPause.
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	/**
	 * 处理点击事件
	 */
	@Override
	public void onClick(View v) {
		// The title text and the down arrow both open the kid list; rl_one and rl_two set fixed
		// titles and dismiss the current popup.
		switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
		case R.id.txt_title:
		case R.id.img_down:
			showDownWindow();
			break;
		case R.id.img_right:
			startActivity(new Intent(this, SettingNewActivity.class));
			break;
		case R.id.iv_position: {
				// Recentres on the last marker position at zoom 17. setMark writes these values
				// and onDestroy blanks them, so the button does nothing until a point has been
				// drawn.
				String Latitude = sp.readString("currentLatitude");
				String Longitude = sp.readString("currentLongitude");
				if (!TextUtils.isEmpty(Latitude) && !TextUtils.isEmpty(Longitude)) {
					LogUtils.e(TAG, "手动移动地图。。。。Latitude==" + Latitude + "   Longitude===" + Longitude);
					CameraUpdate c = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(Latitude), Double.parseDouble(Longitude)), 17f);
					aMap.animateCamera(c);
				}
		
				break;
			}
		case R.id.rl_one:
			titltName.setText("老大");
			popupWindow.dismiss();
			break;
		case R.id.rl_two:
			titltName.setText("老二");
			popupWindow.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 显示各个宝贝信息的下拉菜单
	 */
	private void showDownWindow() {
		// A fresh view, adapter and popup are made each time. The popup is shown only when
		// babyGroupList is not null; otherwise nothing appears.
		popview = LayoutInflater.from(this).inflate(R.layout.activity_douding_down_popupwindw2, null);
		babyGropuListView = (ListView) popview.findViewById(R.id.doting_down_listview);
		babyGroupAdapter = new BabyGroupInfoAdapter<>(this);
		babyGropuListView.setAdapter(babyGroupAdapter);

		// 创建PopupWidow对象
		popupWindow = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (babyGroupList != null) {

			babyGropuListView.requestLayout();
			babyGroupAdapter.setmList(babyGroupList);
			LogUtils.e(TAG, "显示宝贝信息的下来菜单-------------" + babyGroupList.size());

			// 使其聚集 要想监听menu里控件的事件就必须要调用此方法获取焦点
			popupWindow.setFocusable(true);
			// 设置允许在外点击消失
			popupWindow.setOutsideTouchable(true);
			// A background drawable is set so that touches outside the window can dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			img_down.setBackgroundResource(R.drawable.pop_up_icon);
			popupWindow.showAsDropDown(activity_doting_head, 0, 0);
			// Closing the popup by any route puts the down arrow back.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					img_down.setBackgroundResource(R.drawable.pop_down_icon);
				}
			});

			babyGropuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Picking a kid turns FRISTLOC back on so the camera recentres, shows the
					// spinner and requests that kid's location at once. It then saves the
					// selection; for example, position 1 stores index 1 and that kid's id and
					// IMEI.
					FRISTLOC = true;
					mHandler.obtainMessage(START_LOADING).sendToTarget();
					getLocation(babyGroupList.get(position).getId());
					if (babyGroupList != null) {
                        sp.saveInteger("CurrentKidId",babyGroupList.get(position).getId());
                        sp.saveInteger("CurrentPupPos",position);
                        sp.saveString("CurrentKidImei",babyGroupList.get(position).getImei());
						titltName.setText(babyGroupList.get(position).getKidName());
						if (popupWindow != null)
							popupWindow.dismiss();

	                    //切换手表之后H/M发送间隔变成1分钟
	                    stophmTimer();
	                    stopCountDownTimer();
	                    cWatchNewPointTime = "";
	                    cWatchPointTime = "";
	                    firstGetPositionTime = System.currentTimeMillis();
	                    requestPointCount = 0;

	                    //切换手表之后发送H/M
	                    if(isCNet(babyGroupList.get(position).getImei())) {
	                        String HM = "KQGPS";
	                        CommonUtil.sendSms(babyGroupList.get(position).getPhone(),HM);
	                        startCountDownTimer(babyGroupList.get(position).getPhone());
	                    } else {
	                        startHMTimer();
	                    }
					}
				}
			});
		}
	}

    /**
     * Returns true only for a non-empty IMEI of at least six characters whose sixth character
     * (index 5) is '2'. "860002123" gives true, and "12345" gives false because it is too short.
     */
    private boolean isCNet(String imei) {
        boolean netFlag = false;
        if(!TextUtils.isEmpty(imei)) {
            if(imei.length() >= 6) {
                char c = imei.charAt(5);
                if(c == '2') {
                    LogUtils.e(TAG,"网络标示。。C。"+c);
                    netFlag = true;
                }else {
                    LogUtils.e(TAG,"网络标示。。G。"+c);
                }
            }
        }
        return netFlag;
    }

    /**
     * 设置H/M 发送时间间隔
     * @param imei
     */
    private void setGPSTime(final String imei) {
        // Posts the fixed content "#GPS#60#". Each non-zero status triggers another identical
        // request, so it repeats until the server answers 0; an error ends the loop.
        JSONObject json = new JSONObject();
        json.put("imei",imei);
        json.put("content","#GPS#60#");
        OkHttpUtils utils = new OkHttpUtils(this);
        utils.Post(CommonURL.INSTRUCTION_SEND, json, new ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                JSONObject json = JSONObject.parseObject(response);
                int status = json.getIntValue("status");
                if(status != 0) {
                    setGPSTime(imei);
                }
            }
        });
    }

	/**
	 * Builds a two-line window from locationInfo showing the formatted createDate and a source
	 * label. Point type "1" shows base station, "2" WIFI, "3" GPS, and any other value unknown.
	 * The marker title is cleared first.
	 */
	@Override
	public View getInfoWindow(Marker arg0) {
		arg0.setTitle("");
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView time = new TextView(this);
		TextView locType = new TextView(this);
		ll.addView(time, lp);
		ll.addView(locType, lp);
		LogUtils.e(TAG, "定位类型：" + locationInfo.getData().getPointType());
		if (locationInfo.getData() != null) {
			time.setText("时间: " + TimeUtils.timeFormatMMdd(locationInfo.getData().getCreateDate(), "MM-dd HH:mm"));
			if (locationInfo.getData().getPointType().equals("1")) {
				locType.setText("信号源:" + "基站");
			} else if (locationInfo.getData().getPointType().equals("2")) {
				locType.setText("定位类型:" + "WIFI");
			} else if (locationInfo.getData().getPointType().equals("3")) {
				locType.setText("定位类型:" + "GPS");
			} else {
				locType.setText("定位类型:" + "未知");
			}
		}
		return ll;
	}

	/**
	 * 隐藏掉InfoWindow
	 */
	private void hideInfowindow() {
		// Only the current kid marker's window is hidden, whichever marker was clicked.
		if (mGPSMarker != null) {
			mGPSMarker.hideInfoWindow();
		}
	}

	@Override
	public void onInfoWindowClick(Marker arg0) {
		hideInfowindow();
	}

	@Override
	public View getInfoContents(Marker arg0) {
		return null;
	}

	/**
	 * Hides the window when the kid marker is visible and shows it otherwise. Returning false
	 * keeps the map's default marker-click handling as well.
	 */
	@Override
	public boolean onMarkerClick(Marker arg0) {
		if (arg0 != null) {
			arg0.setTitle("");
			if (mGPSMarker.isVisible()) {
				LogUtils.d(TAG, "隐藏InfoWindow");
				hideInfowindow();
			} else {
				LogUtils.d(TAG, "显示InfoWindow");
				arg0.showInfoWindow();
			}
		}
		return false;
	}

	@Override
	public void onMapClick(LatLng arg0) {
		// Tapping empty map closes the kid marker's info window.
		if (mGPSMarker != null && mGPSMarker.isVisible()) {
			LogUtils.d(TAG, "隐藏InfoWindow");
			hideInfowindow();
		}
	}

	/**
	 * Every resume refetches the kid list, which restarts the timers, and re-acquires the wake
	 * lock. isActivityRunning = true allows the no-kid dialog to show.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		FRISTLOC = true;
		mapView.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
		isActivityRunning = true;
		getAllBaby();
        if(wakeLock != null) {
            wakeLock.acquire();
        }
	}

	/**
	 * Removes all markers and circles. mGPSMarker still refers to the removed marker until setMark
	 * replaces it.
	 */
	private void clearMap() {
        aMap.clear();
	}

	/**
	 * Draws one location: inflates the marker layout, fills the avatar, battery and signal, adds
	 * the marker, then places it and draws the circle. pointType is only logged here. The avatar
	 * comes from the list entry at CurrentPupPos.
	 */
	private void setMark(double Latitude, double Longitude,double radius,int shifting,int pointType) {
		final LatLng receivedPosition = new LatLng(Latitude, Longitude);

		// Stored in markerLayout; a new layout is inflated for every point.
		markerLayout = LayoutInflater.from(this).inflate(R.layout.marke_info_window, null);
		CircleImageView iv_userimg = (CircleImageView) markerLayout.findViewById(R.id.iv_userimg);
		ImageView iv_signle = (ImageView) markerLayout.findViewById(R.id.iv_signle);
		ImageView iv_battery = (ImageView) markerLayout.findViewById(R.id.iv_battle);
		int pos = sp.readInteger("CurrentPupPos");

			String icon = "";
			// The size check keeps pos inside the list; otherwise icon stays empty and no image is
			// loaded.
			if(babyGroupList != null && babyGroupList.size() != 0 && babyGroupList.size() > pos) {
			    if(babyGroupList.get(pos).getIcon() != null) {
					if(!babyGroupList.get(pos).getIcon().equals("")) {
                        icon = CommonURL.DOWNLOAD_BASE_URL + babyGroupList.get(pos).getIcon();
                    }
                }
            }
			// Electricity and intensity are parsed as integers when present, so a non-numeric
			// string throws NumberFormatException.
			String elec = locationInfo.getData().getElectricity();
			String signle = locationInfo.getData().getIntensity();
			if(elec != null && !elec.equals("")) {
                setElec(Integer.parseInt(elec),iv_battery);
            }
			if(signle != null && !signle.equals("")) {
                setSignle(Integer.parseInt(signle),iv_signle);
            }
			sp.saveString("currentBabyIcon",icon);
			LogUtils.e(TAG,"market图标:"+pos+"-------"+icon);
			if(!icon.equals("")) {
                ImageLoader.getInstance().displayImage(icon, iv_userimg);
            }

			// The icon is a snapshot of markerLayout taken at this moment, and the marker is added
			// before it has a position.
			BitmapDescriptor bd = BitmapDescriptorFactory.fromView(markerLayout);
			mGPSMarker = aMap.addMarker(new MarkerOptions().icon(bd).title("").draggable(false));
			mGPSMarker.showInfoWindow();

		LatLng ll = receivedPosition;
		// Shifting values 0, 2 and 3 are converted by CommonUtil.ConverterLatLng; any other value
		// uses the received coordinates as they are.
		if (shifting == 2 || shifting == 3 || shifting == 0) {
			LogUtils.e(TAG,"最新位置--需要纠偏  pointType--"+pointType+"  shifting--" + shifting);
			ll = CommonUtil.ConverterLatLng(new LatLng(Latitude, Longitude),
					shifting,this);
		}

		mGPSMarker.setPosition(ll);

		drawCircle(ll, radius);

		// The converted position is saved for the recentre button.
		sp.saveString("currentLatitude", String.valueOf(ll.latitude));
		sp.saveString("currentLongitude", String.valueOf(ll.longitude));

		// The camera moves only on the first point after FRISTLOC was set; later points update the
		// marker without moving the view.
		if (FRISTLOC) {
			FRISTLOC = false;
			CameraUpdate c = CameraUpdateFactory.newLatLngZoom(ll, 17f);
			aMap.animateCamera(c);
		}
	}

	/**
	 * Levels 0 to 5 map to six battery images, and any other value shows the empty one; for
	 * example, 3 shows battery_six.
	 */
	private void setElec(int level, ImageView iv) {
		LogUtils.d(TAG,"电量:"+level);
		switch (level) {
		case 0:
			LogUtils.e(TAG,"设置电量");
			iv.setImageResource(R.drawable.battery_zero);
			break;
		case 1:
			iv.setImageResource(R.drawable.battery_two);

			break;
		case 2:
			iv.setImageResource(R.drawable.battery_four);

			break;
		case 3:
			iv.setImageResource(R.drawable.battery_six);
			break;
		case 4:
			iv.setImageResource(R.drawable.battery_eight);
			break;
		case 5:
			iv.setImageResource(R.drawable.battery_full);
			break;
		default:
			iv.setImageResource(R.drawable.battery_zero);
			break;

		}
	}

	/**
	 * Levels 0 to 4 map to five signal images, and any other value shows signal_zero.
	 */
	private void setSignle(int level, ImageView iv) {
		LogUtils.d(TAG,"信号:"+level);
		switch (level) {
		case 0:
			LogUtils.e(TAG,"设置信号");
			iv.setImageResource(R.drawable.signal_zero);
			break;
		case 1:
			iv.setImageResource(R.drawable.signal_one);

			break;
		case 2:
			iv.setImageResource(R.drawable.signal_two);

			break;
		case 3:
			iv.setImageResource(R.drawable.signal_three);
			break;
		case 4:
			iv.setImageResource(R.drawable.signal_four);
			break;
		default:
			iv.setImageResource(R.drawable.signal_zero);
			break;
		}
	}

	/**
	 * The layout inflated by the latest setMark call.
	 */
	private View markerLayout;


	/**
	 * 发送H、M指令
	 */
	private void sendHMOrder() {
		// Runs on the HM Timer thread. It reads CurrentKidImei on each tick, so it follows the
		// current kid, and posts the fixed content "#SM#5#". When offline each tick posts
		// MSG_NETWORK_FAIL.
		if (NetWorkUtils.getInstance(this).getConnectState() != NetWorkUtils.NetWorkState.NONE) {
			JSONObject jsonCall = new JSONObject();
			jsonCall.put("imei",sp.readString("CurrentKidImei"));
			LogUtils.e(TAG,"给imei发送HM："+sp.readString("CurrentKidImei"));
			jsonCall.put("content","#SM#5#");
			OkHttpUtils utils = new OkHttpUtils(this);
			utils.Post(CommonURL.INSTRUCTION_SEND, jsonCall, new ResultCallback<String>() {
				@Override
				public void onError(Request request, Exception e) {

				}

				@Override
				public void onResponse(String response) {
					JSONObject json = JSONObject.parseObject(response);
					int status = json.getIntValue("status");
				}
			});
		} else {
			mHandler.obtainMessage(MSG_NETWORK_FAIL).sendToTarget();
		}
	}

	/**
	 * First run is immediate, then every 60000 ms. A Timer or TimerTask that is already scheduled
	 * or cancelled cannot be scheduled again, so callers run stophmTimer first.
	 */
	private void startHMTimer() {
		LogUtils.e(TAG,"   startHMTimer");
		if (mHMTimer == null) {
            mHMTimer = new Timer();
		}

		if (mHMTimerTask == null) {
            mHMTimerTask = new TimerTask() {
				@Override
				public void run() {
                    sendHMOrder();
				}
			};
		}

		if (mHMTimer != null && mHMTimerTask != null) {
            mHMTimer.schedule(mHMTimerTask, 0, 60*1000);
		}
	}

	/**
	 * Cancels both objects and sets them to null, so the next start creates a fresh Timer and
	 * TimerTask.
	 */
	private void stophmTimer() {
		LogUtils.e(TAG, "  stopHMTimer ");
		if (mHMTimer != null) {
            mHMTimer.cancel();
            mHMTimer = null;
		}

		if (mHMTimerTask != null) {
            mHMTimerTask.cancel();
            mHMTimerTask = null;
		}
	}

	/**
	 * First poll is immediate, then every 12000 ms; the same stop-before-start rule as
	 * startHMTimer applies.
	 */
	private void startTimer() {
		LogUtils.e(TAG,"   startTimer");
		if (mTimer == null) {
			mTimer = new Timer();
		}

		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					mHandler.obtainMessage(START_LOADING).sendToTarget();
					getLocation(sp.readInteger("CurrentKidId"));
					LogUtils.e(TAG, "加载点位  onResume()");
				}
			};
		}

		if (mTimer != null && mTimerTask != null)
			mTimer.schedule(mTimerTask, 0, 12000);
	}

	/**
	 * Cancels and clears the polling timer and task; the handler calls this before each
	 * startTimer.
	 */
	private void stopTimer() {
		LogUtils.e(TAG, "  stopTimer ");
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	@Override
	protected void onPause() {
		// Stops everything the screen started: polling, location, command timer and countdown.
		// alarmKidId goes back to -1, so the kid from the intent is used only on the first resume.
		super.onPause();
		FRISTLOC = true;
		mapView.onPause();
		stopTimer();
		deactivate();
        stophmTimer();
        stopCountDownTimer();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
        if(wakeLock != null) {
            wakeLock.release();
        }
        alarmKidId = -1;
		isActivityRunning = false;
		firstGetPositionTime = 0;
		requestPointCount = 0;
	}

	@Override
	protected void onStop() {
		// Ensures the camera recentres on the next point after the screen returns.
		super.onStop();
		FRISTLOC = true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The map view needs its state saved alongside the activity's.
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// The popup is dismissed before teardown so its window does not outlive the activity. The
		// saved coordinates are blanked, which disables the recentre button until a new point
		// arrives.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		LogUtils.e(TAG, "DoudingActivityonDestroy");
		mapView.onDestroy();
		super.onDestroy();
		sp.saveString("currentLatitude", "");
		sp.saveString("currentLongitude", "");
	}

    /**
     * 提示还没有绑定宝贝，确定后跳转到添加宝贝页面
     */
    private void showAlrtDialog(String title,String msg) {
        // Walks up getParent to the top activity so the dialog attaches there; OK opens
        // AddBabyActivity and Cancel does nothing.
        Activity topActivity = this;
        while (topActivity.getParent() != null) {
            topActivity = topActivity.getParent();
        }
        new MyAlertDialog(topActivity).builder().setTitle(title).setMsg(msg)
                .setPositiveButton("确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intentToAdd = new Intent(DoudingActivity.this,AddBabyActivity.class);
                        startActivity(intentToAdd);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    private void showWatchOnLineAlrtDialog(String title,String msg,final String phone) {
        Activity topActivity = this;
        while (topActivity.getParent() != null) {
            topActivity = topActivity.getParent();
        }
        new MyAlertDialog(topActivity).builder().setTitle(title).setMsg(msg)
                .setPositiveButton("确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Sends a fixed SMS to the watch number; the waiting message shows only
                        // when sendSms returns true.
                        boolean isSuccess = CommonUtil.sendSms(phone,"9yub#0000#");
                        if(isSuccess) {
                            showMsg("等待手表上线..");
                        }
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

	/**
	 * Created with the default constructor during activity construction, so it is bound to the UI
	 * thread's Looper. Network callbacks and Timer threads post here, and view updates happen in
	 * handleMessage.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
            // The same spinner that the list and location results hide.
            case START_LOADING:{
                pbLoading.setVisibility(View.VISIBLE);
                break;
            }
			// ISBABY records that a list reply has arrived.
			case MSG_BABY_GROUP_OK: {
                pbLoading.setVisibility(View.GONE);
                ISBABY = true;
				MyJsonMessage<list<BabyInfoBean>> babyInfoList = (MyJsonMessage<list<BabyInfoBean>>) msg.obj;
				// Clears the old list before it is replaced or found empty.
				if (babyGroupList != null) {
					babyGroupList.clear();
				}
				// No data or an empty list means no kid is bound. The map is cleared, the title
				// reset and the add prompt shown only while the screen is in front and not finishing.
				if (babyInfoList.getData() == null || babyInfoList.getData().getList() == null || babyInfoList.getData().getList().isEmpty()) {
                    if(isActivityRunning && !isFinishing()) {
                        clearMap();
                        titltName.setText("豆盯");
                        showAlrtDialog("提示","您还没有绑定宝贝!");
                    }
                    break;
				} else {
                    LogUtils.e(TAG,"小孩组链表的长度："+babyInfoList.getData().getList().size());
					// The server list becomes babyGroupList, the list that CurrentPupPos indexes.
					babyGroupList = babyInfoList.getData().getList();

                    if(babyInfoList.getData().getList() != null) {

						for (int i = 0; i < babyInfoList.getData().getList().size(); i++) {
							LogUtils.e(TAG, "当前小孩的KidId:" + i + "::::" + babyInfoList.getData().getList().get(i).getId());
							// Stores each kid id as KidId_0, KidId_1 and so on; KidId_0 is the
							// fallback below.
							sp.saveInteger("KidId_"+i,babyInfoList.getData().getList().get(i).getId());
						}
						// Restore the previous selection, or the kid requested by the starting
						// intent. If the id is in the list, its index becomes CurrentPupPos and its
						// IMEI CurrentKidImei; otherwise the first kid is selected.
						// Example: a saved id at index 2 gives CurrentPupPos 2.
						if(alarmKidId != -1) {
							// An id from the starting intent replaces the saved selection before
							// the lookup.
							sp.saveInteger("CurrentKidId",alarmKidId);
						}
						boolean isFindKid = false;
						for(int i = 0;i < babyInfoList.getData().getList().size();i++) {
							int currentKidId = sp.readInteger("CurrentKidId");
							if(currentKidId == babyInfoList.getData().getList().get(i).getId()) {
								isFindKid = true;
                                LogUtils.e(TAG,"CurrentPupPos 在列表的位置..."+i);
								sp.saveInteger("CurrentPupPos",i);
								sp.saveString("CurrentKidImei",babyInfoList.getData().getList().get(i).getImei());
                                break;
							}
						}
						// An id missing from the list is reset to -1 so the next step selects the
						// first kid.
						if(!isFindKid) {
                            sp.saveInteger("CurrentKidId",-1);
                        }

						if(sp.readInteger("CurrentKidId") == -1) {
                            sp.saveInteger("CurrentKidId",sp.readInteger("KidId_"+0));
                            sp.saveString("CurrentKidImei",babyInfoList.getData().getList().get(0).getImei());
                            sp.saveInteger("CurrentPupPos",0);

							LogUtils.d(TAG, "设置标题栏小孩名称为第一个：" + babyInfoList.getData().getList().get(0).getKidName());
                            titltName.setText(babyInfoList.getData().getList().get(0).getKidName());
                        }else {
                            // A found kid's title comes from the index just saved as
                            // CurrentPupPos.
                            int pos = sp.readInteger("CurrentPupPos");
 							LogUtils.e(TAG,"标题显示的名字在列表的位置..."+pos);
                            titltName.setText(babyGroupList.get(pos).getKidName());
                        }
                        // Starting time for deciding whether later points are new.
                        firstGetPositionTime = System.currentTimeMillis();
						//选中手表，完位，发送HM 指令
                        if(isCNet(sp.readString("CurrentKidImei"))) {
                            // SMS path: sends "KQGPS" to the selected watch and starts the
                            // 180-second countdown that resends it if no new point arrives.
                            String HM = "KQGPS";
                            int pos = sp.readInteger("CurrentPupPos");
                            CommonUtil.sendSms(babyGroupList.get(pos).getPhone(), HM);
                            startCountDownTimer(babyGroupList.get(pos).getPhone());
                        }else {
                            // Stopped before starting because a scheduled Timer cannot be
                            // scheduled again.
                            stophmTimer();
                            startHMTimer();
                        }
                        // Polling restarts from scratch on every list reply, beginning with an
                        // immediate location request.
                        stopTimer();
                        startTimer();
                    }
				}

                // The intent's kid is applied again: title, index and an immediate location
                // request. The loop breaks at the first match.
                if(alarmKidId != -1) {
                    for(int i = 0;i < babyGroupList.size();i++) {
                        if(alarmKidId == babyGroupList.get(i).getId()) {
                            LogUtils.e(TAG,"CurrentPupPos 在列表的位置..."+i);
                            sp.saveInteger("CurrentPupPos",i);
                            sp.saveInteger("CurrentKidId",alarmKidId);
                            titltName.setText(babyGroupList.get(i).getKidName());
                            getLocation(alarmKidId);
                            break;
                        }
                    }
                }
                break;
			}
			case MSG_BABY_GROUP_FAIL:
                // Hides the spinner that getAllBaby showed.
                pbLoading.setVisibility(View.GONE);
				break;
			case MSG_NETWORK_FAIL:
				// Shown for each offline attempt, including each timer tick.
				SVProgressHUD.showInfoWithStatus(DoudingActivity.this,"网络异常....",SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
				break;
			case MSG_LOCATION_OK: { // 获取位置信息成功
                // A reply without data clears the map and blanks CurrentLa and CurrentLg.
                MyJsonMessage<BabyLatestLocationBean> LocationInfo_tmp = (MyJsonMessage<BabyLatestLocationBean>) msg.obj;
				//判断获取的位置知否为空，如果为空就显示无最新位置，清空大头针以及标注，设置界面显示为无最新位置
                if(LocationInfo_tmp.getData() == null) {
                    pbLoading.setVisibility(View.GONE);
                    clearMap();
                    showMsg("没有最新位置");
                    sp.saveString("CurrentLa", "");
					sp.saveString("CurrentLg", "");
                    break;
                }
				locationInfo = (MyJsonMessage<BabyLatestLocationBean>) msg.obj;
				LogUtils.d(TAG,"定位得到的最新时间为:"+locationInfo.getData().getCreateDate());
                // cWatchPointTime is set only on the first reply after a reset; cWatchNewPointTime
                // follows every reply, which lets MyCount detect whether a newer point arrived.
                if(TextUtils.isEmpty(cWatchPointTime)) {
                    cWatchPointTime = locationInfo.getData().getCreateDate();
                }
                cWatchNewPointTime = locationInfo.getData().getCreateDate();
				// Nothing is drawn when LatitudeAndLongitudeTest.CheckLocation rejects the
				// coordinates.
				if (LatitudeAndLongitudeTest.CheckLocation(locationInfo.getData().getLatitude(),locationInfo.getData().getLongitude())) {
					clearMap();
					// Both branches hide the spinner; isNewPointTime compares the tracking start
					// time with the point's createDate parsed as yyyy-MM-dd HH:mm:ss.
					if(TimeUtils.isNewPointTime(firstGetPositionTime,TimeUtils.timeFormatToLong(cWatchNewPointTime,"yyyy-MM-dd HH:mm:ss"))) { //新的点位
                        pbLoading.setVisibility(View.GONE);
                        LogUtils.i(TAG,"返回新的点位....");
                    }else {
						LogUtils.i(TAG,"不是新的点位");
                        pbLoading.setVisibility(View.GONE);
                    }
                    if(locationInfo.getData().getLatitude() != null && locationInfo.getData().getLongitude() != null) {
						if(locationInfo.getData().getLatitude() != null && locationInfo.getData().getLongitude() != null) {
							// A latitude or longitude of exactly "0" is rejected before parsing.
							if(locationInfo.getData().getLatitude().equals("0") || locationInfo.getData().getLongitude().equals("0")) {
                                showMsg("经纬度格式错误");
                                break;
                            }
                            double Latitude = Double.parseDouble(locationInfo.getData().getLatitude());
                            double Longitude = Double.parseDouble(locationInfo.getData().getLongitude());
                            sp.saveString("CurrentLa", locationInfo.getData().getLatitude());
                            sp.saveString("CurrentLg", locationInfo.getData().getLongitude());
                            aMap.clear();
							// The circle radius comes from preci, or 0 when it is empty.
							double radius = 0;
							if(!TextUtils.isEmpty(locationInfo.getData().getPreci())) {
								radius = Double.parseDouble(locationInfo.getData().getPreci());
							}
                            int shifting = locationInfo.getData().getShifting();
                            String pointType = locationInfo.getData().getPointType();
                            // pointType must be an integer string, because Integer.parseInt throws
                            // otherwise.
                            setMark(Latitude, Longitude,radius,shifting,Integer.parseInt(pointType));
                        }else {
                            showMsg("经纬度格式错误");
                        }
                    }else {
                        LogUtils.e(TAG,"经纬度格式错误");
                    }
				}
				break;
			}

			default:
				break;
			}
		}
	};

	/**
	 * Countdown started for watches on the SMS path. onFinish compares the two timestamps: if the
	 * latest createDate still equals the first one seen after the reset, it shows a warning and
	 * sends "KQGPS" again to phone.
	 */
	class MyCount extends CountDownTimer {
		private String phone;

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public MyCount(long millisInFuture,long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			if(cWatchNewPointTime.equals(cWatchPointTime)) {
                Toast.makeText(getApplicationContext(),"手表没有新的点位上传，请检查手表状态.",Toast.LENGTH_SHORT).show();
                String HM = "KQGPS";
                if(!TextUtils.isEmpty(phone)) {
                    LogUtils.e(TAG,"倒计时C网。。。重发短信");
                    CommonUtil.sendSms(phone,HM);
                }
            }
		}

		/**
		 * Ticks every second but does nothing until the countdown finishes.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

    //是否处于进行点位的Activity中
    private boolean isActivityRunning = true;
    /**
     * The countdown currently running, if any.
     */
    private MyCount mcCWatch;

    /**
     * Cancels any running countdown first, so only one exists. It runs 180000 ms, three minutes,
     * with one-second ticks.
     */
    private	void startCountDownTimer(String phone) {
        stopCountDownTimer();
        mcCWatch = new MyCount(180000, 1000);
        mcCWatch.setPhone(phone);
        mcCWatch.start();
       LogUtils.e(TAG,"startCountDownTimer");
    }

    /**
     * Cancels the countdown but keeps the reference; calling cancel again on it is harmless.
     */
    private	void stopCountDownTimer() {
		if(mcCWatch != null) {
            mcCWatch.cancel();
            LogUtils.e(TAG,"stopCountDownTimer");
        }
    }
}
