/*
 * Provides a screen for creating or editing a child's safe-area fence: its label, active time
 * window, repeat type, enable switch and the extra kids it applies to. The intent extra "model"
 * picks the mode, and the edit modes fill the form from a GeoPointsInfo through setData. Every
 * onResume fetches the user's kid list into a fresh MyKidListAdapter, whose idlist records which
 * extra kids are ticked. The submit button sends new fences to saveRail and edits to updateReil.
 * Both build a JSON body from the form plus shared state: fence points stored under "geoPointList"
 * in MyApp's hash map and "CurrentKidId" from shared preferences. When the server returns status
 * 0, the activity finishes one second after showing the status message.
 */
package com.ixmelia.doting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.LatLng;
import com.bigkoo.pickerview.TimePickerView;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.ixmelia.doting.MyApp.MyApp;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.bean.json.DataList;
import com.ixmelia.doting.bean.json.GeoPointsInfo;
import com.ixmelia.doting.bean.json.Kid;
import com.ixmelia.doting.bean.json.MyJsonMessage;
import com.ixmelia.doting.utils.CommonMsg;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.CommonUtil;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.utils.OkHttpUtils;
import com.ixmelia.doting.utils.SharePreferenceUtils;
import com.ixmelia.doting.utils.TimeUtils;
import com.ixmelia.doting.utils.Utils;
import com.ixmelia.doting.view.UISwitchButton;
import com.ixmelia.doting.view.svfade.SVProgressHUD;
import com.zhy.http.okhttp.callback.ResultCallback;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Every clickable view is registered with this activity, so all clicks go through the one switch
 * in onClick.
 */
public class GeoSettingActivity extends BaseActivity implements View.OnClickListener {

	private String TAG="GeoSettingActivity";
	private ImageView iv_back;
	private TextView tvTitle;
	private EditText settinggeo_label_et,settinggeo_start_time,settinggeo_end_time;
	private ListView kidListView;
	private Button settinggeo_iv_home,settinggeo_iv_school,settinggeo_iv_spe,settinggeo_iv_nainai,settinggeo_button;
	private UISwitchButton state;
	/**
	 * repeat starts at 1 (REPEAT_ONE_DAY) and enableFlag at 1 (enabled); both are sent as they
	 * stand unless a radio button, the switch or setData changes them.
	 */
	private int repeat=1,enableFlag=1;
	private ArrayList<Kid> kidList;
	private RelativeLayout kidListlayout;
	private MyKidListAdapter adapter;
	/**
	 * These four codes are sent as "repeatType", and setData maps them back to the matching radio
	 * button.
	 */
	private final int REPEAT_EVERY_DAY=0;
	private final int REPEAT_ONE_DAY=1;
	private final int REPEAT_WORKING_DAY=2;
	private final int REPEAT_WEEKEND_DAY=3;
	private final int FOR_RESULT=200;
	private RadioButton settinggeo_rb_one,settinggeo_rb_work,settinggeo_rb_weekend,settinggeo_rb_every;
	private ScrollView scrollView;
	private RelativeLayout content;
	/**
	 * mode holds one of these three values, read from the "model" extra; it decides which request
	 * onClick makes and whether fence points are sent.
	 */
	public final int MODEL_EDIT=1;
	public final int MODEL_NEW=2;
	public final int MODEL_EDIT_NEW=3;
	/**
	 * Filled only at submit time from the application's hash map, so the points must be stored
	 * there before this screen saves.
	 */
	ArrayList<LatLng> latlngList;
	
	private int mode;
	/**
	 * The start and end hour and minute exist only for the end-time check in
	 * showTimePickerHoursEnd; they stay 0 until a time is picked or setData parses a begin time.
	 */
	private int start_time_hourOfDay;
	private int start_time_minute;
	private int end_time_hourOfDay;
	private int end_time_minute;
	
