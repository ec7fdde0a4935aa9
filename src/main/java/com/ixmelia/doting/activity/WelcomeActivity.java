/*
 * Splash screen that decides where the app starts. If a user name and password are saved in
 * preferences, it posts them to the login endpoint; otherwise it opens the login screen after one
 * second. A login reply with status 0 stores the token and user id, starts the heartbeat service,
 * inserts or refreshes the local User row, starts group loading and opens the main screen. A
 * network error or any other status opens the login screen instead. It also enables the push
 * agent, whose registration callback saves the device token into the same preferences that the
 * login URL reads.
 */
package com.ixmelia.doting.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.asynctask.LoadGroupAsynTask;
import com.ixmelia.doting.bean.json.MyJsonMessage;
import com.ixmelia.doting.bean.json.User;
import com.ixmelia.doting.interfacer.OnProgressBarListener;
import com.ixmelia.doting.service.DownloadService;
import com.ixmelia.doting.service.HeartbeatService;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.FileUtils;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.utils.OkHttpUtils;
import com.ixmelia.doting.utils.SharePreferenceUtils;
import com.zhy.http.okhttp.callback.ResultCallback;

import java.util.List;
import java.util.Set;

import org.litepal.crud.DataSupport;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener,
		OnProgressBarListener {

	protected static final String TAG = "WelcomeActivity";
	private static final int MSG_GROUP_SUCCESS = 35;
	private static final int MSG_GROUP_FAIL = 34;
	private ImageView bg;
	private SharePreferenceUtils sp;

	private static final int MSG_GROUP_MEMBER_SUCCESS = 2390;
	private static final int MSG_GROUP_MEMBER_FAIL = 2134;

	private String versiontext;
	private Bitmap welcomeBtmap;

	private PushAgent mPushAgent;

	@Override
	public void onProgressChange(int curProgress, int maxProgress) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because Android rejects window
		// features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 设置全屏

		setContentView(R.layout.activity_welcome);
		sp = SharePreferenceUtils.getInstance(WelcomeActivity.this);
		initViews();
		initEvents();

		LogUtils.e("m_tagq", "welcomeActivity——oncreate");
		FileUtils fileutils = new FileUtils(WelcomeActivity.this);
		fileutils.checkCreatErrorFolder();

		// The saved credentials pick the route. Both must be non-empty to try auto-login, so a
		// missing or empty user name or password goes to the delayed login screen.
		SharePreferenceUtils sp = SharePreferenceUtils
				.getInstance(WelcomeActivity.this);
		String userName = sp.readString("userName");
		String passWord = sp.readString("passWord");
		if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(passWord)) {
			LogUtils.e("WelcomeActivity", "自动登录");
			autoLogin(userName, passWord);
		} else {
			toLogin();
		}

		versiontext = getVersion();
		LogUtils.e("versiontext", "--->" + versiontext);

		printKeyValue();

		// autoLogin has already been called above, so its URL uses a device token saved by an
		// earlier registration. The callback passed to enable saves the token for later launches.
		mPushAgent = PushAgent.getInstance(WelcomeActivity.this);
		mPushAgent.onAppStart();
		mPushAgent.enable(mRegisterCallback);
		String device_token = UmengRegistrar
				.getRegistrationId(WelcomeActivity.this);

	}

	Boolean flags = false;

	

	/**
	 * Posts a JSON body with loginType 1 to CommonURL.LOGIN plus "/" plus the saved deviceToken.
	 * For example, a saved token "abc" gives LOGIN + "/abc". Every outcome starts another activity
	 * and finishes this one.
	 */
	private void autoLogin(String userName, String passWord) {
	 

		JSONObject json = new JSONObject();
		json.put("userName", userName);
		json.put("password", passWord);
		json.put("loginType", 1);

		new OkHttpUtils(WelcomeActivity.this).Post(CommonURL.LOGIN + "/"
				+ SharePreferenceUtils.getInstance(WelcomeActivity.this).readString("deviceToken"), json,
				new ResultCallback<MyJsonMessage<User>>() {
					@Override
					public void onError(Request arg0, Exception arg1) {
						startActivity(new Intent(WelcomeActivity.this,
								LoginMainActivity.class));
						finish();
					}

					@Override
					public void onResponse(MyJsonMessage<User> response) {
						// Only status 0 counts as a successful login; any other status opens the
						// login screen.
						if (response.getStatus() == 0) {
							SharePreferenceUtils sp = SharePreferenceUtils
									.getInstance(WelcomeActivity.this);
							// The token and userId are saved before the heartbeat service starts
							// and before LoadGroupAsynTask reads userId back from preferences.
							sp.saveString("token", response.getToken());
							sp.saveString("userId",
									String.valueOf(response.getData().getId()));

							// 启动心跳服务
							Intent intentToService = new Intent(
									WelcomeActivity.this,
									HeartbeatService.class);
							startService(intentToService);

							//数据重复添加
							List<User> userList = DataSupport
									.where(" userdbid == ?",
											""
													+ response.getData().getId())
									.find(User.class);
							if (userList.size() == 0) {
								User u = new User();
								u.setAddr(response.getData().getAddr());
								u.setCreateTime(response.getData()
										.getCreateTime());
								u.setEmail(response.getData().getEmail());
								u.setIcon(response.getData().getIcon());
								u.setUserDBid(response.getData().getId());
								u.setPassword(response.getData().getPassword());
								u.setPhone(response.getData().getPhone());
								u.setSex(response.getData().getSex());
								u.setTel(response.getData().getTel());
								u.setUpdateTime(response.getData()
										.getUpdateTime());
								u.setUserName(response.getData().getUserName());
								u.setBellTime(response.getData().getBellTime());

								
								u.save();
							}else {
								String updateTime = userList.get(0).getUpdateTime();
								LogUtils.e("WelcomeActivity", "该用户已经在数据库中" + "  " +"更新时间比较"+(updateTime.equals(response.getData().getUpdateTime())));

								// If the stored and returned updateTime strings are equal, the row
								// is left as is. Otherwise every column is overwritten for all
								// rows with that userdbid.
								if(!updateTime.equals(response.getData().getUpdateTime())){
									// 更新资料
									ContentValues values = new ContentValues();
									values.put("addr", response.getData().getAddr());
									values.put("createtime", response.getData().getCreateTime());
									values.put("email", response.getData().getEmail());
									values.put("icon", response.getData().getIcon());
									values.put("password", response.getData().getPassword());
									values.put("phone", response.getData().getPhone());//设置更改手机号码
									values.put("sex", response.getData().getSex());
									values.put("tel", response.getData().getTel());
									values.put("updatetime", response.getData().getUpdateTime());
									values.put("username", response.getData().getUserName());
									values.put("userdbid", response.getData().getId());
									values.put("belltime", response.getData().getBellTime());
									DataSupport.updateAll(User.class, values,"userdbid==? ", ""+response.getData().getId());
								}
							} 
							
							
							// Group loading runs as an async task, and MainActivity is started
							// right away without waiting for it.
							new LoadGroupAsynTask(sp.readString("userId"),
									WelcomeActivity.this).execute();

							Intent intentToMain = new Intent(
									WelcomeActivity.this, MainActivity.class);
							startActivity(intentToMain);
							WelcomeActivity.this.finish();
						} else {
							startActivity(new Intent(WelcomeActivity.this,
									LoginMainActivity.class));
							finish();
						}
					}
				});
	}

	/**
	 * 友盟通讯服务
	 */

	// 注册推送服务的回调
	public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {
		@Override
		public void onRegistered(final String registrationId) {
			// The push callback hands its work to handler, which is created with the activity.
			// updateStatus therefore runs on that handler's looper thread.
			handler.post(new Runnable() {

				@Override
				public void run() {
					updateStatus();
				}
			});
		}
	};

	// 反注册推送服务，调用unregister方法后，会回调该接口
	public IUmengUnregisterCallback mUnregisterCallback = new IUmengUnregisterCallback() {

		@Override
		public void onUnregistered(final String registrationId) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					updateStatus();
				}
			});
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			}
		}
	};

	/**
	 * Saves the push registration id under deviceToken, the key that autoLogin appends to the
	 * login URL, and logs the agent's enabled and registered flags.
	 */
	private void updateStatus() {
		String pkgName = getApplicationContext().getPackageName();
		String info = String
				.format("enabled:%s  isRegistered:%s  DeviceToken:%s",
						mPushAgent.isEnabled(), mPushAgent.isRegistered(),
						mPushAgent.getRegistrationId());

		String Token = mPushAgent.getRegistrationId();
		Log.e("WelcomeActivity", "友盟token:" + Token);
		SharePreferenceUtils.getInstance(WelcomeActivity.this).saveString("deviceToken", Token);
		String info1 = String.format("enabled:%s  isRegistered:%s",
				mPushAgent.isEnabled(), mPushAgent.isRegistered());
		Log.e("WelcomeActivity", "updateStatus:" + info1);
		Log.e("WelcomeActivity", "=============================");
	}

	/**
	 * Returns the versionName from the package manager for this app's own package, or null if the
	 * package lookup throws NameNotFoundException.
	 */
	private String getVersion() {

		String versionName = null;
		try {
			/**
			 * 通过包名获取应用的版本信息
			 */

			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Logs every intent extra as key:value. Bundle.getString returns null for extras that are not
	 * strings, so those log as null.
	 */
	private void printKeyValue() {
		Bundle bun = getIntent().getExtras();

		if (bun != null) {
			Set<String> keySet = bun.keySet();
			for (String key : keySet) {
				String value = bun.getString(key);
				Log.e(TAG, key + ":" + value);
			}
		}
	}

	private void toLogin() {

		// The Handler binds to the main looper because this runs from onCreate. After 1000 ms it
		// opens the login screen and finishes the splash.
		Handler firstHandler = new Handler();
		firstHandler.postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent(WelcomeActivity.this,
						LoginMainActivity.class);
				startActivity(intent);
				WelcomeActivity.this.finish();
			}
		}, 1000);

	}

	@Override
	protected void initViews() {

		ImageView welcomeImage = (ImageView) findViewById(R.id.al_iv);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The pixel counts are multiplied by density. For example, 1080 px at density 3.0 gives
		// 3240, and this result is the target size passed to the image loader.
		int width = (int) (dm.widthPixels * dm.density);
		int height = (int) (dm.heightPixels * dm.density);
		LogUtils.e("WH", "Second method:Y=" + width + ";X=" + height);
		setWelComeBG(welcomeImage, R.drawable.main_index, width, height);
	}

	/**
	 * 根据屏幕大小来设置启动页背景图片
	 * 
	 * @param iv
	 * @param recID
	 * @param width
	 * @param height
	 */
	private void setWelComeBG(final ImageView iv, int recID, int width,
			int height) {
		ImageSize mImageSize = new ImageSize(width, height);
		// The image is the asset main_index.jpg, loaded through the image loader's assets scheme.
		// It is decoded toward the given size and set on the view when loading completes.
		ImageLoader.getInstance().loadImage(
				ImageDownloader.Scheme.ASSETS.wrap("main_index.jpg"), mImageSize,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						iv.setImageBitmap(loadedImage);
					}
				});
	}

	@Override
	protected void initEvents() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.al_iv:

			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart is called before onResume, mirroring onPause where onPageEnd precedes
		// onPause.
		MobclickAgent.onPageStart("WelcomeActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WelcomeActivity"); // 保证 onPageEnd 在onPause
													// 之前调用,因为 onPause 中会保存信息
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the splash stops DownloadService, and recycles welcomeBtmap only when it is
		// non-null.
		stopService(new Intent(WelcomeActivity.this, DownloadService.class));
		if (welcomeBtmap != null) {
			welcomeBtmap.recycle();
		}

	}

}
