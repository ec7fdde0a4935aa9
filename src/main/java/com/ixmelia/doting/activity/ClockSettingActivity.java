/*
 * Lets the user pick a watch alarm's time, name and repeat type, then posts it to the server as a
 * new alarm or as an edit of an existing one. The launching intent decides the mode: in edit mode
 * the wheel and labels are pre-filled from intent extras. The name and repeat screens are opened
 * for a result, and onActivityResult writes their choices back into the fields and labels. On
 * submit, the label text, the wheel time and the repeat code become a JSON body. A progress
 * overlay stays up until the callback reports the outcome.
 */
package com.ixmelia.doting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.view.WheelTime;
import com.squareup.okhttp.Request;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.OkHttpUtils;
import com.ixmelia.doting.view.svfade.SVProgressHUD;
import com.zhy.http.okhttp.callback.ResultCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 闹钟设置
 */
public class ClockSettingActivity extends BaseActivity implements View.OnClickListener {
	private View head;
	private ImageView iv_back;
	private TextView tvTitle;
	private RelativeLayout rlRepeat, rlClockName;
	private Button butCommint;
	private TextView tvClockName, tvRepeat;

	/**
	 * Built in initWheel, which must run before initViews, because edit mode's initData moves this
	 * wheel.
	 */
	WheelTime wheelTime;
	private final int TO_CLOCKREPEAT = 1;
	private final int TO_CLOCKNAME = 2;
	private int METHODTYPE;