	//表示当前时间
	private final Calendar mCalendar = Calendar.getInstance();
	private int hourOfDay = mCalendar.get(Calendar.HOUR_OF_DAY);
	private int minute = mCalendar.get(Calendar.MINUTE);
	private int day= mCalendar.get(Calendar.DAY_OF_MONTH);
	private int month=mCalendar.get(Calendar.MONTH);
	private int year=mCalendar.get(Calendar.YEAR);
	//是编辑还是新增标志
	private GeoPointsInfo info=null;
	TimePickerView pvTimeHoursStart;
	TimePickerView pvTimeYear;
	TimePickerView pvTimehoursEnd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settinggeo);
		initViews();
		initEvents();
	}
	@Override
	protected void initViews() {
		getHeadView(R.id.settinggeo_head);
		iv_back = showBackImg();
		tvTitle = showTitle("安全区域设置");
		settinggeo_label_et= (EditText)findViewById(R.id.settinggeo_label_et);
		settinggeo_start_time=(EditText)findViewById(R.id.settinggeo_start_time);
		settinggeo_end_time=(EditText)findViewById(R.id.settinggeo_end_time);
		settinggeo_iv_home=(Button)findViewById(R.id.settinggeo_iv_home);
		settinggeo_iv_school=(Button)findViewById(R.id.settinggeo_iv_school);
		settinggeo_iv_spe=(Button)findViewById(R.id.settinggeo_iv_spe);
		settinggeo_iv_nainai=(Button)findViewById(R.id.settinggeo_iv_nainai);
		settinggeo_button=(Button)findViewById(R.id.settinggeo_button);
		
		state=(UISwitchButton)findViewById(R.id.view_btn);
		settinggeo_rb_one=(RadioButton)findViewById(R.id.settinggeo_rb_one);
		settinggeo_rb_work=(RadioButton)findViewById(R.id.settinggeo_rb_work);
		settinggeo_rb_weekend=(RadioButton)findViewById(R.id.settinggeo_rb_weekend);
		settinggeo_rb_every=(RadioButton)findViewById(R.id.settinggeo_rb_every);
		content=(RelativeLayout)findViewById(R.id.re_content);
		kidListlayout=(RelativeLayout)findViewById(R.id.kid_layout);
		kidListView=(ListView)findViewById(R.id.listview_kid);
		scrollView=(ScrollView)findViewById(R.id.top_scrollview);
	}

	@Override
	protected void initEvents() {
		iv_back.setOnClickListener(this);
		settinggeo_iv_home.setOnClickListener(this);
		settinggeo_iv_school.setOnClickListener(this);
		settinggeo_iv_spe.setOnClickListener(this);
		settinggeo_iv_nainai.setOnClickListener(this);
		settinggeo_button.setOnClickListener(this);
		
		settinggeo_start_time.setOnClickListener(this);
		settinggeo_end_time.setOnClickListener(this);
		settinggeo_rb_one.setOnClickListener(this);
		settinggeo_rb_work.setOnClickListener(this);
		settinggeo_rb_weekend.setOnClickListener(this);
		settinggeo_rb_every.setOnClickListener(this);
		//控制switch开关
		state.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isCheckede) {
				if(isCheckede){
					enableFlag=1;
				}else{
					enableFlag=0;
				}
			}
		});
		
		// If "model" is missing, mode becomes -1, and then no branch in the submit case matches,
		// so the button does nothing.
		final Intent intent = getIntent();
		if(intent!=null){
			mode=intent.getIntExtra("model", -1);
			if(mode==MODEL_EDIT||mode==MODEL_EDIT_NEW){
				info=(GeoPointsInfo)intent.getSerializableExtra("gpoints");
				if(info!=null)
				setData(info);
			}
		}
	}
	//表示显示实际信息
	private void setData(GeoPointsInfo geoInfo){
		if(geoInfo!=null){
			settinggeo_label_et.setText(geoInfo.getRailName());
			if(geoInfo.getEnableFlag()==1){
				state.setChecked(true);
			}else
				state.setChecked(false);
			settinggeo_start_time.setText(geoInfo.getBeginTime());
			if(!TextUtils.isEmpty(geoInfo.getBeginTime())){
				String[] begin=geoInfo.getBeginTime().split(":");
				start_time_hourOfDay=Integer.parseInt(begin[0]);
				start_time_minute=Integer.parseInt(begin[1]);
			}
			settinggeo_end_time.setText(geoInfo.getEndTime());
			repeat=geoInfo.getRepeatType();
			switch (geoInfo.getRepeatType()) {
				case REPEAT_EVERY_DAY:
					settinggeo_rb_every.setChecked(true);
					break;
				case REPEAT_ONE_DAY:
					settinggeo_rb_one.setChecked(true);
					break;
				case REPEAT_WORKING_DAY:
					settinggeo_rb_work.setChecked(true);
					break;
				case REPEAT_WEEKEND_DAY:
					settinggeo_rb_weekend.setChecked(true);
					break;
				default:
					break;
			}
			kidListlayout.setVisibility(View.GONE);
		}
	}
	/**
	 * Pads to two digits: 7 gives "07", while 12 stays "12".
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
				/*
				 * 一下四个表示选择标签
				 */
			case R.id.settinggeo_iv_home:
				settinggeo_label_et.setText(R.string.label_home);
				break;
			case R.id.settinggeo_iv_school:
				settinggeo_label_et.setText(R.string.label_school);
				break;
			case R.id.settinggeo_iv_spe:
				settinggeo_label_et.setText(R.string.label_spe);
				break;
			case R.id.settinggeo_iv_nainai:
				settinggeo_label_et.setText(R.string.label_nainai);
				break;
			case R.id.settinggeo_start_time:
				String start=settinggeo_start_time.getText().toString();
				// An empty field opens the picker at 00:00 instead of failing to parse.
				if(start.isEmpty()){
					start="00:00";
				}
				showTimePickerHoursStart(start);
				break;
			case R.id.settinggeo_end_time:
				String end=settinggeo_end_time.getText().toString();
				if(end.isEmpty()){
					end="00:00";
				}
				showTimePickerHoursEnd(end);
				break;
			case R.id.settinggeo_rb_one:
				repeat=REPEAT_ONE_DAY;
				break;
			case R.id.settinggeo_rb_work:
				repeat=REPEAT_WORKING_DAY;
				break;
			case R.id.settinggeo_rb_weekend:
				repeat=REPEAT_WEEKEND_DAY;
				break;
			case R.id.settinggeo_rb_every:
				repeat=REPEAT_EVERY_DAY;
				break;
			// MODEL_EDIT and MODEL_EDIT_NEW both update an existing fence, and MODEL_NEW creates
			// one.
			case R.id.settinggeo_button:
				if(mode==MODEL_EDIT)updateReil();
				else if(mode==MODEL_NEW)saveRail();
				else if(mode==MODEL_EDIT_NEW)updateReil();
				break;
			default:
				break;
		}
	}
	
	/**
	 * A new picker is built on each click. The "HH:mm" text is put onto a fixed date only to get a
	 * Date for the picker, since only hours and minutes are shown. If parsing fails, the picker
	 * starts at the current time.
	 */
	private void showTimePickerHoursStart(String startTime){
		pvTimeHoursStart = new TimePickerView(GeoSettingActivity.this, TimePickerView.Type.HOURS_MINS);
		DateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date myDate=null;
		try {
			myDate=sdf.parse("2015-01-01 "+startTime+":00");
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(myDate==null){
			pvTimeHoursStart.setTime(new Date());
		}else{
			pvTimeHoursStart.setTime(myDate);
		}
		pvTimeHoursStart.setCyclic(false);
        pvTimeHoursStart.setCancelable(true);
        
        pvTimeHoursStart.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			
			@Override
			public void onTimeSelect(Date date) {
				// The selection is formatted as "HH:mm" and split, so 7:05 becomes the ints 7 and
				// 5 and the text "07:05".
				String getTimeHours = getTimeHours(date);
				String[] sArray=getTimeHours.split(":");
				start_time_hourOfDay=Integer.parseInt(sArray[0]);
				start_time_minute=Integer.parseInt(sArray[1]);
				
				settinggeo_start_time.setText(sArray[0]+":"+sArray[1]);
		        settinggeo_start_time.setTextColor(getResources().getColor(R.color.gray));
			}
		});
        
        pvTimeHoursStart.show();
	}
	/**
	 * Works like the start picker, except that the end text is put onto today's date before
	 * parsing. A selection is written to the field only if it passes the check against the start
	 * fields.
	 */
	private void showTimePickerHoursEnd(String endTime){
		pvTimehoursEnd = new TimePickerView(GeoSettingActivity.this, TimePickerView.Type.HOURS_MINS);
		DateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date myDate=null;
		try {
			myDate=sdf.parse(TimeUtils.timeFormat(System.currentTimeMillis(), "yyyy-MM-dd")+" "+endTime+":00");
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(myDate==null){
			pvTimehoursEnd.setTime(new Date());
		}else{
			pvTimehoursEnd.setTime(myDate);
		}
		pvTimehoursEnd.setCyclic(false);
        pvTimehoursEnd.setCancelable(true);
        
        pvTimehoursEnd.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			
			@Override
			public void onTimeSelect(Date date) {
				String getTimeHours = getTimeHours(date);
				String[] sArray=getTimeHours.split(":");
				end_time_hourOfDay=Integer.parseInt(sArray[0]);
				end_time_minute=Integer.parseInt(sArray[1]);
				
				// Compares against the start fields, which default to 0 and are set by picking a
				// start time or by setData from a loaded one. Example:
				// start 08:30 with end 08:15 is rejected, while end 08:30 or 09:00 is accepted. On
				// rejection the old end text stays.
				if(start_time_hourOfDay>end_time_hourOfDay){
					Utils.showShortToast(getApplicationContext(),"结束时间必须大于开始时间哟");
				}else{
					if(start_time_hourOfDay==end_time_hourOfDay){
						if(start_time_minute>end_time_minute){
							Utils.showShortToast(getApplicationContext(),"结束时间必须大于开始时间哟");
						}else{
							settinggeo_end_time.setText(sArray[0]+":"+sArray[1]);
						}
					}else{
						settinggeo_end_time.setText(sArray[0]+":"+sArray[1]);
					}
				}
		        // The text color is set even when the selection was rejected.
		        settinggeo_end_time.setTextColor(getResources().getColor(R.color.gray));
			}
		});
        
        pvTimehoursEnd.show();
	}
	
	/**
	 * Formats only the date part, for example "2015-01-01".
	 */
	public static String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
	}
	
	/**
	 * Uses the 24-hour clock with zero padding, so 9:05 pm gives "21:05"; the pickers rely on
	 * split(":") returning exactly two parts.
	 */
	public static String getTimeHours(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		return format.format(date);
	}

	/**
	 * Creates a new fence. After checking that the three text fields are filled, it needs both the
	 * stored fence points and the kid adapter, which exists only after onResume's kid request
	 * succeeds with data. If either is null, it returns without a message. The selected kid ids go
	 * into the URL, and the form goes into the body.
	 */
	private void saveRail(){
		String railName=settinggeo_label_et.getText().toString();
		String beginTime=settinggeo_start_time.getText().toString();
		String endTime=settinggeo_end_time.getText().toString();
		if(TextUtils.isEmpty(railName)||TextUtils.isEmpty(beginTime)||TextUtils.isEmpty(endTime)){
			SVProgressHUD.showInfoWithStatus(GeoSettingActivity.this, "请输入完整的信息...", SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
		}else{
			JSONObject jsonSave = new JSONObject();
			// The current kid id comes from shared preferences, and the same key is read by
			// getKidIdString and by the adapter.
			jsonSave.put("kidId", SharePreferenceUtils.getInstance(GeoSettingActivity.this).readInteger("CurrentKidId"));
			jsonSave.put("railName", railName);
			jsonSave.put("beginTime", beginTime);
			jsonSave.put("endTime", endTime);
			//是否启用围栏 0 为禁用
			jsonSave.put("enableFlag", enableFlag);
			jsonSave.put("repeatType", repeat);
			
			JSONArray array = new JSONArray();
			
			MyApp app=(MyApp)getApplication();
			latlngList=(ArrayList<LatLng>)app.getHashMap().get("geoPointList");
			// This return happens before the progress HUD is shown, so no spinner is left open.
			if(latlngList==null||adapter==null)
				return;
			SVProgressHUD.showWithStatus(this, "请稍候...");
			// The "points" key is added only when there is at least one point; an empty list sends
			// no key.
			if(latlngList.size()>0){
				int j=latlngList.size();
				for (int i = 0; i < j; i++) {
					JSONObject json=new JSONObject();
					LatLng latlng = latlngList.get(i);
					json.put("longitude", latlng.longitude);
					json.put("latitude", latlng.latitude);
					array.add(json);
				}
				jsonSave.put("points", array);
			}
			LogUtils.e(TAG,"latlngList  "+latlngList.size());
			
			LogUtils.e(TAG, "URL 孩子的字段:"+getKidIdString(adapter.getIdlist()));
			// The URL is SAVE_GEO_POINT followed by the joined ids, for example "7,3" when kid 7
			// is ticked and the current kid is 3.
			new OkHttpUtils(this).Post(CommonURL.SAVE_GEO_POINT+getKidIdString(adapter.getIdlist()), jsonSave, new ResultCallback<MyJsonMessage<GeoPointsInfo>>(){
				
				@Override
				public void onError(Request request, Exception exception) {
					SVProgressHUD.dismiss(GeoSettingActivity.this);
					SVProgressHUD.showErrorWithStatus(GeoSettingActivity.this, "请检查网络哟..."
						,SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
				}

				@Override
				public void onResponse(MyJsonMessage<GeoPointsInfo> response) {
					SVProgressHUD.dismiss(GeoSettingActivity.this);
					int status=response.getStatus();
					SVProgressHUD.showInfoWithStatus(GeoSettingActivity.this, CommonMsg.getMessageToast(status),SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
					// Status 0 means success; the activity finishes one second after the message,
					// and any other status leaves the form open.
					if(status==0){
						new Handler().postDelayed(new Runnable() {
							public void run() {
								finish();
							}
						}, 1000);
					}
				}
			});
		}
	}
	//进行牵引修改更新
	private void updateReil(){
		String railName=settinggeo_label_et.getText().toString();
		String beginTime=settinggeo_start_time.getText().toString();
		String endTime=settinggeo_end_time.getText().toString();
		if(TextUtils.isEmpty(railName)||TextUtils.isEmpty(beginTime)||TextUtils.isEmpty(endTime)){
			SVProgressHUD.showInfoWithStatus(GeoSettingActivity.this, "请输入完整的信息...", SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
		}else{
			if(info!=null){
				SVProgressHUD.showWithStatus(this, "请稍候...");
				JSONObject jsonSave = new JSONObject();
				jsonSave.put("id", info.getId());
				jsonSave.put("kidId", SharePreferenceUtils.getInstance(this).readInteger("CurrentKidId"));
				jsonSave.put("railName", railName);
				jsonSave.put("beginTime", beginTime);
				jsonSave.put("endTime", endTime);
				//是否启用围栏 0 为禁用
				jsonSave.put("enableFlag", enableFlag);
				jsonSave.put("repeatType", repeat);
				//Mode==MODEL_EDIT_NEW则会有经纬度
				if(mode==MODEL_EDIT_NEW){
					MyApp app=(MyApp)getApplication();
					latlngList=(ArrayList<LatLng>)app.getHashMap().get("geoPointList");
					// Dismisses the progress HUD shown at the top of this branch before returning.
					if(latlngList==null){
						SVProgressHUD.dismiss(GeoSettingActivity.this);
						return;
					}
					if(latlngList.size()>0){
						JSONArray array = new JSONArray();
						int j=latlngList.size();
						for (int i = 0; i < j; i++) {
							JSONObject json=new JSONObject();
							LatLng latlng = latlngList.get(i);
							json.put("longitude", latlng.longitude);
							json.put("latitude", latlng.latitude);
							array.add(json);
						}
						jsonSave.put("points", array);
					}
					LogUtils.e(TAG,"update  latlngList  "+latlngList.size());
				}else if(mode==MODEL_EDIT){
					jsonSave.put("points", new JSONArray());
				}
				LogUtils.e(TAG, "jsonSave 数据"+jsonSave.toString());
				// The update uses a fixed URL; the fence is identified by the "id" field in the
				// body.
				new OkHttpUtils(this).Post(CommonURL.UPDATE_GEO_POINT, jsonSave, new ResultCallback<MyJsonMessage<String>> (){
					@Override
					public void onError(Request request, Exception exception) {
						SVProgressHUD.dismiss(GeoSettingActivity.this);
						SVProgressHUD.showErrorWithStatus(GeoSettingActivity.this, "请检查网络哟...",SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
					}

					@Override
					public void onResponse(MyJsonMessage<String> response) {
						//修改失败或者修改成功提示
						SVProgressHUD.dismiss(GeoSettingActivity.this);
						SVProgressHUD.showInfoWithStatus(GeoSettingActivity.this, CommonMsg.getMessageToast(response.getStatus()),SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
						// On status 0 the activity finishes one second after the message, as in
						// saveRail.
						if(response.getStatus()==0){
							new Handler().postDelayed(new Runnable() {
								public void run() {
									finish();
								}
							}, 1000);
						}
					}
				});
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
		OkHttpUtils okHttpUtils = new OkHttpUtils(this);
		okHttpUtils.Post(CommonURL.GET_KID_LIST + "/" +SharePreferenceUtils.getInstance(this).readString("userId"), new JSONObject(), new ResultCallback<MyJsonMessage<DataList<Kid>>>() {
			@Override
			public void onError(Request request, Exception exception) {
				CommonUtil.showNetWorkDownMsg(getApplicationContext());
			}
			
			@Override
			public void onResponse(MyJsonMessage<DataList<Kid>> response) {
				if (response.getStatus() == 0) {
					if (null != response.getData()) {
						// The list from the response is cast to ArrayList, and the adapter reads
						// this same list object.
						kidList =  (ArrayList<Kid>) response.getData().getList();
						LogUtils.e(TAG, "过滤之前孩子还有.."+kidList.size());
						adapter = new MyKidListAdapter(GeoSettingActivity.this, kidList);
						kidListView.setAdapter(adapter);
						
					}
				} else {
					SVProgressHUD.showErrorWithStatus(GeoSettingActivity.this,
							CommonMsg.getMessageToast(response.getStatus()),
							SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
				}
			}
		});
	}
	/**
	 * Removes only the first kid whose id matches and changes the given list in place; a null list
	 * is ignored.
	 */
	private void removeKid(int id,ArrayList<Kid> kidList){
		if(kidList!=null){
			for (int i = 0; i < kidList.size(); i++) {
				if(id==kidList.get(i).getId()){
					kidList.remove(i);
					break;
				}
			}
		}else
			return;
	}
	
	
	/**
	 * Builds the comma-separated kid ids for the save URL. The current kid's id is appended after
	 * the adapter's selections, and each -1 entry is then dropped. Example: list [-1, 7, -1] with
	 * current kid 3 becomes [-1, 7, -1, 3], then [7, 3], then "7,3". An empty list gives just "3",
	 * and a current kid id of -1 is dropped as well.
	 */
	private String getKidIdString(int[] list) {
		
		//处理选择孩子的id  默认加上了当前孩子
		ArrayList<Integer> idList;
		// Holds one more slot than the selections so the current kid's id can take the last
		// position.
		int[] listWithCurrentKidId = new int[list.length + 1];
		for (int i = 0,len=listWithCurrentKidId.length; i < len; i++) {
			if(i<len-1){
				listWithCurrentKidId[i] = list[i];
			}else if(i==len-1){
				listWithCurrentKidId[i] = SharePreferenceUtils.getInstance(GeoSettingActivity.this).readInteger("CurrentKidId");
			}
		}
		
		//转化放到集合里面
		idList = new ArrayList<Integer>();
		for (int i = 0; i < listWithCurrentKidId.length; i++) {
			int id=listWithCurrentKidId[i];
			if(id!=-1)
				idList.add(id);
		}
		
		// Commas are added between ids only, so no comma trails the last one.
		StringBuffer sb = new StringBuffer();
		for (int j = 0; j < idList.size(); j++) {
			sb.append(idList.get(j));
			if(j!=idList.size()-1){
				sb.append(",");
			}
		}
		LogUtils.e(TAG, "组装后的 "+sb.toString());
		return sb.toString();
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
	 * listView 多选适配器
	 *
	 */
	public class MyKidListAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private ArrayList<Kid> list;
		private Context context;
		/**
		 * Row position of the current kid, recorded while rows are built; it is 0 until that row
		 * has been rendered.
		 */
		private int currentKidpition;
		public int []idlist = null; 
		/**
		 * Leaves list and idlist null; getCount then returns 0.
		 */
		public MyKidListAdapter(){}
		public MyKidListAdapter(Context context,ArrayList<Kid> list){
			inflater=LayoutInflater.from(context);
			this.list=list;
			// idlist is sized to the list and filled with -1 by intData, so no kid starts out
			// selected.
			this.idlist = new int[list.size()];
			intData(list);
		}
		
		public int[] getIdlist() {
			return idlist;
		}
		public void setIdlist(int[] idlist) {
			this.idlist = idlist;
		}
		/**
		 * Sets every entry to -1; the list passed in must not be longer than idlist.
		 */
		public void intData(ArrayList<Kid> list){ 
			for(int i = 0 ;i <  list.size();i++){ 
			     idlist[i] = -1;
			} 
		} 
		
		@Override
		public int getCount() {
			return list==null?0:list.size();
		}
	
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			// The row position serves as the item id.
			return position;
		}
	
		@Override
		public View getView(final int positon, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call, and convertView is ignored. The checkbox
			// state therefore comes from the rules below and from idlist, which keeps user taps.
			View view = inflater.inflate(R.layout.item_listview_geosetting_kid,null);
			final ViewHolder holder;
			holder = new ViewHolder();
			holder.layout = (LinearLayout) view.findViewById(R.id.layout);
			holder.checkBox =(CheckBox)  view.findViewById(R.id.checkbox);
			view.setTag(holder);
			// The current kid's row is greyed, ticked and disabled so it can't be unticked. Its id
			// reaches the request through getKidIdString, not through idlist.
			if(list.get(positon).getId()==SharePreferenceUtils.getInstance(GeoSettingActivity.this).readInteger("CurrentKidId")){
				LogUtils.e(TAG, "当前孩子的位置."+positon+"   Id>>>"+list.get(positon).getId());
				currentKidpition=positon;
				holder.layout.setBackgroundColor(0x22cfcfcf);
				
				holder.checkBox.setChecked(true);
				holder.checkBox.setClickable(false);
				holder.checkBox.setEnabled(false);
			}else{
				holder.checkBox.setClickable(true);
				holder.checkBox.setEnabled(true);
				holder.layout.setBackgroundColor(0x00ffffff);
			}
			
			// Once the current kid is known to be at a row other than the first, the first row is
			// reset to unticked and enabled. The idlist check that follows ticks it again if the
			// user had selected it.
			if(currentKidpition!=0&&positon==0){
				holder.checkBox.setChecked(false);
				holder.checkBox.setClickable(true);
				holder.checkBox.setEnabled(true);
			}
			// Brings back the user's ticks, since every row view is inflated new.
			if(idlist[positon]!=-1){
				holder.checkBox.setChecked(true);
			}
			holder.checkBox.setText(list.get(positon).getKidName());
			// The listener is attached after the checkbox has been set in code, so those
			// setChecked calls don't write into idlist; only user taps do.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isCheack) {
					// A tick stores the kid's id at that row, and an untick stores -1 again, which
					// getKidIdString filters out.
					if(isCheack){
						idlist[positon]=list.get(positon).getId();
					}else{
						idlist[positon]=-1;
					}
					for(int i = 0 ;i <  idlist.length;i++){ 
					     LogUtils.e(TAG, "当前的选中ID>>>>"+idlist[i]);
					} 
				}
			});
			return view;
		}

		/**
		 * Each holder is stored as the view's tag, but getView builds a new one for every row.
		 */
		private class ViewHolder {
			LinearLayout layout;
			CheckBox checkBox;
		}
		
	}
}
