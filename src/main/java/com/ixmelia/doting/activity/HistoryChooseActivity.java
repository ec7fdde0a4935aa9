/*
 * Collects the query for a child's location history: either a custom window made of one day plus
 * start and end times, or a previously uploaded trail. The day defaults to today, the start to
 * midnight and the end to the current hour and minute. Each field can be changed through a date or
 * hour-minute picker that opens on the field's current value. On confirm, the custom window is
 * validated and passed with the child's name to HistoryPointActivity, while trail mode opens
 * HistoryTrailPlayActivity. A trail time is picked in HistoryTrailTimeChooseActivity and comes
 * back through onActivityResult.
 */
package com.ixmelia.doting.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.umeng.analytics.MobclickAgent;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.bean.HistoryTrail;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.utils.TextUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HistoryChooseActivity extends BaseActivity implements View.OnClickListener {
	public static final int NORMAL_TRAIL = 1383;
	public static final int CUSTOM_TRAIL = 1382;
	private static final String TAG = "HistoryActivity";
	private ImageButton btnDate, btnTime, btnTime2;
	private TextView tv_his_date;
	private TextView rg_item_custom_starttime;
	private TextView rg_item_custom_finishtime;
	private TextView hisTrail;
	private ImageView image_back;
	private TextView txt_title;
	private RadioGroup rg_history;
	private RadioButton rbItemTrail;
	private RadioButton rbItemCustom;
	private View head_activity;
	private Button ok;
	private ImageView right_image;

	/**
	 * Selects which branch OK takes; it starts in custom mode and is changed only by the radio
	 * group listener.
	 */
	private boolean isCustom = true;

	/**
	 * Read once when the activity is constructed, so the fields below hold that moment's values
	 * and supply the default date and end time.
	 */
	private final Calendar mCalendar = Calendar.getInstance();
	private int hourOfDay = mCalendar.get(Calendar.HOUR_OF_DAY);
	private int minute = mCalendar.get(Calendar.MINUTE);
	private int day = mCalendar.get(Calendar.DAY_OF_MONTH);
	/**
	 * Zero-based, as Calendar.MONTH always is, hence the +1 in setDate.
	 */
	private int month = mCalendar.get(Calendar.MONTH);
	private int year = mCalendar.get(Calendar.YEAR);
	/**
	 * 传递过来的小孩名称
	 */
	private String kidName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_history);
		initViews();
		initEvents();
		// The date and time defaults are written after the views are bound; the pickers later
		// parse these texts, so they must stay in yyyy-MM-dd and HH:mm form.
		initDateTime();
		setDate();
		setTime();
	}

	private void initDateTime() {
	}

	protected void initViews() {
		getHeadView(R.id.head_choose_history);
		image_back = showBackImg();
		showRightIcon();
		
		showTitle("选择历史记录");
		btnDate = (ImageButton) findViewById(R.id.btnChangeDate);
		btnTime = (ImageButton) findViewById(R.id.btnChangeTime);
		btnTime2 = (ImageButton) findViewById(R.id.btnChangeTime2);

		tv_his_date = (TextView) findViewById(R.id.tv_his_date);
		rg_item_custom_starttime = (TextView) findViewById(R.id.rg_item_custom_starttime);
		rg_item_custom_finishtime = (TextView) findViewById(R.id.rg_item_custom_finishtime);
		hisTrail = (TextView) findViewById(R.id.tv_his_trail);

		rg_history = (RadioGroup) findViewById(R.id.rg_history);
		rbItemTrail = (RadioButton) findViewById(R.id.rg_item_trail);
		rbItemCustom = (RadioButton) findViewById(R.id.rg_item_custom);

		ok = (Button) findViewById(R.id.ok);
		//获取传递过来的小孩的名字
		Intent intent = getIntent();
		if (intent != null) {
			kidName = intent.getExtras().getString("kidName", "");
		}
	}

	protected void initEvents() {
		tv_his_date.setOnClickListener(this);
		rg_item_custom_starttime.setOnClickListener(this);
		rg_item_custom_finishtime.setOnClickListener(this);

		rbItemCustom.setOnClickListener(this);
		rbItemTrail.setOnClickListener(this);

		hisTrail.setOnClickListener(this);
		ok.setOnClickListener(this);
		image_back.setOnClickListener(this);

		btnDate.setOnClickListener(this);
		btnTime.setOnClickListener(this);
		btnTime2.setOnClickListener(this);

		rg_history.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rg_item_trail:
					isCustom = false;
					break;

				case R.id.rg_item_custom:
					isCustom = true;

					break;

				}

			}
		});
	}

	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.ok:
			if (isCustom) {// 自定义时间段

				String date = tv_his_date.getText().toString();
				String startTime = rg_item_custom_starttime.getText().toString();
				String endTime = rg_item_custom_finishtime.getText().toString();
				// Each of the three texts must be non-empty by TextUtil.isNull, otherwise a prompt
				// asks the user to complete the query.
				if (!TextUtil.isNull(date) && !TextUtil.isNull(startTime) && !TextUtil.isNull(endTime)) {
					LogUtils.d(TAG, "时间为：" + date + "--" + startTime + "-" + endTime);
					// Seconds are appended so both sides share the fixed-width yyyy-MM-dd HH:mm:ss
					// layout that compareTime compares as text.
					if (compareTime(date + " " + startTime + ":00", date + " " + endTime + ":00")) {

						intent = new Intent(HistoryChooseActivity.this, HistoryPointActivity.class);
						intent.putExtra("date", date);
						intent.putExtra("startTime", startTime);
						intent.putExtra("endTime", endTime);
						intent.putExtra("kidName", kidName);
						startActivity(intent);
					} else {
						showMsg("开始时间必须小于结束时间");
					}
				} else {
					showMsg("请完善查询信息");
				}

			} else {// 预定义行程
				intent = new Intent(HistoryChooseActivity.this, HistoryTrailPlayActivity.class);
				startActivity(intent);

			}
			break;

		case R.id.btnChangeTime2:
		case R.id.rg_item_custom_finishtime:
			showTimePickerHoursEnd(rg_item_custom_finishtime.getText().toString());

			break;
		case R.id.btnChangeTime:
		case R.id.rg_item_custom_starttime:
			showTimePickerHoursStart(rg_item_custom_starttime.getText().toString());

			break;
		case R.id.btnChangeDate:
		case R.id.tv_his_date:
			// The picker opens on the currently shown date, and its result is written back as
			// yyyy-MM-dd.
			showTimePickerYear(tv_his_date.getText().toString());
			break;
		case R.id.tv_his_trail:// 选择历史行程的上传时间
			intent = new Intent(HistoryChooseActivity.this, HistoryTrailTimeChooseActivity.class);
			// Request code 0 is not checked on return; onActivityResult acts on the result code
			// only.
			startActivityForResult(intent, 0);
			break;

		case R.id.img_back:
			this.finish();
		default:
			break;
		}
	}

	TimePickerView pvTimeYear;
	private void showTimePickerYear(String year){
		pvTimeYear = new TimePickerView(HistoryChooseActivity.this, TimePickerView.Type.YEAR_MONTH_DAY);
		SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date	myDate = null;
		try {
			// Midnight is appended so the date-only text fits the full date-time pattern; if
			// parsing fails, the exception is printed and the picker falls back to now.
			myDate = myFmt.parse(year + " 00:00:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (myDate == null) {
			pvTimeYear.setTime(new Date());
		}else {
			pvTimeYear.setTime(myDate);
		}

		pvTimeYear.setCyclic(false);
		pvTimeYear.setCancelable(true);
		pvTimeYear.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
				tv_his_date.setText(getTime(date));

			}
		});
		pvTimeYear.show();
	}


	TimePickerView pvTimeHoursStart;
	private void showTimePickerHoursStart(String startTime){
		pvTimeHoursStart = new TimePickerView(HistoryChooseActivity.this, TimePickerView.Type.HOURS_MINS);
		SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date	myDate = null;
		try {
			// Parsing needs the date field too, since the pattern includes the day; a malformed
			// date or time leaves myDate null, and the picker opens at the current time.
			myDate = myFmt.parse(tv_his_date.getText().toString() +
					" " + startTime+":00");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (myDate == null) {
			pvTimeHoursStart.setTime(new Date());
		}else {
			pvTimeHoursStart.setTime(myDate);
		}

		pvTimeHoursStart.setCyclic(false);
		pvTimeHoursStart.setCancelable(true);
		pvTimeHoursStart.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
				// Only hours and minutes are kept; for example, 9:05 in the morning becomes 09:05.
				rg_item_custom_starttime.setText(getTimeHours(date));


			}
		});
		pvTimeHoursStart.show();
	}

	TimePickerView pvTimehoursEnd;
	private void showTimePickerHoursEnd(String endTime){
		pvTimehoursEnd = new TimePickerView(HistoryChooseActivity.this, TimePickerView.Type.HOURS_MINS);
		SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date	myDate = null;
		try {
			myDate = myFmt.parse(tv_his_date.getText().toString() +
					" " + endTime+":00");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (myDate == null) {
			pvTimehoursEnd.setTime(new Date());
		}else {
			pvTimehoursEnd.setTime(myDate);
		}

		pvTimehoursEnd.setCyclic(false);
		pvTimehoursEnd.setCancelable(true);
		pvTimehoursEnd.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
				rg_item_custom_finishtime.setText(getTimeHours(date));
			}
		});
		pvTimehoursEnd.show();
	}

	public static String getTime(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);
	}

	/**
	 * 24-hour, zero-padded HH:mm, matching the text setTime writes and the pickers parse.
	 */
	public static String getTimeHours(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		return format.format(date);
	}
	/**
	 * 判断第一个时间小于第二个时间
	 * 返回  true  则开始时间小于结束时间
	 * 	  false  则开始时间大于结束时间
	 */
	@SuppressLint("SimpleDateFormat")
	private boolean compareTime(String one, String tow) {
		// Compares the strings character by character rather than as dates, which orders correctly
		// only because both share one zero-padded, fixed-width layout. For example, a start of
		// 09:30:00 and an end of 10:05:00 on the same day first differ at the hour tens digit, 0
		// against 1, so the result is negative and true is returned. Equal times give 0 and false,
		// so a zero-length window is rejected.
		LogUtils.e(TAG, "需要判断的时间：" + one + " " + tow);
		LogUtils.e(TAG, "需要判断的时间：" + one.compareTo(tow));
		return one.compareTo(tow) < 0 ? true : false;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled pick leaves the trail text unchanged; the
		// chosen HistoryTrail arrives as the serializable extra trail, and only its time is shown,
		// in the theme color.
		switch (resultCode) {
		case RESULT_OK: // 历史行程
			HistoryTrail his = (HistoryTrail) data.getExtras().getSerializable("trail");
			hisTrail.setTextColor(getResources().getColor(R.color.theme_color));
			hisTrail.setText(his.getTime());
			break;
		}
	}

	private void setTime() {
		rg_item_custom_starttime.setText("00" + ":" + "00");
		rg_item_custom_starttime.setTextColor(getResources().getColor(android.R.color.darker_gray));
		// The end time defaults to the hour and minute captured when the activity was constructed;
		// for example, 14 and 7 become 14:07.
		rg_item_custom_finishtime.setText(pad(hourOfDay) + ":" + pad(minute));
		rg_item_custom_finishtime.setTextColor(getResources().getColor(android.R.color.darker_gray));
	}

	private void setDate() {
		tv_his_date.setText(pad(year) + "-" + pad(month + 1) + "-" + pad(day));
		tv_his_date.setTextColor(getResources().getColor(android.R.color.darker_gray));
	}

	private static String pad(int c) {
		// Adds a leading zero to single-digit values, so 7 becomes 07 and 12 stays 12; a
		// four-digit year passes through unchanged.
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}

	protected void onResume() {
		super.onResume();
		// onPageStart here pairs with onPageEnd in onPause under the same page name.
		MobclickAgent.onPageStart("HistoryActivity");
		MobclickAgent.onResume(this);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HistoryActivity");
		MobclickAgent.onPause(this);

	}

}