	/**
	 * Codes 0 to 3, turned into label text by getRepeat.
	 */
	private int repeat = 0;// 重复类型
	private String clockName = "上学";
	private String clockTime = "";// 时间
	private int clockId;// 闹钟id
	private int kidId;
	private int enableFlag;// 是否开启

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clocksetting);

		// initWheel first sets the wheel to the current time. In edit mode, initViews then
		// overrides it with the saved time.
		initWheel();
		initViews();
		initEvents();
	}

	private void initWheel() {
		View timepickerview = findViewById(R.id.timepicker);
		wheelTime = new WheelTime(timepickerview, TimePickerView.Type.HOURS_MINS);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		wheelTime.setPicker(year, month, day, hours, minute);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		head = findViewById(R.id.choose_clock_setting);
		iv_back = (ImageView) head.findViewById(R.id.img_back);
		tvTitle = (TextView) head.findViewById(R.id.txt_title);
		tvTitle.setText("手表闹钟");
		rlRepeat = (RelativeLayout) findViewById(R.id.rl_repeat);
		rlClockName = (RelativeLayout) findViewById(R.id.rl_clock_name);
		tvClockName = (TextView) findViewById(R.id.tv_clock_name);
		tvRepeat = (TextView) findViewById(R.id.tv_repeat);
		butCommint = (Button) findViewById(R.id.ok);

		Intent intent = getIntent();
		if (intent != null) {
			METHODTYPE = intent.getIntExtra("model", 0);// 0保存；1修改
			kidId = intent.getIntExtra("kidId", 0);
		}
		// Only edit mode reads the alarm fields. Without an "enableFlag" extra, the edit keeps the
		// alarm switched on (1).
		if (METHODTYPE == 1) {
			repeat = intent.getIntExtra("repeatType", 0);
			clockName = intent.getStringExtra("clockName");
			clockTime = intent.getStringExtra("clockTime");// 时间
			clockId = intent.getIntExtra("clockId", 0);// 闹钟id
			enableFlag = intent.getIntExtra("enableFlag", 1);
			initData();
		}
	}

	/**
	 * 修改模式初始化界面
	 */
	private void initData() {
		// Expects clockTime as "H:M". For example, "07:30" gives hours 7 and minute 30. A value
		// without a colon or with non-numeric parts throws here.
		String[] time = clockTime.split(":");
		int hours = Integer.parseInt(time[0]);
		int minute = Integer.parseInt(time[1]);
		// The wheel was built as HOURS_MINS, so only the hour and minute arguments carry the saved
		// time.
		wheelTime.setPicker(1992, 1, 1, hours, minute);
		tvClockName.setText(clockName);
		tvRepeat.setText(getRepeat(repeat));
	}

	protected void initEvents() {
		iv_back.setOnClickListener(this);
		rlRepeat.setOnClickListener(this);
		rlClockName.setOnClickListener(this);
		butCommint.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intentToClockName;
		Intent intentToClockRepeat;
		// The submit button picks update or save from the mode read in initViews. The two row
		// clicks open child screens for a result, keyed by TO_CLOCKREPEAT and TO_CLOCKNAME.
		switch (v.getId()) {
		case R.id.ok:
			if (METHODTYPE == 1) {
				upDateClock();
			} else {
				saveClock();
			}
			break;
		case R.id.rl_repeat:
			intentToClockRepeat = new Intent(ClockSettingActivity.this, ClockRepeatActivity.class);
			intentToClockRepeat.putExtra("repeat", repeat);
			startActivityForResult(intentToClockRepeat, TO_CLOCKREPEAT);
			break;
		case R.id.rl_clock_name:
			intentToClockName = new Intent(ClockSettingActivity.this, ClockNameActivity.class);
			// Passes the visible label, not the clockName field, so the name screen starts from
			// what the user sees.
			intentToClockName.putExtra("clockName", tvClockName.getText().toString());
			startActivityForResult(intentToClockName, TO_CLOCKNAME);
			break;
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 保存闹钟
	 */
	private void saveClock() {
		SVProgressHUD.showWithStatus(this, "提交中...", SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
		JSONObject j = new JSONObject();
		j.put("kidId", kidId);
		j.put("clockName", tvClockName.getText().toString());
		j.put("clockTime", getWheelTime());
		// A new alarm is always sent switched on, whatever enableFlag holds.
		j.put("enableFlag", 1);
		j.put("repeatType", repeat);
		String url = CommonURL.CLOCK_SAVE;
		OkHttpUtils okhttp = new OkHttpUtils(this);
		okhttp.Post(url, j, new ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception exception) {
				SVProgressHUD.dismiss(ClockSettingActivity.this);
				SVProgressHUD.showInfoWithStatus(ClockSettingActivity.this, "保存失败了...", SVProgressHUD
						.SVProgressHUDMaskType.BlackCancel);
			}

			@Override
			public void onResponse(String response) {
				SVProgressHUD.dismiss(ClockSettingActivity.this);
				// Status 0 is success. Only the save path has its own message for 115. Both save
				// and update have one for 110. Any other status shows the generic failure text.
				int stutas = JSONObject.parseObject(response).getInteger("status");
				if (stutas == 0) {
					SVProgressHUD.showSuccessWithStatus(ClockSettingActivity.this, "操作成功", SVProgressHUD
							.SVProgressHUDMaskType.BlackCancel);
					// Waits one second so the success overlay can be seen before the screen
					// closes.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 1000);
				} else if (stutas == 115) {
					SVProgressHUD.showInfoWithStatus(ClockSettingActivity.this, "手表闹钟至多2个...", SVProgressHUD
							.SVProgressHUDMaskType.BlackCancel);
				} else if (stutas == 110) {
					SVProgressHUD.showInfoWithStatus(ClockSettingActivity.this, "备注名称重复...", SVProgressHUD
							.SVProgressHUDMaskType.BlackCancel);
				} else {
					SVProgressHUD.showInfoWithStatus(ClockSettingActivity.this, "保存失败了...", SVProgressHUD
							.SVProgressHUDMaskType.BlackCancel);
				}
			}
		});
	}

	/**
	 * 修改闹钟
	 */
	private void upDateClock() {
		SVProgressHUD.showWithStatus(this, "提交中...", SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
		JSONObject j = new JSONObject();
		// Unlike saveClock, the body carries the alarm id and the enableFlag received from the
		// intent, so the server edits that alarm and keeps its on/off state.
		j.put("id", clockId);
		j.put("kidId", kidId);
		j.put("clockName", tvClockName.getText().toString());
		j.put("clockTime", getWheelTime());
		j.put("enableFlag", enableFlag);
		j.put("repeatType", repeat);
		String url = CommonURL.CLOCK_UPDATE;
		OkHttpUtils okhttp = new OkHttpUtils(this);
		okhttp.Post(url, j, new ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception exception) {
				SVProgressHUD.dismiss(ClockSettingActivity.this);
				SVProgressHUD.showInfoWithStatus(ClockSettingActivity.this, "修改失败了...", SVProgressHUD
						.SVProgressHUDMaskType.BlackCancel);
			}

			@Override
			public void onResponse(String response) {
				SVProgressHUD.dismiss(ClockSettingActivity.this);
				int stutas = JSONObject.parseObject(response).getInteger("status");
				if (stutas == 0) {
					SVProgressHUD.showSuccessWithStatus(ClockSettingActivity.this, "操作成功", SVProgressHUD
							.SVProgressHUDMaskType.BlackCancel);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 1000);
				} else if (stutas == 110) {
					SVProgressHUD.showInfoWithStatus(ClockSettingActivity.this, "备注名称重复...", SVProgressHUD
							.SVProgressHUDMaskType.BlackCancel);
				} else {
					SVProgressHUD.showInfoWithStatus(ClockSettingActivity.this, "修改失败了...", SVProgressHUD
							.SVProgressHUDMaskType.BlackCancel);
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result intent is read only on RESULT_OK, so a cancelled child screen leaves the
		// current repeat and name unchanged.
		if (requestCode == TO_CLOCKREPEAT) {
			if (resultCode == RESULT_OK) {
				repeat = data.getIntExtra("repeat", 0);
				tvRepeat.setText(getRepeat(repeat));
			}
		} else if (requestCode == TO_CLOCKNAME) {
			if (resultCode == RESULT_OK) {
				clockName = data.getStringExtra("clockName");
				tvClockName.setText(clockName);
			}
		}
	}

	/**
	 * Any code outside 0 to 3 returns an empty string, which blanks the repeat label.
	 */
	private String getRepeat(int repeat) {
		String s = "";
		switch (repeat) {
		case 0:
			s = "每天";
			break;
		case 1:
			s = "当天";
			break;
		case 2:
			s = "工作日";
			break;
		case 3:
			s = "周末";
			break;

		default:
			break;
		}
		return s;
	}

	/**
	 * Formats the wheel time as zero-padded "HH:mm". The wheel's string is parsed with
	 * WheelTime.dateFormat, reformatted as "yyyy-MM-dd HH:mm", and split to keep the time part.
	 * For example, 7 h 5 min becomes "07:05". If parsing fails or either split yields fewer than
	 * two parts, it returns "" and that empty time is what gets submitted.
	 */
	private String getWheelTime() {
		try {
			Date date = WheelTime.dateFormat.parse(wheelTime.getTime());
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String[] s = format.format(date).split(" ");
			if (s.length > 1) {
				String[] hourAndMin = s[1].split(":");
				if (hourAndMin.length > 1) {
					int hour = Integer.parseInt(hourAndMin[0]);
					int min = Integer.parseInt(hourAndMin[1]);
					String hourTemp;
					if (hour < 10) {
						hourTemp = "0" + hour;
					} else {
						hourTemp = hour + "";
					}
					String minTemp;
					if (min < 10) {
						minTemp = "0" + min;
					} else {
						minTemp = min + "";
					}
					return hourTemp + ":" + minTemp;
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}

}
