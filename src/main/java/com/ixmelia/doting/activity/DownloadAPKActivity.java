/*
 * Starts DownloadService for an APK and shows progress in a numbered bar. onCreate puts the
 * handler into the application's shared map under "handler". It builds the full URL from
 * CommonURL.DOWNLOAD_BASE_URL plus the "DownUrl" extra, takes the last path segment as the file
 * name, and starts the service with both. Messages with what 2 carry progress in obj, and the
 * first value above 0 dismisses the wait HUD. onDestroy removes the handler from the shared map
 * and stops the service.
 */
package com.ixmelia.doting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.ixmelia.doting.MyApp.MyApp;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.interfacer.OnProgressBarListener;
import com.ixmelia.doting.service.DownloadService;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.view.NumberProgressBar;
import com.ixmelia.doting.view.svfade.SVProgressHUD;

import java.util.HashMap;

public class DownloadAPKActivity extends BaseActivity implements OnProgressBarListener {
	private String TAG = "DownloadAPKActivity";
	private NumberProgressBar bnp;
	private String downUrl = null;
	private TextView note = null;
	private boolean isFirst;
	/**
	 * Default file name, replaced by the URL's last segment whenever the activity has an intent.
	 */
	private String apkName = "Doting.apk";
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				// obj is parsed through toString, so it may be an Integer or a numeric String; a
				// non-numeric value throws NumberFormatException.
				bnp.setProgress(Integer.parseInt(msg.obj.toString()));
				if (Integer.parseInt(msg.obj.toString()) > 0) {
					SVProgressHUD.dismiss(DownloadAPKActivity.this);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_downapk);
		initViews();
		initEvents();
		MyApp app = (MyApp) getApplication();
		HashMap<String, Object> h = new HashMap<>();
		h.put("handler", handler);
		app.setHashMap(h);
		Intent intentGetUrl = getIntent();
		//设置下载的APK的地址downUrl
		if (intentGetUrl != null) {
			downUrl = CommonURL.DOWNLOAD_BASE_URL + intentGetUrl.getStringExtra("DownUrl");
			note.setText(intentGetUrl.getStringExtra("note"));
			String[] s = downUrl.split("/");
			// For example, a DownUrl of "apk/app-1.apk" yields the name "app-1.apk".
			apkName = s[s.length - 1];
			LogUtils.e(TAG, "apkName  " + apkName);
		}
		SVProgressHUD.showWithStatus(this, "请稍等...", SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
		Intent intent = new Intent(this, DownloadService.class);
		if (downUrl != null) {
			intent.putExtra("url", downUrl);
			intent.putExtra("apkName", apkName);
		}
		startService(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((MyApp) getApplication()).getHashMap().remove("handler");
		Intent intentToStop = new Intent(this, DownloadService.class);
		stopService(intentToStop);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void initViews() {
		bnp = (NumberProgressBar) findViewById(R.id.numberbar1);
		note = (TextView) findViewById(R.id.note);
	}

	@Override
	protected void initEvents() {
		bnp.setOnProgressBarListener(this);
	}

	@Override
	public void onProgressChange(int current, int max) {

	}
}
