/*
 * Collects a child's profile for a watch IMEI that is filled in by scanning, registers it with the
 * server, then moves to DoudingActivity. A scan asks the server for a kid already bound to that
 * device and pre-fills the form. The avatar goes through the camera or gallery, then CutActivity,
 * and the cropped bitmap is saved to iconPath. Pressing OK validates the form and posts it to
 * SAVE_KID. On status 0 it may text the device, starts the group fetch, and then either leaves
 * after one second or first uploads the avatar using the returned kid id. The group fetch runs
 * through mHandler: the group reply leads, 400 ms later, to a member request for the group named
 * like the baby, and the member reply saves groups and members to the database.
 */
package com.ixmelia.doting.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.TimePickerView;
import com.karics.library.zxing.android.CaptureActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.adapter.AbstractSpinerAdapter;
import com.ixmelia.doting.adapter.CustomSpinerAdapter;
import com.ixmelia.doting.bean.ChatGroupMsgBean;
import com.ixmelia.doting.bean.GroupChat;
import com.ixmelia.doting.bean.GroupMember;
import com.ixmelia.doting.bean.NormalData;
import com.ixmelia.doting.bean.db.GroupInfoDB;
import com.ixmelia.doting.bean.db.GroupMemberDB;
import com.ixmelia.doting.bean.json.Kid;
import com.ixmelia.doting.bean.json.MyJsonMessage;
import com.ixmelia.doting.bean.json.list;
import com.ixmelia.doting.utils.CommonMsg;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.CommonUtil;
import com.ixmelia.doting.utils.DBUtils;
import com.ixmelia.doting.utils.FileUtils;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.utils.NetWorkUtils;
import com.ixmelia.doting.utils.OkHttpUtils;
import com.ixmelia.doting.utils.SharePreferenceUtils;
import com.ixmelia.doting.utils.Utils;
import com.ixmelia.doting.view.CustomPopWindow;
import com.ixmelia.doting.view.CustomSpinerWindow;
import com.ixmelia.doting.view.svfade.SVProgressHUD;
import com.zhy.http.okhttp.callback.ResultCallback;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements click handling for its own views, the relation dropdown callback (onItemClick) and
 * the popup menu callback (mOnitemClick), so all three are routed through this one instance.
 */
public class AddBabyActivity extends BaseActivity implements View.OnClickListener,AbstractSpinerAdapter.COnItemClickListen,CustomPopWindow.mOnItemClickListner{
	/**
	 * Message codes for mHandler. Only the two success codes have a case; failure messages fall to
	 * default and are dropped.
	 */
	private final static int MSG_GROUP_SUCCESS = 35;
	private final static int MSG_GROUP_FAIL = 34;
	
	private final static int MSG_GROUP_MEMBER_FAIL = 2134;
	private final static int MSG_GROUP_MEMBER_SUCCESS = 2390;

	private String TAG = "AddBabyActivity";
	// 用于标识扫码当前的状态
	private int REQUEST_SCANIMEI = 101;// 扫描emei
	/**
	 * 
	 * 输入框
	 */
	private EditText et_baby_name;// 宝宝姓名
	private EditText et_birthday;// 出生日期
	private EditText et_heihgt;// 身高
	private EditText et_weihgt;// 体重(kg)
	private EditText et_device_number;// 手机号码
	private EditText tv_device_imei;// 手表imei
	private EditText etSoS1;
	private EditText etSoS2;
	private EditText etSoS3;
	/**
	 * 按钮
	 */
	private Button scan_imei;// 扫描二维码
	private Button ok;// 添加
	private TextView tv_baby_detail;// 设备信息

	private View show_detail_layout;// 根据设备id返回的基本信息
	private RadioButton rg_sex_male;// 性别选择 男
	private RadioButton rg_sex_female;// 性别选择 女

	/**
	 * 头像相关
	 */
	private int sex = 0;// 性别选择
	/**
	 * Server relation code. onItemClick stores the chosen list index plus one, so the first entry
	 * of R.array.relation gives 1, the same as this default.
	 */
	private int kidRel = 1;// 关系
	/**
	 * Fallbacks sent when the matching field is empty at submit. A non-empty entry overwrites
	 * them, so a later submit on the same screen falls back to the last entered value rather than
	 * to these.
	 */
	private String birthday = "2011-11-11";
	private String heihgt = "0.0";
	private String weihgt = "0.0";

	/**
	 * Local file of the cropped avatar, empty until a crop succeeds. The OK handler checks whether
	 * this file exists to choose between leaving directly and calling upLoadKidIcon.
	 */
	private String iconPath = "";
	/**
	 * Server-relative icon of a kid already bound to the scanned device. It is sent as "icon" only
	 * when non-empty, so re-registering keeps the existing avatar.
	 */
	private String oldIconUrl = "";
	private String IMEI = "";

