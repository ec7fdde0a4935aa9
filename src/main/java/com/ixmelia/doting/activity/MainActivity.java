/*
 * Main tabbed screen: it hosts four fragments in one container and switches them from the bottom
 * bar by hiding and showing. It owns a socket service that it binds and starts on each resume, and
 * unbinds and stops in onDestroy along with the heartbeat service. onCreate registers three
 * receivers: network changes (shows an error bar and logs in again after a reconnect), a logout
 * broadcast that finishes the screen, and a message broadcast that only logs. After setup it
 * fetches the user's kid list. It prompts to add a kid if the list is empty, and between hours 0
 * and 7 it texts a fixed command to the selected kid's phone.
 */
package com.ixmelia.doting.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.ActivityCollector;
import com.ixmelia.doting.activity.base.AppManager;
import com.ixmelia.doting.activity.base.BaseFragmentActivity;
import com.ixmelia.doting.bean.json.DataList;
import com.ixmelia.doting.bean.json.Kid;
import com.ixmelia.doting.bean.json.MyJsonMessage;
import com.ixmelia.doting.bean.json.User;
import com.ixmelia.doting.fragment.Fragment_Find;
import com.ixmelia.doting.fragment.Fragment_Home;
import com.ixmelia.doting.fragment.Fragment_Me;
import com.ixmelia.doting.fragment.Fragment_chat;
import com.ixmelia.doting.service.HeartbeatService;
import com.ixmelia.doting.service.SendWebSocketService;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.CommonUtil;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.utils.NetWorkUtils;
import com.ixmelia.doting.utils.OkHttpUtils;
import com.ixmelia.doting.utils.SharePreferenceUtils;
import com.ixmelia.doting.utils.TimeUtils;
import com.ixmelia.doting.view.MyAlertDialog;
import com.zhy.http.okhttp.callback.ResultCallback;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {
	private String TAG = "MainActivity";

	public Fragment_Home homefragment;
	private Fragment_chat fridensfragment;
	private Fragment_Find foundfragment;
	private Fragment_Me mefragment;
	private Fragment[] fragments;
	private ImageView[] imagebuttons;
	private TextView[] textviews;

	private TextView txt_title;
	private ImageView img_right;
	private ImageView img_back;

	/**
	 * Static, so the unread badge view is shared by every instance and can be reached without a
	 * reference to this activity; it is set in initTabView.
	 */
	public static TextView tvUnread;
	/**
	 * Tab being switched to; the switch code compares it with currentTabIndex, and both index into
	 * fragments, imagebuttons and textviews (0 to 3).
	 */
	private int index;

	private int currentTabIndex;

	private String connectMsg = "";
	/**
	 * True once a disconnect has been seen; only then does a later connection trigger autoLogin.
	 * It starts false, so no login happens until the network has dropped once.
	 */
	private boolean isUnNetWorkToNetWork;
	private ConnectivityManager mConnectivityManager;
	private NetworkInfo netInfo;

	private View layout_bar;
	private View error_layout;
	private SharePreferenceUtils sp;
	private LoginOutReceiver loginOutReceiver; // 接收退出广播

	private String userId = "";

	private Toast signOutToast;
	private Intent intentService;
	// 控制sevice的绑定
	@SuppressWarnings("static-access")
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			LogUtils.e(TAG, "onServiceDisconnected");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtils.e(TAG, "onServiceConnected");
			// Stores the binder in the static field so code outside this instance can reach the
			// socket service; it stays null until the bind completes.
			binder = (SendWebSocketService.WebSocketClientBinder) service;
		}
	};
	public static SendWebSocketService.WebSocketClientBinder binder = null;


	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only logs; it does not touch tvUnread.
			LogUtils.v(TAG, "主机界面收到消息，设置未读标记");
		}
	};


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		AppManager.addActivity(this);
		LogUtils.e(TAG, "onCreate...");

		// Must run before the kid request below, because it loads userId from preferences and the
		// request URL is built from it.
		initTabView();
		sp = SharePreferenceUtils.getInstance(MainActivity.this);
		IntentFilter filter = new IntentFilter(CommonURL.LOGIN_OUT_RECEIVRR);
		loginOutReceiver = new LoginOutReceiver();
		// Every receiver registered here is unregistered in onDestroy; the registrations and
		// unregistrations must stay paired.
		this.registerReceiver(loginOutReceiver, filter);

		IntentFilter filterChat = new IntentFilter();
		filterChat.addAction(CommonURL.MESSAGE_RECEIVRR);
		this.registerReceiver(msgReceiver, filterChat);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(myNetReceiver, mFilter);



		LogUtils.e(TAG, "获取孩子列表");
		// The URL is GET_KID_LIST + "/" + userId; the empty JSON body means the id in the path is
		// the only input.
		new OkHttpUtils(MainActivity.this).Post(CommonURL.GET_KID_LIST + "/"
				+ userId, new JSONObject(), new ResultCallback<MyJsonMessage<DataList<Kid>>>() {

			@Override
			public void onError(Request arg0, Exception arg1) {

			}

			@Override
			public void onResponse(MyJsonMessage<DataList<Kid>> message) {
				// A null data object, a null list and an empty list all count as "no kid bound"
				// and show the add-kid prompt.
				if(message.getData()==null || message.getData().getList()==null || message.getData().getList().isEmpty()){
					showAlrtDialog("提示", "您还没有绑定宝贝!");

				}else{
					// Hours 0 through 7 inclusive send the SMS, so a reply in hour 7 sends it and
					// a reply in hour 8 does not.
					int time = TimeUtils.getCurrentHour(System.currentTimeMillis());
					if(time>=0 && time<=7){
						// Defaults to the first kid. If no id matches the stored "CurrentKidId",
						// the SMS goes to list entry 0. Example: ids [5, 9] with stored id 9 give
						// position 1.
						int kidPosition=0;
						for (int i = 0; i < message.getData().getList().size(); i++) {
							int currentKidId = sp.readInteger("CurrentKidId");
							if(currentKidId==message.getData().getList().get(i).getId()){
								kidPosition=i;
								break;
							}
						}
						LogUtils.e(TAG,"0-7时间段发送短信....");
						CommonUtil.sendSms(message.getData().getList().get(kidPosition).getPhone(),"9yub#0000#");

					}
				}
			}

		});

	}

	/**
	 * Posts a fixed instruction for the given imei. A nonzero status in the reply makes it call
	 * itself again with the same imei, so it repeats until the server answers 0 or the request
	 * errors.
	 */
	private void setGPSTime(String imei){
		final JSONObject json = new JSONObject();
		json.put("imei", imei);
		json.put("content", "#GPS#60#");
		new OkHttpUtils(MainActivity.this).Post(CommonURL.INSTRUCTION_SEND, json,  new ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
			}
			@Override
			public void onResponse(String response) {
				int status = JSONObject.parseObject(response).getIntValue("status");
				if(status !=0){
					setGPSTime(imei);
				}
			}
		});
	}
	/**
	 * 主界面tab初始化
	 */
	private void initTabView() {
		homefragment = new Fragment_Home();
		fridensfragment = new Fragment_chat();
		foundfragment = new Fragment_Find();
		mefragment = new Fragment_Me();
		// Array order defines the tab indices: 0 home, 1 chat, 2 find, 3 me. The view arrays below
		// follow the same order.
		fragments = new Fragment[]{homefragment, fridensfragment, foundfragment, mefragment};

		imagebuttons = new ImageView[4];
		imagebuttons[0] = (ImageView) findViewById(R.id.ib_weixin);
		imagebuttons[1] = (ImageView) findViewById(R.id.ib_contact_list);
		imagebuttons[2] = (ImageView) findViewById(R.id.ib_find);
		imagebuttons[3] = (ImageView) findViewById(R.id.ib_profile);
		// Tab 0 starts selected, matching currentTabIndex's default of 0 and the home fragment
		// being shown first.
		imagebuttons[0].setSelected(true);

		textviews = new TextView[4];
		textviews[0] = (TextView) findViewById(R.id.tv_weixin);
		textviews[1] = (TextView) findViewById(R.id.tv_contact_list);
		textviews[2] = (TextView) findViewById(R.id.tv_find);
		textviews[3] = (TextView) findViewById(R.id.tv_profile);
		textviews[0].setTextColor(0xFF04F6C2);

		// 添加显示第一个fragment
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, homefragment).add(R.id.fragment_container, fridensfragment).add(R.id.fragment_container, mefragment).add(R.id.fragment_container, foundfragment).hide(fridensfragment).hide(mefragment).hide(foundfragment)
				.show(homefragment).commit();



		// The title bar views are looked up inside layout_bar, and tv_unread inside layout_bottom,
		// so ids repeated in other parts of the layout cannot be picked up.
		layout_bar = findViewById(R.id.layout_bar);
		img_back = (ImageView) layout_bar.findViewById(R.id.img_back);
		txt_title = (TextView) layout_bar.findViewById(R.id.txt_title);
		img_right = (ImageView) layout_bar.findViewById(R.id.img_right);
		tvUnread = (TextView) findViewById(R.id.layout_bottom).findViewById(R.id.tv_unread);
		img_right.setBackgroundResource(R.drawable.main_add);
		img_back.setVisibility(View.GONE);
		txt_title.setText(R.string.chat);

		error_layout = findViewById(R.id.error_item);
		error_layout.setOnClickListener(this);
		img_right.setOnClickListener(this);

		// This is the only place in this class that reads userId into the field; autoLogin later
		// updates preferences but not this field.
		userId=SharePreferenceUtils.getInstance(this).readString("userId");

	}

	/**
	 * button点击事件
	 *
	 * @param view
	 */
	public void onTabClicked(View view) {
		// An id that matches no case leaves index unchanged. Since index equals currentTabIndex
		// after each switch, nothing is swapped.
		switch (view.getId()) {
			case R.id.re_weixin:// 底部选项卡:微聊
				index = 0;
				if(homefragment!=null){
				}

				txt_title.setText(R.string.chat);

				img_right.setVisibility(View.GONE);
				break;
			case R.id.re_contact_list:// 底联系人
				index = 1;
				txt_title.setText(R.string.contacts);
				img_right.setVisibility(View.VISIBLE);
				break;
			case R.id.re_find:// 发现
				index = 2;
				txt_title.setText((R.string.discover));
				img_right.setVisibility(View.GONE);
				break;
			case R.id.re_profile:// 我
				index = 3;
				txt_title.setText(R.string.me);
				img_right.setVisibility(View.GONE);
				break;
		}
		// Hiding the old fragment and showing the new one keeps every fragment's state. All four
		// are added in initTabView, so the isAdded branch only matters if one was removed.
		if (currentTabIndex != index) {
			FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
			trx.hide(fragments[currentTabIndex]);
			if (!fragments[index].isAdded()) {
				trx.add(R.id.fragment_container, fragments[index]);
			}
			trx.show(fragments[index]).commit();
		}
		// The old tab is deselected before the new one is selected, so when both are the same tab
		// it still ends up selected.
		imagebuttons[currentTabIndex].setSelected(false);
		// 把当前tab设为选中状态
		imagebuttons[index].setSelected(true);
		textviews[currentTabIndex].setTextColor(0xFFFFFFFF);
		textviews[index].setTextColor(0xFF04F6C2);
		currentTabIndex = index;
	}

	/**
	 * 网络断开后重新连上时自动登录一次
	 * */
	private void autoLogin(final String name, final String pwd) {
		final JSONObject json = new JSONObject();
		json.put("userName", name);
		json.put("password", pwd);
		json.put("loginType", 1);
		// The device token read from preferences is appended to the login URL path; the body
		// carries the name, password and loginType 1.
		new OkHttpUtils(MainActivity.this.getApplicationContext()).Post(CommonURL.LOGIN + "/"
				+ SharePreferenceUtils.getInstance(getApplicationContext()).readString("deviceToken"), json, new ResultCallback<MyJsonMessage<User>>() {

			@Override
			public void onError(Request arg0, Exception arg1) {
			}

			@Override
			public void onResponse(final MyJsonMessage<User> message) {
				// Only status 0 saves the new token and userId. Other statuses and request errors
				// leave the stored values as they were.
				if (message.getStatus() == 0) {
					LogUtils.e(TAG, "断网后从新连接自动登录    成功了");
					SharePreferenceUtils sp = SharePreferenceUtils.getInstance(getApplicationContext());
					sp.saveString("token", message.getToken());
					sp.saveString("userId", String.valueOf(message.getData().getId()));
				}
			}
		});
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		//启动服务
		intentService = new Intent(this, SendWebSocketService.class);
		// The service gets the socket URL and the current token as extras. Re-reading the token on
		// each resume picks up a token that autoLogin saved.
		intentService.putExtra("wsuri", CommonURL.WS_URL);
		intentService.putExtra("token", SharePreferenceUtils.getInstance(this).readString("token"));
		bindService(intentService, conn, BIND_AUTO_CREATE);
		// Starting as well as binding keeps the service running independently of the binding;
		// onDestroy undoes both.
		startService(intentService);



		// onNewIntent calls setIntent, so an intent delivered to the running activity is the one
		// checked here on the following resume.
		Intent intent = getIntent();
		if(intent!=null){
			// showChatGroup == 1 repeats the tab switch code from onTabClicked with index 1
			// (contacts). Any other value, including the default -1, leaves the current tab.
			int showChatGroup=intent.getIntExtra("showChatGroup", -1);
			if(showChatGroup==1){
				index = 1;
				txt_title.setText(R.string.contacts);
				img_right.setVisibility(View.VISIBLE);
				if (currentTabIndex != index) {
					FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
					trx.hide(fragments[currentTabIndex]);
					if (!fragments[index].isAdded()) {
						trx.add(R.id.fragment_container, fragments[index]);
					}
					trx.show(fragments[index]).commit();
				}
				imagebuttons[currentTabIndex].setSelected(false);
				// 把当前tab设为选中状态
				imagebuttons[index].setSelected(true);
				textviews[currentTabIndex].setTextColor(0xFFFFFFFF);
				textviews[index].setTextColor(0xFF04F6C2);
				currentTabIndex = index;
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These three receivers match the registrations in onCreate.
		this.unregisterReceiver(myNetReceiver);
		unregisterReceiver(loginOutReceiver); // 要取消注册广播

		unregisterReceiver(msgReceiver); // 要取消注册广播
		// 停掉心跳服务
		Intent intentToStop =new Intent(MainActivity.this,HeartbeatService.class);
		this.stopService(intentToStop);

		// 停掉socket服务
		unbindService(conn);
		// The binding is released before stopService, so the service is stopped from both its
		// bound and started states.
		stopService(new Intent(MainActivity.this,SendWebSocketService.class));
		LogUtils.e(TAG, " main   onDestroy");
		
		AppManager.finishActivity(MainActivity.this);
	}

	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * is always more than 800 ms after it.
	 */
	private long firstTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:// 处理退出程序(监听back键)
				long secondTime = System.currentTimeMillis();// 确定连续两次点击的间隔时间
				// Two back presses within 800 ms exit. Example: a press at t=1000 shows the toast
				// and stores 1000; a press at t=1500 (500 ms later) finishes every collected
				// activity.
				if (secondTime - firstTime > 800) {
					signOutToast = Toast.makeText(MainActivity.this, "再按一次退出程序...", Toast.LENGTH_SHORT);
					signOutToast.show();
					// Returning true consumes the first press so the default back handling does
					// not also close the screen. On the exiting press flag stays false.
					flag = true;
					firstTime = secondTime;
				} else {
					ActivityCollector.finishAll();
					this.finish();// 结束应用程序
				}
				break;

		}
		return flag;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (signOutToast != null) {
			signOutToast.cancel();
		}

	}


	class MyNetReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked even though the filter lists only CONNECTIVITY_ACTION.
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				netInfo = mConnectivityManager.getActiveNetworkInfo();
				if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
					netInfo.getTypeName();
					// Only wifi, ethernet and mobile hide the error bar and may trigger a login.
					// Other connected types leave the bar and the reconnect flag unchanged.
					if (netInfo.getType() == ConnectivityManager.TYPE_WIFI || netInfo.getType() == ConnectivityManager.TYPE_ETHERNET || netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
						error_layout.setVisibility(View.GONE);
						// 增加自动登录
						if (isUnNetWorkToNetWork) {// 网络断开后又重新连上，才自动登录
							SharePreferenceUtils sp = SharePreferenceUtils.getInstance(getApplicationContext());
							String userName = sp.readString("userName");
							String passWord = sp.readString("passWord");
							// Login is attempted only when both the stored name and the stored
							// password are non-empty. The flag is cleared either way, so a later
							// connection without a new disconnect does not retry.
							if(!TextUtils.isEmpty(userName)&& !TextUtils.isEmpty(passWord)){
								autoLogin(userName, passWord);
							}


							isUnNetWorkToNetWork = false;
						}
					}
				} else {
					// No active network, or one that is unavailable or disconnected, shows the
					// error bar and marks the reconnect flag for the next connection.
					error_layout.setVisibility(View.VISIBLE);
					isUnNetWorkToNetWork = true;
					LogUtils.e("m_tag", "网络断开");
				}

			}
		}
	}

	private MyNetReceiver myNetReceiver = new MyNetReceiver();

	/**
	 * Finishing here leads to onDestroy, which unregisters the receivers and stops the services.
	 */
	private class LoginOutReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.e(TAG, "接收到退出的广播");
			MainActivity.this.finish();
		}
	}

	/**
	 * Used when the kid list is empty. The positive button opens the add-baby screen and the
	 * negative button's handler does nothing.
	 */
	private void showAlrtDialog(String title, String msg) {
		new MyAlertDialog(this).builder().setTitle(title).setMsg(msg).setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentToAdd = new Intent(MainActivity.this, AddBabyActivity.class);
				startActivity(intentToAdd);
			}
		}).setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		}).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.error_item:// 由于网络问题，出现的提示条
				// The error bar shown during outages opens the system network settings when
				// tapped.
				NetWorkUtils.openSetNetWork(getApplicationContext());
				break;
			default:
		}

	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		LogUtils.e(TAG, "onNewIntent    ");
		if (intent != null) {
			// A kidId extra other than -1 opens the map screen for that kid. An intent without the
			// extra only replaces the stored intent for onResume.
			int kidId = intent.getIntExtra("kidId", -1);
			if(kidId!=-1){
				LogUtils.e(TAG, "onNewIntent   自动前往地图界面....kidId.."+kidId);
				Intent intentToMap = new Intent(MainActivity.this, DoudingActivity.class);
				intentToMap.putExtra("kidId",kidId);
				startActivity(intentToMap);
			}
		}
	}
}