	private ImageView add_baby_image;// 宝宝头像

	/**
	 * Rebuilt on each birthday tap by showTimePickerYear.
	 */
	TimePickerView pvTimeYear;
	/**
	 * Request code for the gallery picker; its result is forwarded to CutActivity under
	 * REQUEST_CUT_BACK.
	 */
	private final int REQUEST_IMAGE = 200;
 
	private ImageView iv_back;
	private TextView tvTitle;
	private SharePreferenceUtils sp;

	private View add_layout;
	private View head;
	/**
	 * initEvents attaches listeners to the views and popups that initViews creates, so it must run
	 * after it. setDate writes into et_birthday, so it also needs initViews first.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bady);
		initViews();
		initEvents();
		initSpinerPopwindow();
		setDate();
		enterRightToLeft = AnimationUtils.loadAnimation(this,R.anim.enter_righttoleft);
	};
	
	/**
	 * Turns each R.array.relation string into a NormalData entry of data, so a position passed to
	 * onItemClick maps straight back to that string. It appends without clearing and is called
	 * once, from onCreate.
	 */
	private void initSpinerPopwindow() {
		//TODO 初始化relation  dialog
		String[] names=getResources().getStringArray(R.array.relation);
		for (int i = 0; i < names.length; i++) {
			NormalData object=new NormalData(names[i]);
			data.add(object);
		}
		spinerAdapter = new CustomSpinerAdapter(this);
		spinerAdapter.refreshData(data, 0);
		spinerWindow = new CustomSpinerWindow(this);
		spinerWindow.setmAdapter(spinerAdapter);
		spinerWindow.setcOnItemSelectListener(this);
    }

	@Override
	public void onItemClick(int pos) {
		LogUtils.e(TAG, "kidRel  的位置"+pos+"    "+data.get(pos)+"  "+(pos+1));
		kidRel = pos+1;
		NormalData d=data.get(pos);
		if (CURRENT_CHOOSE>0) {
			switch (CURRENT_CHOOSE) {
			case CUR_LOCATION_PRIVACY_ONE:
				viewOneRelation.setText(d.getData());
				viewOneNickname.setText(d.getData());
				hintPopWindow();
				break;
			default:
				break;
			} 
		}
		CURRENT_CHOOSE = -1;
	}
	
	/***
	 * 隐藏点击关系后的dialog
	 */
	public void hintPopWindow(){
		spinerWindow.dismiss(); 
	}
	/***
	 * 显示选择关系的dialog
	 */
	private void showSpinWindow(View v,int index){
		CURRENT_CHOOSE = index;
		spinerWindow.setWidth(v.getWidth());
		spinerWindow.showAsDropDown(v);
	}
	
	/**
	 * Binds the layout views and creates both CustomPopWindow instances and the preferences
	 * helper. Every later handler dereferences these without null checks.
	 */
	protected void initViews() {
	// TOD 初始化
		et_baby_name = (EditText) findViewById(R.id.et_baby_name);
		et_birthday = (EditText) findViewById(R.id.et_birthday);
		et_heihgt = (EditText) findViewById(R.id.et_heihgt);
		et_weihgt = (EditText) findViewById(R.id.et_weihgt);
		et_device_number = (EditText) findViewById(R.id.et_device_number);
		etSoS1 = (EditText) findViewById(R.id.et_device_sos1);
		etSoS2 = (EditText) findViewById(R.id.et_device_sos2);
		etSoS3 = (EditText) findViewById(R.id.et_device_sos3);
		scan_imei = (Button) findViewById(R.id.scan_imei);
		ok = (Button) findViewById(R.id.ok);
		show_detail_layout = findViewById(R.id.linear1);
		tv_baby_detail = (TextView) findViewById(R.id.tv_baby_detail);
		tv_device_imei = (EditText) findViewById(R.id.tv_device_imei);
		rg_sex_male = (RadioButton) findViewById(R.id.rg_sex_male);
		rg_sex_female = (RadioButton) findViewById(R.id.rg_sex_female);
		add_baby_image = (ImageView) findViewById(R.id.add_baby_image);
		add_layout = findViewById(R.id.add_layout);
		getHeadView(R.id.head_add_baby);
		iv_back = showBackImg();
		tvTitle = showTitle("添加手表");
		viewOnebtDropdown = (ImageButton) findViewById(R.id.bt_dropdown_one);
		viewOneRelation = (TextView) findViewById(R.id.tv_relation_one);
		viewOneNickname = (EditText) findViewById(R.id.tv_device_nickname_one);
		
		windowPhoto = new CustomPopWindow(this);
		windowMenu = new CustomPopWindow(this);
		sp = SharePreferenceUtils.getInstance(this);
	}

	protected void initEvents() {
	// TODO 添加监听事件
		scan_imei.setOnClickListener(this);
		ok.setOnClickListener(this);
		tv_baby_detail.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		rg_sex_male.setOnClickListener(this);
		rg_sex_female.setOnClickListener(this);
		add_baby_image.setOnClickListener(this);
		et_birthday.setOnClickListener(this);
		viewOnebtDropdown.setOnClickListener(this);
		viewOneRelation.setOnClickListener(this);
		windowPhoto.setItemClickListner(this);
		windowMenu.setItemClickListner(this);
		// Removing the key listener stops typing into the IMEI field, so its text comes from the
		// scan result set in onActivityResult.
		tv_device_imei.setKeyListener(null);
	}
	
	/**
	 * 设置宝宝日期
	 */
	private void setDate() {
		et_birthday.setText(new StringBuilder().append(pad(year)).append("-")
				.append(pad(month + 1)).append("-").append(pad(day)));
		et_birthday.setTextColor(getResources().getColor(
				android.R.color.darker_gray));
	}

	/**
	 * Left-pads single digits to two characters: 7 becomes "07", while 12 stays "12".
	 */
	private static String pad(int c) {
		return (c >= 10) ? String.valueOf(c) : "0" + String.valueOf(c);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_birthday:
			// The text shown in the field is handed to the picker, so the picker opens on the date
			// already displayed.
			String birthdayText = et_birthday.getText().toString().trim();
			showTimePickerYear(birthdayText+" 00:00:00");
			break;

		// Name, phone, IMEI and relation must all be non-empty before the phone format check runs.
		// Each failure shows an error HUD, and nothing is sent.
		case R.id.ok:
			String baby_name = et_baby_name.getText().toString();
			String birthdayTemp = et_birthday.getText().toString();
			String heihgtTemp = et_heihgt.getText().toString();
			String weihgtTemp = et_weihgt.getText().toString();
			String device_number = et_device_number.getText().toString();
			String device_imei = tv_device_imei.getText().toString();
			if(!TextUtils.isEmpty(baby_name)&&!TextUtils.isEmpty(device_number)
						&&!TextUtils.isEmpty(device_imei)&&!TextUtils.isEmpty(viewOneRelation.getText().toString())){
				if(Utils.isMobileNO(device_number)){
					// The progress HUD stays up until a callback dismisses or replaces it.
					SVProgressHUD.showWithStatus(this, "上传中...");
					JSONObject jsonAddKid = new JSONObject();
					jsonAddKid.put("kidName", baby_name);
					jsonAddKid.put("sex", sex);
					
					if (birthdayTemp!=null&&!birthdayTemp.equals("")) {
						birthday = birthdayTemp;
					}
					if (heihgtTemp!=null&&!heihgtTemp.equals("")) {
						heihgt = heihgtTemp;
					}
					if (weihgtTemp!=null&&!weihgtTemp.equals("")) {
						weihgt = weihgtTemp;
					}
					if (!TextUtils.isEmpty(oldIconUrl)) {
							jsonAddKid.put("icon", oldIconUrl);
					}
					
					jsonAddKid.put("birthday", birthday);
					jsonAddKid.put("height", heihgt);
					jsonAddKid.put("weight", weihgt);
					jsonAddKid.put("imei", device_imei);
					jsonAddKid.put("phone", device_number);
					jsonAddKid.put("kidRel", kidRel);
					jsonAddKid.put("version", "V1.0");
					OkHttpUtils httputils = new OkHttpUtils(this);
					// The kid is saved under the user id stored in preferences as "userId". On
					// success the reply carries status 0 and the created Kid.
					httputils.Post(CommonURL.SAVE_KID+"/"+SharePreferenceUtils.getInstance(this).readString("userId"), jsonAddKid, new ResultCallback<MyJsonMessage<Kid>>() {
						@Override
						public void onError(Request arg0, Exception arg1) {
							SVProgressHUD.dismiss(AddBabyActivity.this);
							CommonUtil.showNetWorkDownMsg(getApplicationContext());
						}
						public void onResponse(MyJsonMessage<Kid> response) {
							// Any non-zero status is turned into text by CommonMsg and shown as an
							// error. No navigation follows.
							if (response.getStatus() == 0) {
								// Devices whose IMEI has '2' at index 5 (see isCNet) are sent the
								// "Get_friend_number" text message at the entered phone number.
								if (isCNet(tv_device_imei.getText().toString())){
									String text = "Get_friend_number";
									LogUtils.e(TAG, "Get_friend_number");
									CommonUtil.sendSms(et_device_number.getText().toString(), text);
								}
								// join makes this callback wait until getALLGroupInfo returns. The
								// group and member replies are queued to mHandler as messages and
								// handled later, so the navigation below does not wait for the
								// database save. onDestroy interrupts this thread.
								getGroupInfo = new Thread(new Runnable() {
									@Override
									public void run() {
										getALLGroupInfo();
									}
								});
								getGroupInfo.start();
								try {
									getGroupInfo.join();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								// With no cropped icon file, success is shown and the screen moves
								// on after 1000 ms. Otherwise navigation happens inside
								// upLoadKidIcon, and only when the reply carries the kid.
								if (TextUtils.isEmpty(iconPath) || !new File(iconPath).exists()) {
									SVProgressHUD.dismiss(AddBabyActivity.this);
									SVProgressHUD.showSuccessWithStatus(AddBabyActivity.this, CommonMsg.getMessageToast(response.getStatus()));
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											startActivity(new Intent(AddBabyActivity.this, DoudingActivity.class));
											finish();
										}
									}, 1000);
								} else if (response.getData() != null) {
										// The returned kid id is what the avatar upload attaches
										// the image to.
										int kidId = response.getData().getId();
										// 上传头像
										File file = new File(iconPath);
										if (file.exists()) {
											LogUtils.e(TAG, "上传头像" + iconPath);
											upLoadKidIcon(kidId, file);
										}
									}
								} else {
									SVProgressHUD.showErrorWithStatus(AddBabyActivity.this, CommonMsg.getMessageToast(response.getStatus()),SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
								}
							}
					});
				}else {
					SVProgressHUD.showErrorWithStatus(this, "请输入正确的号码...",SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
				}
			}else {
				SVProgressHUD.showErrorWithStatus(this, "请输入完整的信息...",SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
			}
			break;
		// Server sex code: 1 is female and 0 is male, matching the check in the scan reply
		// handler.
		case R.id.rg_sex_female: {
			sex = 1;
		}
			break;
		case R.id.rg_sex_male: {
			sex = 0;
		}
			break;
		// The scanner's decoded text comes back in onActivityResult under REQUEST_SCANIMEI, in the
		// "result" extra.
		case R.id.scan_imei:
			Intent intent = new Intent(AddBabyActivity.this,
					CaptureActivity.class);
			startActivityForResult(intent, REQUEST_SCANIMEI);
			break;
		case R.id.tv_baby_detail:
			// 返回设备详细信息
			if (show_detail_layout.getVisibility() == View.VISIBLE) {
				show_detail_layout.setVisibility(View.GONE);// 收起设备信息
			} else {
				show_detail_layout.setVisibility(View.VISIBLE);// 显示设备信息
			}
			break;
		// Opens the photo popup; its choices are handled in branch 1 of mOnitemClick.
		case R.id.add_baby_image:
			showPopWindow(windowPhoto,R.array.photo);
			break;
		// The relation label and its arrow button open the same dropdown, tagged
		// CUR_LOCATION_PRIVACY_ONE.
		case R.id.tv_relation_one:
			// 点击标签栏时
			showSpinWindow(viewOneRelation,CUR_LOCATION_PRIVACY_ONE);
			break;
		case R.id.bt_dropdown_one:
			// 点击下拉框图标时
			showSpinWindow(viewOneRelation,CUR_LOCATION_PRIVACY_ONE);
			break;
		// Leaves without saving anything entered.
		case R.id.img_back:
			finish();
			break;
		default:
      	  break;
		}
		
	}

	/**
	 * Description 弹出时间选择器（年月日）
	 * 
	 */
	private void showTimePickerYear(String yearText) {
		pvTimeYear = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date myDate = null;
		try {
			myDate = dateFormat.parse(yearText+" 00:00:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A failed parse, for example when the field is empty, leaves myDate null, and the picker
		// then opens on the current date.
		if (myDate==null) {
			pvTimeYear.setTime(new Date());
		}else {
			pvTimeYear.setTime(myDate);
		}
		pvTimeYear.setCyclic(false);
		pvTimeYear.setCancelable(true);
		pvTimeYear.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				et_birthday.setText(format.format(date));
			}
		});
		pvTimeYear.show();
	}

	// 上传头像
	/**
	 * 
	 * @param kidId
	 *            根据服务器返回的状态 返回宝宝id 然后去上传头像
	 */
	private void upLoadKidIcon(int kidId, File file) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", kidId + "");
		params.put("icon", " ");
		OkHttpUtils httputils = new OkHttpUtils(this);
		httputils.uploadFile(CommonURL.UP_LOAD_KIDICON,
				new File[] { file }, params,new ResultCallback<String>() {
					@Override
					public void onError(Request arg0, Exception arg1) {
						SVProgressHUD.dismiss(AddBabyActivity.this);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								startActivity(new Intent(AddBabyActivity.this, DoudingActivity.class));
								finish();
							}
						}, 1000);
					}

					@Override
					public void onResponse(String response) {
						LogUtils.e(TAG, " response 上传头像返回" + response);
						// The reply is parsed as raw JSON, and only its integer "status" is used,
						// to pick the message.
						JSONObject json = JSONObject.parseObject(response);
						SVProgressHUD.dismiss(AddBabyActivity.this);
						SVProgressHUD.showSuccessWithStatus(AddBabyActivity.this,
								CommonMsg.getMessageToast(json.getIntValue("status")));

						File fIcon = new File(iconPath);
						if (fIcon.exists()) {
							fIcon.delete();// 删除临时文件
						}
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								startActivity(new Intent(AddBabyActivity.this, DoudingActivity.class));
								finish();
							}
						}, 1000);
					}
				});
	}
	
	/**
	 * Relation entries in R.array.relation order; their indexes are the positions onItemClick
	 * receives.
	 */
	private List<NormalData> data = new ArrayList<NormalData>();
	private CustomSpinerWindow spinerWindow;
	private AbstractSpinerAdapter spinerAdapter;
	private ImageButton viewOnebtDropdown;
	private TextView viewOneRelation;//关系
	private EditText viewOneNickname;//昵称
	CustomPopWindow windowMenu;
	CustomPopWindow windowPhoto;
	private Animation enterRightToLeft;
	/**
	 * CURRENT_CHOOSE and CURRENT_POPWINDOW are static, so every instance of this activity shares
	 * them. Both start at -1, meaning nothing has been opened yet.
	 */
	private static int CURRENT_CHOOSE = -1;
	private static int CURRENT_POPWINDOW = -1;
	/**
	 * CUR_LOCATION_PRIVACY_ONE and TAKE_PICTURE share the value 1 but belong to different sets:
	 * one is a dropdown tag and the other is an activity request code.
	 */
	private static final int CUR_LOCATION_PRIVACY_ONE = 1;
	private static final int TAKE_PICTURE = 1;
	/**
	 * Popup tags matched by the literal cases 1 and 2 in mOnitemClick.
	 */
	private static int CURRENT_POPWINDOW_PHOTO = 1;
	private static int CURRENT_POPWINDOW_MENUBACK = 2;
	/**
	 * Request code for CutActivity, used after both the gallery result and the camera result.
	 */
	public static final int REQUEST_CUT_BACK = 300;
	private Thread getGroupInfo;
	/**
	 * Camera output file. It is set only when a camera app is found and is read when TAKE_PICTURE
	 * returns.
	 */
	private File mTmpFile;
	/**
	 * Cleared and refilled from the string arrays each time a popup is shown.
	 */
	private List<NormalData> menuDataPhoto = new ArrayList<NormalData>();
	private List<NormalData> menuDataBack = new ArrayList<NormalData>();
	
	/**
	 * Chooses the popup content by string-array id. Each call refills the matching list from
	 * resources, sizes the popup to add_layout, shows it at the bottom, and sets CURRENT_POPWINDOW
	 * so mOnitemClick knows which menu the click came from. Any other id does nothing.
	 */
	private void showPopWindow(CustomPopWindow window, int id) {
		switch (id) {
		case R.array.menu:
			String[] menu=getResources().getStringArray(R.array.menu);
			menuDataBack.clear();
			for (int i = 0; i < menu.length; i++) {
				NormalData object=new NormalData(menu[i]);
				menuDataBack.add(object);
			}
			window.setmData(menuDataBack);	
			window.setWidth(add_layout.getWidth());
			window.showAtLocation(add_layout, Gravity.BOTTOM, 0, 0);
			CURRENT_POPWINDOW = CURRENT_POPWINDOW_MENUBACK;
			break;
		case R.array.photo:
			// 添加到menuDataPhoto
			String[] photo=getResources().getStringArray(R.array.photo);
			menuDataPhoto.clear();
			for (int i = 0; i < photo.length; i++) {
				NormalData object=new NormalData(photo[i]);
				menuDataPhoto.add(object);
			}
			window.setmData(menuDataPhoto);	
			window.setWidth(add_layout.getWidth());
			window.showAtLocation(add_layout, Gravity.BOTTOM, 0, 0);
			CURRENT_POPWINDOW = CURRENT_POPWINDOW_PHOTO;
			break;
		default:
			break;
		}
		
		
	}
	private void hidePopWindow(CustomPopWindow window) {
		window.dismiss();
	}
	
	/**
	 * Asks the image selector for a single image (count 1, mode 0) with the camera tile shown. The
	 * chosen path returns under REQUEST_IMAGE in the "select_result" extra.
	 */
	private void getLocationPhoto() {
		Intent intent = new Intent(this, MultiImageSelectorActivity.class);
		// 是否显示拍摄图片
		intent.putExtra("show_camera", true);
		// 最大可选择图片数量
		intent.putExtra("max_select_count", 1);
		// 选择模式
		intent.putExtra("select_count_mode", 0);
		startActivityForResult(intent, REQUEST_IMAGE);
	}

	@Override
	public void mOnitemClick(int pos) {
		switch (CURRENT_POPWINDOW) {
		case 1:
			 switch (pos) {
			 case R.id.item_popupwindows_first:
				 showCameraAction();
				 hidePopWindow(windowPhoto);
			 	break;
			 case R.id.item_popupwindows_second:
				 getLocationPhoto();
				 hidePopWindow(windowPhoto);
			 	break;
			 case R.id.item_popupwindows_third:
				 hidePopWindow(windowPhoto);
			 	break;
			 default:
			 	break;
			 }
			break;
		case 2:
			 switch (pos) {
			 case R.id.item_popupwindows_first:
				 hidePopWindow(windowMenu);
				 finish();
			 	break;
			 case R.id.item_popupwindows_second:
				 hidePopWindow(windowMenu);
				 finish();
			 	break;
			 case R.id.item_popupwindows_third:
				 hidePopWindow(windowMenu);
			 	break;
			 default:
			 	break;
			 }
			break;
		default:
			break;
		}
	}
	
	/**
	 * 调用照相
	 */
	private void showCameraAction() {
		Intent cameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		if (cameraIntent.resolveActivity(getPackageManager()) != null) {
			mTmpFile = new FileUtils(this).createTmpFile(this);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mTmpFile));
			startActivityForResult(cameraIntent, TAKE_PICTURE);
		} else {
			Toast.makeText(this, R.string.msg_no_camera,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	
	
	// TODO  以上部分为：为头像添加按钮
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SCANIMEI) {
			if (resultCode == RESULT_OK) {
				// 扫描IMEI返回的信息
				String imei = data.getStringExtra("result");
				tv_device_imei.setText(imei);
				IMEI = imei;
				LogUtils.e(TAG, " tv_device_imei--" + imei);
				OkHttpUtils httputils = new OkHttpUtils(this);
				// A failed lookup is ignored. A status-0 reply with data overwrites the name,
				// birthday, height, weight, phone, sex and avatar, so anything typed before the
				// scan is replaced.
				httputils.Post(CommonURL.GET_KID + "/" + imei,
						new JSONObject(), new ResultCallback<MyJsonMessage<Kid>>() {
							@Override
							public void onError(Request arg0, Exception arg1) {
							}

							@Override
							public void onResponse(MyJsonMessage<Kid> response) {
								if (response.getStatus() == 0) {
									// TODO  返回当前设备上绑定的宝宝信息  
									LogUtils.e(TAG, " ..." + response.toString());
									if (response.getData()!=null) {
										et_baby_name.setText(response.getData().getKidName());
										et_birthday.setText(response.getData().getBirthday());
										et_heihgt.setText(response.getData().getHeight());
										et_weihgt.setText(response.getData().getWeight());
										et_device_number.setText(response.getData().getPhone());
										sex = response.getData().getSex();
										// Any sex value other than 0 checks the female button.
										if (sex == 0) {
											// male
											rg_sex_male.setChecked(true);
										} else {
											rg_sex_female.setChecked(true);
										}
										if (!TextUtils.isEmpty(response.getData().getIcon())) {
											// The icon is stored server-relative and displayed by
											// prefixing DOWNLOAD_BASE_URL. The relative form is
											// kept in oldIconUrl for the save request.
											ImageLoader.getInstance().displayImage(CommonURL.DOWNLOAD_BASE_URL+ 
													response.getData().getIcon(),add_baby_image);
											oldIconUrl = response.getData().getIcon();
										}
									}
								} 
							}
						});
			}
		} else if (requestCode == REQUEST_IMAGE) {
			switch (resultCode) {
			case RESULT_OK:
				List<String> path = data.getStringArrayListExtra("select_result");
				// A missing or empty selection stops here without opening the crop screen.
				if (path==null||path.size()==0) {
					break;
				}
				LogUtils.e(TAG, "图片的位置:" + path.get(0)+"  传递的imei "+IMEI);
				Intent intent = new Intent(this,CutActivity.class);
				intent.putExtra("imgpath", path.get(0));
				startActivityForResult(intent, REQUEST_CUT_BACK);
				break;
			default:
				break;
			}
		}else if (requestCode==REQUEST_CUT_BACK) {
			switch (resultCode) {
			case RESULT_OK:
				LogUtils.e(TAG, "圆形裁剪图片完成");
				// The crop arrives as encoded image bytes in the "bitmap" extra. They are decoded
				// for the preview and saved as a "circle_" file named by the current time. If
				// saving yields an empty path, the "iconPath" extra from CutActivity is used
				// instead.
				if (data.getByteArrayExtra("bitmap")!=null) {
					byte[] bis = data.getByteArrayExtra("bitmap");
					Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
					if (bitmap!=null) {
						add_baby_image.setImageBitmap(bitmap);
						iconPath = new FileUtils(this).saveBitmap(bitmap, "circle_" + CommonUtil.fileTimeName());
						if (TextUtils.isEmpty(iconPath)) {
							LogUtils.e(TAG, "从intent 中获取  iconPath");
							iconPath=data.getStringExtra("iconPath");
						}
					}
				}
				break;

			default:
				break;
			}
		}else if (requestCode == TAKE_PICTURE) {
			LogUtils.e(TAG, "拍照返回图片");
			switch (resultCode) {
			case RESULT_OK:
				// Without a temp file there is no photo path to crop, so the result is dropped.
				if (mTmpFile!=null) {
					LogUtils.e(TAG, "拍照得到的路径:" + mTmpFile.getPath());
					Intent intent = new Intent(this,CutActivity.class);
					intent.putExtra("imgpath", mTmpFile.getPath());
					startActivityForResult(intent, REQUEST_CUT_BACK);
					break;
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
		LogUtils.e(TAG, "onResume");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtils.e(TAG, "onDestroy");
		if (getGroupInfo!=null) {
			getGroupInfo.interrupt();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
	
	

	private int day;
	private int month;
	private int year;
	private  int REQUEST_COUNT = 0;
	private  int GROUP_CONT = 0;
	/**
	 * The instance initializer below reads the date from this calendar once, when the activity
	 * object is constructed, so setDate shows the creation date.
	 */
	private final Calendar mCalendar = Calendar.getInstance();

	{
		day = mCalendar.get(Calendar.DATE);
		month = mCalendar.get(Calendar.MONTH);
		year = mCalendar.get(Calendar.YEAR);
	}
	
	/**
	 * Display beans for each returned group, cleared before each refill.
	 */
	private ArrayList<ChatGroupMsgBean> chatGroupMsg = new ArrayList<ChatGroupMsgBean>();
	ArrayList<GroupChat> gInfo = null;
	
	/**
	 * Rows collected for the database save in MSG_GROUP_MEMBER_SUCCESS: group rows come from the
	 * group reply and member rows from the member reply.
	 */
	ArrayList<GroupInfoDB> gInfoDB = new ArrayList<GroupInfoDB>();
	ArrayList<GroupMemberDB> groupMemberDBLists = new ArrayList<GroupMemberDB>();
		
	/**
	 * Completion callback passed to the database save; it only logs.
	 */
	DBUtils.OnFinshSaveDB onFinsh =new DBUtils.OnFinshSaveDB() {
		@Override
		public void onFinsh() {
			LogUtils.e(TAG, "数据库保存完成");
		}
	};

	/**
	 * Id of the group whose name matches the baby name. It keeps 0, or its previous value, when no
	 * group matches, and it is still used for the member request.
	 */
	private int groupId = 0;
	
	/**
	 * Handles the replies posted by getALLGroupInfo and getGroupMember. The group reply becomes
	 * database rows and chat beans, and after 400 ms the group named like the baby is looked up
	 * and its members requested. The member reply adds member rows and saves both lists.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_GROUP_SUCCESS:
				MyJsonMessage<list<GroupChat>> info = (MyJsonMessage<list<GroupChat>>) msg.obj;
				if (info.getStatus()==0) {
					if (info.getData()!=null) {
						gInfo = (ArrayList<GroupChat>) info.getData().getList();
						LogUtils.d(TAG, "组的长度：" + gInfo.size());
						
						chatGroupMsg.clear();
						for (GroupChat groupc : gInfo) {
							gInfoDB.add(new GroupInfoDB(sp.readString("userId"), groupc.getId(), groupc.getIcon(), groupc.getGroupName()));
							ChatGroupMsgBean cGM = new ChatGroupMsgBean();
							cGM.setGroupId(groupc.getId());
							cGM.setIcon(groupc.getIcon());
							cGM.setGroupName(groupc.getGroupName());
							chatGroupMsg.add(cGM);
						}
						
						// The name match runs inside this 400 ms delay and reads et_baby_name at
						// that moment, not at submit time.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (gInfo!=null&&gInfo.size()>0) {
									GROUP_CONT = gInfo.size();
									
									for (int i = 0; i < gInfo.size(); i++) {
										// Exact, case-sensitive name comparison; the first
										// matching group wins.
										if (et_baby_name.getText().toString().equals(gInfo.get(i).getGroupName())) {
											groupId = gInfo.get(i).getId();
											break;
										}
									}
									
									getGroupMember(groupId);
								}
							}
						}, 400);
					}
				}
				break;
			case MSG_GROUP_MEMBER_SUCCESS:
				MyJsonMessage<list<GroupMember>> groupMember = (MyJsonMessage<list<GroupMember>>) msg.obj;
				if (groupMember.getStatus()==0) {
					if (groupMember.getData()!=null) {
						ArrayList<GroupMember> gMember = (ArrayList<GroupMember>) groupMember.getData().getList();
						LogUtils.d(TAG, "组成员长度：" + gMember.size());
						
						for (GroupMember gm : gMember) {
							groupMemberDBLists.add(new GroupMemberDB(gm.getId(), gm.getIcon(), gm.getNickName(), gm.getMemberId(), gm.getMemberType(), gm.getGroupId()));
						}
					}
				}
				
				// The save runs whenever a member reply arrives, even with a non-zero status or no
				// data, and stores whatever rows have been gathered.
				LogUtils.e(TAG, "获取完成所有组信息，开始获取未读信息,并保存到数据库中");
				DBUtils.newInstance(AddBabyActivity.this);
				DBUtils.saveGroupInfoAndMemBerIntoDB(gInfoDB, groupMemberDBLists, onFinsh);
				
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Skips the request entirely when there is no connection, so no message reaches mHandler and
	 * nothing is saved. Otherwise it posts an empty JSON body to GET_ALL_GROUP_INFO with the user
	 * id appended and forwards the reply or exception to mHandler as a message.
	 */
	public void getALLGroupInfo() {
		if (NetWorkUtils.getInstance(this).getConnectState() != NetWorkUtils.NetWorkState.NONE) {
			String userId = sp.readString("userId");
			LogUtils.e(TAG, "获取组列表userId:" + userId);
			String url = CommonURL.GET_ALL_GROUP_INFO + userId;
			LogUtils.e(TAG, "获取组列表url:" + url);
			JSONObject jo = new JSONObject();
			OkHttpUtils ht = new OkHttpUtils(this);
			ht.Post(url, jo,new ResultCallback<MyJsonMessage<list<GroupChat>>>() {
				@Override
				public void onError(Request arg0, Exception arg1) {
					mHandler.obtainMessage(MSG_GROUP_FAIL, arg1).sendToTarget();
				}

				@Override
				public void onResponse(MyJsonMessage<list<GroupChat>> json) {
					mHandler.obtainMessage(MSG_GROUP_SUCCESS, json).sendToTarget();
				}
			});
		}
	}
	
	/**
	 * Follows the same pattern for one group's members: the group id is appended to
	 * GET_GROUP_MEMBER_LIST, and the result reaches mHandler as MSG_GROUP_MEMBER_SUCCESS or
	 * MSG_GROUP_MEMBER_FAIL.
	 */
	private void getGroupMember(int groupId) {
		if (NetWorkUtils.getInstance(this).getConnectState() != NetWorkUtils.NetWorkState.NONE) {
			String url = CommonURL.GET_GROUP_MEMBER_LIST + groupId;
			
			JSONObject jo = new JSONObject();
			OkHttpUtils ht = new OkHttpUtils(this);
			ht.Post(url, jo,new ResultCallback<MyJsonMessage<list<GroupMember>>>() {
				@Override
				public void onError(Request arg0, Exception arg1) {
					mHandler.obtainMessage(MSG_GROUP_MEMBER_FAIL, arg1).sendToTarget();
				}

				@Override
				public void onResponse(MyJsonMessage<list<GroupMember>> json) {
					mHandler.obtainMessage(MSG_GROUP_MEMBER_SUCCESS, json).sendToTarget();
				}
			});
	}
	}
	
	/**
	 * 获取IMEI号的第六位（下标5）
	 * @param imei
	 * @return 为2时返回true（C网），需发送短信
	 */
	private boolean isCNet(String imei){
		if (!TextUtils.isEmpty(imei)) {
			if (imei.length() >= 6) {
				char netType = imei.charAt(5);
				if (netType == '2') {
					LogUtils.e(TAG, "网络标示。。C。" + netType);
					return true;
				}else {
					LogUtils.e(TAG, "网络标示。。G。" + netType);
				}
			}
		}
		return false;
	}

}
