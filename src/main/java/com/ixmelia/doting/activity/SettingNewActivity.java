/*
 * Shows and edits the settings of the kids bound to the signed-in user: profile fields, relation,
 * a silent switch, device commands and the kid's clocks, all in one list whose header and footer
 * hold the forms. Each onResume fetches the kid list into kidList, picks one kid by
 * currentKidPosition, and setData fills the header before getAllClock loads that kid's clocks into
 * clockAdapter, keeping the response in clockfo for the click and delete handlers. Field edits go
 * back through upDataToNet or, for name, height, weight and phone, through
 * SettingNewUpDataActivity; device commands go either by SMS or by an instruction request,
 * depending on isCNet. isFirstSetCheack is raised while setData sets the gender radios and silent
 * check box, so their listeners do not send back values that only came from the server. A picked
 * or captured photo passes through CutActivity and is then uploaded by upLoadKidIcon.
 */
package com.ixmelia.doting.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.adapter.ClockListViewAdapter;
import com.ixmelia.doting.bean.NormalData;
import com.ixmelia.doting.bean.db.GroupMemberDB;
import com.ixmelia.doting.bean.json.Clock;
import com.ixmelia.doting.bean.json.DataList;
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
import com.ixmelia.doting.view.CircleImageView;
import com.ixmelia.doting.view.CustomPopWindow;
import com.ixmelia.doting.view.MyAlertDialog;
import com.ixmelia.doting.view.svfade.SVProgressHUD;
import com.ixmelia.doting.view.swipemenulistview.SwipeMenu;
import com.ixmelia.doting.view.swipemenulistview.SwipeMenuCreator;
import com.ixmelia.doting.view.swipemenulistview.SwipeMenuItem;
import com.ixmelia.doting.view.swipemenulistview.SwipeMenuListView;
import com.zhy.http.okhttp.callback.ResultCallback;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 * Implements four listener interfaces so this one object handles view clicks, pop-up menu picks,
 * clock row clicks and clock swipe-menu picks.
 */
public class SettingNewActivity extends BaseActivity  implements View.OnClickListener, CustomPopWindow.mOnItemClickListner, AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener{
	private String TAG =  "SettingNewActivity";
	private ImageView iv_back;
	private TextView iv_right;
	private TextView deviceNumber;
	private CircleImageView BabyImage;
	private RadioGroup genderGroup;
	private RadioButton rg_male,rg_female;
    private TextView et_change_baby_name;// 儿童昵称
	private TextView et_birthday;// 儿童出生日期
	private TextView et_height;// 学生身高
	private TextView et_weight;// 学生体重
	private TextView tvAddBaby;
	private TextView tv_real;
	private TextView tv_clock_add;
	private TextView tv_imei;
	private CheckBox switchButton;
	private ImageButton modeBut;//飞行模式按钮
    private ImageButton shutdownBut;//关机按钮
	 
	
	/**
	 * Sent to ClockSettingActivity as "model": MODEL_EDIT when a clock row is clicked, MODEL_NEW
	 * when the add entry is tapped.
	 */
	public static final int MODEL_EDIT = 1;
	public static final int MODEL_NEW = 2;
	private int sex = 0;//0是男 1女

	private SharePreferenceUtils sp;
	
	private View listViewHeader;
	private View listViewFooter;
	
	 /**
	  * Request codes that onActivityResult tells apart: REQUEST_IMAGE for the album picker,
	  * TAKE_PICTURE for the camera and REQUEST_CUT_BACK for CutActivity.
	  */
	 private final int REQUEST_IMAGE = 200;
	 private static final int TAKE_PICTURE = 1;  
	 public static final int REQUEST_CUT_BACK = 300;
	 public static final int REQUEST_SETTING_CLOCK = 400;// 设置闹钟
	 /**
	  * Target file of the camera capture, created in showCameraAction; onActivityResult passes its
	  * path to CutActivity.
	  */
	 private File mTmpFile;
	
	
	private CustomPopWindow windowPhoto;
	
	private View relaUpdateBaby;
	
	/**
	 * Static, so it is shared by every instance. showPopWindow sets it to CURRENT_POPWINDOW_PHOTO,
	 * and mOnitemClick handles item ids only while it equals 1.
	 */
	private static int CURRENT_POPWINDOW = -1;
	
	private static int CURRENT_POPWINDOW_PHOTO = 1;
	private static int CURRENT_POPWINDOW_MENUBACK = 2;
	
	
	private Dialog chooseDialog;

	/**
	 * Index into kidList of the kid on screen. It is static, so the value outlives a single
	 * instance within the process. -1 means the last response had no kid data, and setData ignores
	 * it.
	 */
	private static int currentKidPosition;//当前孩子对应父容器列表的ID
	
	private View realLayout;

	/**
	 * Relation code of the shown kid as set by setData; after a relation update, upDataToNet
	 * compares the saved code with it to decide whether to send an SMS.
	 */
	private int kidRel;//当前孩子的的亲属关系
	
	/**
	 * Type codes passed to showAlrtDialog; they choose the SMS text for devices where isCNet
	 * holds.
	 */
	private int FLY_MODE = 1;
	private int POWER_OFF = 2; 

	
   /**
    * True while controls are filled from server data. The gender and silent listeners send nothing
    * while it is set, and setData clears it once the controls are filled.
    */
   private boolean isFirstSetCheack = true;
   private SwipeMenuListView clockListview;
   private ClockListViewAdapter clockAdapter;
   private int settingClockKidPosition = -1;
   
   /**
    * Update kinds for upDataToNet; each one picks the single field that is taken from content
    * instead of from the stored kid.
    */
   private int UPDATA_SEX = 1;
   private int UPDATA_DATE = 2;
   private int UPDATA_REAL = 3;
   
   private View offLineMap;//离线地图
   
   /**
    * Path of the cropped icon saved to storage; upLoadKidIcon deletes the file and resets this to
    * empty after a successful upload.
    */
   private String iconPath = "";
   /**
    * Set once a cropped image is shown, so setData does not load the server icon over it and
    * onResume keeps currentKidPosition; cleared when another kid is picked in the chooser.
    */
   private boolean IS_LOAD_CUTPIC = false;//是否加载了切图的图片
   /**
    * Stays true until the chooser dialog opens for the first time. While it is true, onResume
    * selects the kid stored under "CurrentKidId" unless a crop is shown.
    */
   private boolean IS_FIRST_SHOWCHOOES = true;//是否第一次去加载下拉选择框的数据
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initViews finds the views that initEvents and setDate use, and setDate
        // shows today's date in the birthday field until setData replaces it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settingnew_test);
        initViews();
        initEvents();
        setDate();
        // The gender listener also fires on programmatic checks, so it sends UPDATA_SEX only after
        // setData has cleared isFirstSetCheack.
        genderGroup.setOnCheckedChangeListener(new   RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==rg_male.getId()){
					sex = 0;
				}else if(checkedId==rg_female.getId()){
					sex = 1;
				}
				if(!isFirstSetCheack){
					upDataToNet(UPDATA_SEX, String.valueOf(sex));
				}
			}
        	
        });
       
    }
	
	@Override
    protected void onResume() {
        // Refetches the kid list each time the page returns, so edits made in
        // SettingNewUpDataActivity, AddBabyActivity or ClockSettingActivity appear; the request is
        // keyed by the userId saved in preferences.
        super.onResume();
        MobclickAgent.onPageStart(TAG); //统计页面
        MobclickAgent.onResume(this);          //统计时长
        LogUtils.e(TAG, "onResume");
        new OkHttpUtils(this).Post(CommonURL.GET_KID_LIST+"/"+SharePreferenceUtils.getInstance(this).readString("userId"),
				new JSONObject(), new ResultCallback<MyJsonMessage<DataList<Kid>>>() {
					@Override
					public void onError(Request request, Exception e) {
						CommonUtil.showNetWorkDownMsg(SettingNewActivity.this.getApplicationContext());
					}
					@Override
					public void onResponse(MyJsonMessage<DataList<Kid>> response) {
						// Status 0 means success; any other status is turned into a message by
						// CommonMsg.getMessageToast.
						if (response.getStatus() == 0) {
							if(response.getData()==null){
								currentKidPosition = -1;
							}else{
								kidList = (ArrayList<Kid>) response.getData().getList();
								// Raised before setData so that filling the radio group and check
								// box sends no updates back; setData clears it when done.
								isFirstSetCheack = true;
								// Kid choice: before the chooser has ever opened, a shown crop
								// keeps currentKidPosition and otherwise the stored "CurrentKidId"
								// decides; once the chooser has been used, currentKidPosition is
								// always kept.
								if(IS_FIRST_SHOWCHOOES){
									if(IS_LOAD_CUTPIC){
										LogUtils.e(TAG, " currentKidPosition "+currentKidPosition);
										setData(currentKidPosition);
									}else{
										LogUtils.e(TAG, "默认地图界面的孩子");
										setData(getCurrentKidPosition());
									}
								}else{
									LogUtils.e(TAG, " IS_LOAD_CUTPIC"+IS_LOAD_CUTPIC);
									setData(currentKidPosition);
								}
							
							}
						}else{
							SVProgressHUD.showErrorWithStatus(SettingNewActivity.this, CommonMsg.getMessageToast(response.getStatus()), SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
						}
					}
		});
    }
	
    @Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		// Most fields live in the list header, so the header and footer are inflated first and
		// their ids are looked up inside them; only the title bar, the root layout and the list
		// itself come from the activity layout.
		listViewHeader = LayoutInflater.from(this).inflate(R.layout.listview_settingnew_header, null);
		listViewFooter = LayoutInflater.from(this).inflate(R.layout.listview_settingnew_footer, null);
		et_change_baby_name = (TextView) listViewHeader.findViewById(R.id.et_change_baby_name );
		et_birthday = (TextView) listViewHeader.findViewById(R.id.et_birthday );
		et_height = (TextView) listViewHeader.findViewById(R.id.et_heihgt );
		et_weight = (TextView) listViewHeader.findViewById(R.id.et_weihgt );
		tv_imei = (TextView) listViewHeader.findViewById(R.id.tv_imei);
		genderGroup = (RadioGroup) listViewHeader.findViewById(R.id.rg_sex);
		rg_male = (RadioButton) listViewHeader.findViewById(R.id.rg_sex_male);
		rg_female = (RadioButton) listViewHeader.findViewById(R.id.rg_sex_female);
		BabyImage = (CircleImageView) listViewHeader.findViewById(R.id.baby_image);
		tvAddBaby = (TextView) listViewHeader.findViewById(R.id.tv_babyinfo_add);
		relaUpdateBaby =  findViewById(R.id.rela_update_baby);
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_right = (TextView) findViewById(R.id.txt_right);
		tv_real = (TextView) listViewHeader.findViewById(R.id.tv_real);
		deviceNumber = (TextView) listViewHeader.findViewById(R.id.et_watch_phone);
		clockListview = (SwipeMenuListView) findViewById(R.id.list_clock);
		tv_clock_add = (TextView) listViewHeader.findViewById(R.id.tv_clock_add);
		realLayout = listViewHeader.findViewById(R.id.reallayout);
		modeBut = (ImageButton) listViewHeader.findViewById(R.id.ib_flymode);
		shutdownBut = (ImageButton) listViewHeader.findViewById(R.id.ib_shutdown);
		switchButton = (CheckBox) listViewHeader.findViewById(R.id.cb_mute);
		offLineMap = listViewFooter.findViewById(R.id.offline_map);//离线地图
		windowPhoto = new CustomPopWindow(this);
		sp = SharePreferenceUtils.getInstance(this);
		clockAdapter = new ClockListViewAdapter(this,onChangeButtonTageListener);
		// Header and footer are added before setAdapter, which older platform versions require for
		// addHeaderView to take effect.
		clockListview.addHeaderView(listViewHeader);
		clockListview.addFooterView(listViewFooter);
		clockListview.setAdapter(clockAdapter);
		 // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249,
                        63, 37)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        clockListview.setMenuCreator(creator);
	}
	
	/**
	 * Loads one kid's clocks into clockAdapter and stores the whole response in clockfo, which
	 * onItemClick, onMenuItemClick and the enable-flag callback read by index. Without a network
	 * connection it does nothing; with an empty kid id it shows the network-not-available message.
	 */
	private void getAllClock(String kidId){
		if(NetWorkUtils.getInstance(this).getConnectState()!=NetWorkUtils.NetWorkState.NONE){
			if(!TextUtils.isEmpty(kidId)){
				JSONObject j = new JSONObject();
				String url = CommonURL.CLOCK_GETCLOCKLIST+"/"+kidId;
				new OkHttpUtils(this).Post(url, j, new ResultCallback<MyJsonMessage<list<Clock>>>() {
					@Override
					public void onError(Request request, Exception e) {
						// On failure the list is emptied, so clocks of a previously shown kid are
						// not left on screen.
						List<Clock> nullList = new ArrayList<Clock>();
						clockAdapter.setmList(nullList);
					}
					@Override
					public void onResponse(MyJsonMessage<list<Clock>> response) {
						if(response.getData()!=null){
							clockAdapter.setmList(response.getData().getList());
							clockfo = response;
							// The add entry hides once the kid has two or more clocks: 2 clocks
							// hide it, and 1 or 0 clocks show it.
							if(response.getData().getList().size()>=2){
								tv_clock_add.setVisibility(View.GONE);
							}else{
								tv_clock_add.setVisibility(View.VISIBLE);
							}
						}else{
							// With no data the adapter gets an empty list and the add entry is
							// shown; clockfo keeps its previous value in this case.
							List<Clock> nullList = new ArrayList<Clock>();
							clockAdapter.setmList(nullList);
							tv_clock_add.setVisibility(View.VISIBLE);
						}
					}
				});
			}else{
				showMsg(getResources().getString(R.string.network_not_available));
			}
		}
	}

	@Override
	protected void initEvents() {
		
		// The single listener this serves every clickable header, footer and title view; onClick
		// tells them apart by view id.
		iv_back.setOnClickListener(this);
		BabyImage.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		et_birthday.setOnClickListener(this);
		et_change_baby_name.setOnClickListener(this);
		et_height.setOnClickListener(this);
		et_weight.setOnClickListener(this);
		tv_real.setOnClickListener(this);
		realLayout.setOnClickListener(this);
		tvAddBaby.setOnClickListener(this);
		deviceNumber.setOnClickListener(this);
		windowPhoto.setItemClickListner(this);
		modeBut.setOnClickListener(this);
		shutdownBut.setOnClickListener(this);
		offLineMap.setOnClickListener(this);
		// Ignores changes made by setData. Checking sets tagMute to 1 and unchecking sets it to 0.
		// The matching instruction goes by SMS to the watch phone when isCNet holds for the shown
		// IMEI; otherwise the content and IMEI are posted to INSTRUCTION_SEND.
		switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				LogUtils.e(TAG, "CheckBox 点击");
				if(!isFirstSetCheack){
				if (isChecked) {
					//开启静音
					LogUtils.e(TAG, "开");
					String content = "#SM#7#";
					tagMute = 1;
				 // On the SMS path the kid's quiet flag is set as soon as the SMS is handed off,
				 // without waiting for any reply.
				 if(isCNet(tv_imei.getText().toString())){
					 String type = tagMute == 1?"Set_mute_on":"Set_mute_off";
					 LogUtils.e(TAG, "Set_mute..."+type);
					 CommonUtil.sendSms(kidList.get(currentKidPosition).getPhone(),type);
					 kidList.get(currentKidPosition).setQuiet(tagMute);
					 
				 }else{
					 JSONObject json = new JSONObject();
						json.put("content", content);
						json.put("imei", tv_imei.getText().toString());
						// On the request path the quiet flag is updated only when the server
						// answers with status 0; an error leaves it unchanged.
						new OkHttpUtils(SettingNewActivity.this).Post(CommonURL.INSTRUCTION_SEND,json, new ResultCallback<String>() {
							@Override
							public void onError(Request request, Exception e) {
								
							}
							@Override
							public void onResponse(String response) {
								if(response!=null){
									JSONObject jsonResul = JSONObject.parseObject(response);
									int  status =jsonResul.getIntValue("status");
									if(status==0){
										kidList.get(currentKidPosition).setQuiet(tagMute);
							
									}
								}
							}
						});
				 }
				} else {
					// Same steps as the checked branch, with tagMute 0 and the other instruction
					// content.
					LogUtils.e(TAG, "关");
					String content = "#SM#8#";
					tagMute = 0;
					 if(isCNet(tv_imei.getText().toString())){
						 String type = tagMute == 1?"Set_mute_on":"Set_mute_off";
						 LogUtils.e(TAG, "Set_mute..."+type);
						 CommonUtil.sendSms(kidList.get(currentKidPosition).getPhone(),type);
						 kidList.get(currentKidPosition).setQuiet(tagMute);
					 }else{
						 JSONObject json = new JSONObject();
							json.put("content", content);
							json.put("imei", tv_imei.getText().toString());
							new OkHttpUtils(SettingNewActivity.this).Post(CommonURL.INSTRUCTION_SEND,json, new ResultCallback<String>() {
								@Override
								public void onError(Request request, Exception e) {
									
								}
								@Override
								public void onResponse(String response) {
									if(response!=null){
										JSONObject jsonResul = JSONObject.parseObject(response);
										int  status =jsonResul.getIntValue("status");
										if(status==0){
											kidList.get(currentKidPosition).setQuiet(tagMute);
								
										}
									}
								}
							});
					 }
				}
				}
			}
		});
		clockListview.setOnItemClickListener(this);
		  // set MenuItemClickListener
        clockListview.setOnMenuItemClickListener(this);
		tv_clock_add.setOnClickListener(this);
		
	}

	/**
	 * Last requested silent state, 1 or 0, and -1 until the switch first changes; the request
	 * callbacks read it after the response arrives.
	 */
	int tagMute = -1;

	
	/**
	 * Latest clock response. The clock handlers index into its list, so it has to match the rows
	 * clockAdapter shows.
	 */
	private MyJsonMessage<list<Clock>> clockfo = new MyJsonMessage<list<Clock>>();

	/**
	 * 设置闹钟哦
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {
		LogUtils.e(TAG, "onItemClick  "+position);
		// The header and footer rows are no clocks.
		if(position<1||position>clockAdapter.getCount()){
			return;
		}
		// Passes the clicked clock's fields and the current kid to ClockSettingActivity;
		// position-1 skips the header row, so list position 1 is clock 0 and position 2 is clock
		// 1.
		Intent intentToSetting=new Intent(this,ClockSettingActivity.class);
		intentToSetting.putExtra("model",MODEL_EDIT);
		intentToSetting.putExtra("clockName", clockfo.getData().getList().get(position-1).getClockName());
		intentToSetting.putExtra("clockTime", clockfo.getData().getList().get(position-1).getClockTime());
		intentToSetting.putExtra("repeatType",clockfo.getData().getList().get(position-1).getRepeatType());
		intentToSetting.putExtra("clockId", clockfo.getData().getList().get(position-1).getId());
		intentToSetting.putExtra("enableFlag", clockfo.getData().getList().get(position-1).getEnableFlag());
		intentToSetting.putExtra("kidId", kidList.get(currentKidPosition).getId());
		intentToSetting.putExtra("settingClockKidPosition", currentKidPosition);
		startActivity(intentToSetting);
	}
	
	

    
	   @Override
	    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
	        switch (index) {
	        case 0:
	        	deleteClock(clockfo.getData().getList().get(position).getId(),position);
	            break;
	        }
	        // false : close the menu; true : not close the menu
	        return false;
	    }
	   
	   /**
	    * 删除指定闹钟
	    * @param clockId
	    * @param position 
	    */
	   private void deleteClock(int clockId, final int position){
		   // Asks the server to delete the clock. On status 0 it removes the same index from
		   // clockfo and pushes the list back to clockAdapter. The progress HUD stays up until
		   // either callback dismisses it.
		   String url = CommonURL.CLOCK_DELETE+"/"+clockId;
		   if(NetWorkUtils.getInstance(this).getConnectState()!=NetWorkUtils.NetWorkState.NONE){
			   SVProgressHUD.showWithProgress(this, "删除闹钟", SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
		   JSONObject j = new JSONObject();
			new OkHttpUtils(this).Post(url, j, new ResultCallback<MyJsonMessage<Object>>() {
				@Override
				public void onError(Request request, Exception e) {
					SVProgressHUD.dismiss(SettingNewActivity.this);
					SVProgressHUD.showErrorWithStatus(SettingNewActivity.this, "删除失败");
				}
				@Override
				public void onResponse(MyJsonMessage<Object> response) {
					SVProgressHUD.dismiss(SettingNewActivity.this);
					if(response.getStatus() == 0){
						clockfo.getData().getList().remove(position);
						clockAdapter.setmList(clockfo.getData().getList());
						// An emptied list is handed to the adapter as a fresh empty list.
						if(clockfo.getData().getList()!=null&&clockfo.getData().getList().size()==0){
							List<Clock> nullList = new ArrayList<Clock>();
							clockAdapter.setmList(nullList);
						}
						// Re-checks the two-clock limit, so deleting from 2 clocks down to 1
						// brings the add entry back.
						if(clockfo.getData().getList().size()>=2){
							tv_clock_add.setVisibility(View.GONE);
						}else{
							tv_clock_add.setVisibility(View.VISIBLE);
						}
					}else{
						SVProgressHUD.showSuccessWithStatus(SettingNewActivity.this, "删除失败");
					}
				}
			});
		   }else{
			   SVProgressHUD.showErrorWithStatus(this, getResources().getString(R.string.network_not_available));
		   }
	   }
	   /**
	    * 设置默认的年月份日
	    */
	   private void setDate(){
		   // year, month and day are field initialisers, which run when the object is constructed
		   // and so before onCreate. Calendar months start at 0, hence the +1: March is 2 and
		   // becomes "03".
		   et_birthday.setText(new StringBuilder().append(pad(year)).append("-")
					.append(pad(month+1)).append("-").append(pad(day)));
	   }
	   /**
	    * Pads to two digits: 7 gives "07", and 12 stays "12".
	    */
	   private static String pad(int c) {
	        if (c >= 10)
	            return String.valueOf(c);
	        else
	            return "0" + String.valueOf(c);
	   }
	/**
	 * 显示对应的弹窗数值
	 * @param popupWindow
	 * @param id
	 */
	private void showPopWindow(CustomPopWindow popupWindow,int id) {

		// Only R.array.photo is handled. The string array becomes menu entries, the window takes
		// relaUpdateBaby's width and opens at its bottom, and CURRENT_POPWINDOW records which menu
		// is open for mOnitemClick.
		switch(id){
		case R.array.photo:
			String photo[] = getResources().getStringArray(R.array.photo);
			// Cleared first, so opening the menu again does not append the entries a second time.
			menuDataPhoto.clear();
			for( int i = 0;i < photo.length;i++){
				NormalData object = new NormalData(photo[i]);
				menuDataPhoto.add(object);
			}
			popupWindow.setmData(menuDataPhoto);
			popupWindow.setWidth(relaUpdateBaby.getWidth());
			popupWindow.setBackgroundDrawable(new ColorDrawable(0xaa000000));
			popupWindow.showAtLocation(relaUpdateBaby, Gravity.BOTTOM, 0, 0);
			CURRENT_POPWINDOW = CURRENT_POPWINDOW_PHOTO;
			break;
		}
		
	}

	/**
	 * 获取当前孩子在列表中的位置
	 * @return
	 */
	private int getCurrentKidPosition() {
		// Returns the index of the kid whose id matches the stored "CurrentKidId" and also stores
		// that index in currentKidPosition. When nothing matches it stores and returns 0.
		int idKid = SharePreferenceUtils.getInstance(this).readInteger("CurrentKidId");
		for(int i =0,len = kidList.size();i<len;i++){
			if(idKid==kidList.get(i).getId()){
				currentKidPosition = i;
				return i;
			}
		}
		currentKidPosition = 0;
		return 0;
	}

	
	/**
	 * 通过孩子在列表中的位置去设置数据
	 * @param position
	 */
	private void setData(int position) {
		
		// Copies one kid into the header views, stores its relation in kidRel and finally loads
		// its clocks. It returns early for an empty list, an index past the end, or -1.
		if(kidList.size()==0||kidList==null){
			return;
		}
		if(position>=kidList.size()){
			return;
		}
		if(position == -1){
			return;
		}
		Kid kid = kidList.get(position);
		et_change_baby_name.setText(kid.getKidName());
		if(kid.getSex()==0){
			rg_male.setChecked(true);
		}else{
			rg_female.setChecked(true);
		}
		et_birthday.setText(""+kid.getBirthday());
		et_height.setText(String.valueOf(kid.getHeight()));
		et_weight.setText(String.valueOf(kid.getWeight()));
		tv_imei.setText(String.valueOf(kid.getImei()));
		// A freshly cropped icon is already in BabyImage, so the server icon is loaded only when
		// no crop is shown.
		if(!IS_LOAD_CUTPIC){
			LogUtils.e(TAG, "连接服务器下载头像");
			ImageLoader.getInstance().displayImage(CommonURL.DOWNLOAD_BASE_URL + kid.getIcon(), BabyImage);
		}
		deviceNumber.setText(kid.getPhone());
		tv_imei.setText(kid.getImei());
		tv_real.setText(CommonMsg.getRelationForCode(kid.getKidRel()));
		kidRel = kidList.get(position).getKidRel();
		int mute = kidList.get(position).getQuiet();
		if(mute==1){
			switchButton.setChecked(true);
		}else{
			switchButton.setChecked(false);
		}
		// Cleared only after the gender and silent controls are set, so their listeners ignored
		// those changes; from here on, user changes are sent.
		isFirstSetCheack = false;
		getAllClock(""+kid.getId());
		 	
	}
	
	
	/**
	 * Builds a new chooser dialog on every call and reuses a single MyChooseAdapter. Picking a row
	 * switches the shown kid; swiping a row offers to delete that kid on the server.
	 */
	public Dialog createChooseDialog(Context context, String msg) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.update_baby_choose_dialog, null).findViewById(R.id.dialog_view);
		layout.startAnimation(getDefaultScaleAnimation());
		getDefaultScaleAnimation().start();
		listview = (SwipeMenuListView) layout.findViewById(R.id.choose_listview);
		TextView cancel = (TextView) layout.findViewById(R.id.choose_tv_cancel);
		cancel.setOnClickListener(this);
		if (adapter == null) {
			adapter = new MyChooseAdapter(this);
		}
		adapter.setData(kidList);
		listview.setAdapter(adapter);
		// Only on the first open does the check mark follow "CurrentKidId"; later opens keep the
		// mark that was last set.
		if(IS_FIRST_SHOWCHOOES){
			adapter.setCheack(getCurrentKidPosition());
			IS_FIRST_SHOWCHOOES = false;
		}
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int postion, long id) {
				// Clears IS_LOAD_CUTPIC so setData fetches this kid's server icon, and raises
				// isFirstSetCheack so filling the controls sends no updates.
				currentKidPosition = postion;
				IS_LOAD_CUTPIC = false;
				adapter.setCheack(postion);
				isFirstSetCheack = true;
				setData(postion);
				chooseDialog.dismiss();
			}

		});
		
		 // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249,
                        63, 37)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listview.setMenuCreator(creator);

        // step 2. listener item click event
        listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                case 0:
                	LogUtils.e(TAG, "点击删除.."+position);
                	if(kidList.size()!=0){
                		// deleteKidPosition is a field so that the response callback can still
                		// read which row was deleted after the request returns.
                		deleteKidPosition = position;
                		JSONObject jsonDelete = new JSONObject();
            			jsonDelete.put("userId", SharePreferenceUtils.getInstance(getApplicationContext()).readString("userId"));
            			jsonDelete.put("kidId", kidList.get(deleteKidPosition).getId());
            			new OkHttpUtils(SettingNewActivity.this).Post(CommonURL.DELETE_KID,
            					jsonDelete, new ResultCallback<MyJsonMessage<String>>() {
            						@Override
            						public void onError(Request request, Exception e) {
            							SVProgressHUD.showErrorWithStatus(SettingNewActivity.this, "网络请求失败...", SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
            						}
            						@Override
            						public void onResponse(MyJsonMessage<String> response) {
            							if (response.getStatus() == 0) {
            								// Finds the kid's group in the local member table by
            								// member id with member type "2"; if none is found,
            								// kidGroupId stays 0 and that value is passed to
            								// deleteGroupForId.
            								int kidGroupId = 0;
            								List<GroupMemberDB> merberListKidId = DataSupport
            								.where("memberid = ? and membertype = ?", ""+kidList.get(deleteKidPosition).getId(),"2")
            								.find(GroupMemberDB.class);
            								if(merberListKidId!=null&&merberListKidId.size()>0){
            									kidGroupId = merberListKidId.get(0)
            									.getGroupId();
            								}
            								/**
            								 * 删除孩子组群
            								 */
            								DBUtils.newInstance(SettingNewActivity.this);
            								DBUtils.deleteGroupForId(kidGroupId);
            								/**
            								 * 删除儿童列表
            								 */																			
            								SharePreferenceUtils.getInstance(SettingNewActivity.this).saveInteger("CurrentKidId", -1);
            								kidList.remove(deleteKidPosition);
            								// Moves currentKidPosition to a remaining kid. With 3
            								// kids and index 2 shown, deleting index 0 gives 1,
            								// and deleting index 2 gives 1, the new last index.
            								// Deleting the only kid gives -1, which setData
            								// ignores.
            								if(deleteKidPosition==currentKidPosition){
            									currentKidPosition = kidList.size()-1;
            								}else if(deleteKidPosition<currentKidPosition){
            									currentKidPosition = currentKidPosition-1;
            								}
            								isFirstSetCheack = true;
            								setData(currentKidPosition);
            								adapter.setCheack(currentKidPosition);
            								// clearData blanks the header only when no kid is
            								// left.
            								clearData();
            							}  else{
            								SVProgressHUD.showInfoWithStatus(SettingNewActivity.this,CommonMsg.getMessageToast(response.getStatus()), SVProgressHUD.SVProgressHUDMaskType.None);
            							}
            						}
            					});
                	}else{
                		SVProgressHUD.showInfoWithStatus(SettingNewActivity.this,"至少绑定一个孩子..", SVProgressHUD.SVProgressHUDMaskType.None);
                	}
                   
                    break;
                }
                return false;
            }
        });

        // set SwipeListener
        listview.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });

		// The chooser layout fills the whole dialog, which uses the R.style.CustomProgressDialog
		// style.
		Dialog loadingDialog = new Dialog(context, R.style.CustomProgressDialog);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return loadingDialog;
	}
	private int deleteKidPosition;
	/**
	 * Converts dp to pixels using the screen density, truncating the result: 90 dp at density 2.0
	 * gives 180.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	
	/**
	 * Resets the header to the default icon and empty texts, and empties the clock list, only when
	 * kidList has become empty.
	 */
	private void clearData() {
		if(kidList.size()==0){
			 BabyImage.setImageDrawable(getResources().getDrawable(R.drawable.default_icon));
			et_change_baby_name.setText("");
			et_height.setText("");
			et_weight.setText("");
			deviceNumber.setText("");
			tv_imei.setText("");
			tv_real.setText("");
			switchButton.setChecked(false);
			List<Clock> nullList = new ArrayList<Clock>();
			clockAdapter.setmList(nullList);
		}
		
	}
	


	private void hidePopWindow(CustomPopWindow popupWindow){
		popupWindow.dismiss();
	}
	
	private  void getLocationPhoto(){
		// Opens the image picker with the camera allowed, at most one picture and select mode 0;
		// the result comes back under REQUEST_IMAGE.
		Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("max_select_count", 1);
        intent.putExtra("select_count_mode", 0);
        startActivityForResult(intent, REQUEST_IMAGE);
	}


	/**
	 * Parses the text with yyyy-MM-dd HH:mm:ss after appending a midnight time. DateFormat.parse
	 * reads from the start and ignores trailing text, so an extra time suffix still parses. Text
	 * that does not parse leaves myDate null, and the picker then starts at the current date.
	 */
	private void showTimePickerYear(String year) {

		pvTimeYear = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date myDate = null;
		try {
			myDate = dateFormat.parse(year+" 00:00:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if(myDate == null){
			pvTimeYear.setTime(new Date());
		}else{
			pvTimeYear.setTime(myDate);
		}

		pvTimeYear.setCyclic(false);
		pvTimeYear.setCancelable(true);
		pvTimeYear.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
            	// The chosen date is shown right away and sent as UPDATA_DATE in yyyy-MM-dd form.
            	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            	et_birthday.setText(dateFormat.format(date));
            	upDataToNet(UPDATA_DATE, dateFormat.format(date));
            }
        });
		pvTimeYear.show();
	}
	/**
	 * Sends the whole current kid to UPDATE_KID with one field replaced: sex for UPDATA_SEX,
	 * kidRel for UPDATA_REAL, birthday for UPDATA_DATE; every other field comes from kidList. For
	 * sex and relation, content must parse as an integer. The local kid changes only after status
	 * 0, so a failed request leaves kidList as it was.
	 */
	private void upDataToNet(final int upDataType, final String content) {
		if(kidList.size()!=0){
			final Kid kid = kidList.get(currentKidPosition);
			JSONObject jsonUpDate = new JSONObject();
			jsonUpDate.put("id", kid.getId());
			jsonUpDate.put("kidName", kid.getKidName());
			jsonUpDate.put("height", kid.getHeight());
			jsonUpDate.put("weight", kid.getWeight());
			jsonUpDate.put("imei", kid.getImei());
			jsonUpDate.put("phone", kid.getPhone());
			jsonUpDate.put("version", kid.getVersion());
			jsonUpDate.put("icon", kid.getIcon());
			jsonUpDate.put("quiet", kid.getQuiet());
			if(upDataType==UPDATA_SEX){
				jsonUpDate.put("sex", Integer.parseInt(content));
			}else{
				jsonUpDate.put("sex", kid.getSex());
			}
			if(upDataType==UPDATA_REAL){
				jsonUpDate.put("kidRel", Integer.parseInt(content));
			}else{
				jsonUpDate.put("kidRel", kid.getKidRel());
			}
			if(upDataType==UPDATA_DATE){
				jsonUpDate.put("birthday",content);
			}else{
				jsonUpDate.put("birthday",kid.getBirthday());
			}
			new OkHttpUtils(this).Post(CommonURL.UPDATE_KID+"/"+SharePreferenceUtils.getInstance(this).readString("userId"), jsonUpDate,
					new ResultCallback<MyJsonMessage<String>>() {
						@Override
						public void onError(Request request, Exception e) {
							SVProgressHUD.dismiss(SettingNewActivity.this);
							SVProgressHUD.showInfoWithStatus(SettingNewActivity.this,"网络请求失败..", SVProgressHUD.SVProgressHUDMaskType.None);
						}
						@Override
						public void onResponse(MyJsonMessage<String> response) {
							SVProgressHUD.dismiss(SettingNewActivity.this);
							if (response.getStatus() == 0) {
								if(upDataType == UPDATA_SEX){
									kidList.get(currentKidPosition).setSex(Integer.parseInt(content));
								}else if(upDataType == UPDATA_REAL){
									kidList.get(currentKidPosition).setKidRel(Integer.parseInt(content));
									  // After a relation change, if isCNet holds and the new code
									  // differs from kidRel loaded by setData, the
									  // "Get_friend_number" SMS goes to the watch phone.
									  if(isCNet(kidList.get(currentKidPosition).getImei())){
										  if(kidRel != kidList.get(currentKidPosition).getKidRel()){
											  String type = "Get_friend_number";
											  LogUtils.e(TAG, type);
											  CommonUtil.sendSms(kidList.get(currentKidPosition).getPhone(),type);
										  }
									  }
								}else if (upDataType == UPDATA_DATE){
									kidList.get(currentKidPosition).setBirthday(content);
								} 
							}else{
								SVProgressHUD.showInfoWithStatus(SettingNewActivity.this,CommonMsg.getMessageToast(response.getStatus()), SVProgressHUD.SVProgressHUDMaskType.None);
							}
						}
					});
		}
	}
	/**
	 * Read once at construction; setDate uses day, month and year for the default birthday text.
	 */
	private final Calendar mCalendar = Calendar.getInstance();
	private int day = mCalendar.get(Calendar.DAY_OF_MONTH);
	private int month = mCalendar.get(Calendar.MONTH);
	private int year = mCalendar.get(Calendar.YEAR);

	/**
	 * 点击响应的回调
	 * @param id
	 */
	@Override
	public void mOnitemClick(int id) {
		// Handles picks from the photo pop-up: the first item opens the camera, the second opens
		// the album picker and the third only closes the window; every pick hides the window.
		switch (CURRENT_POPWINDOW){
		case 1:
			switch (id) {
			case  R.id.item_popupwindows_first:
				showCameraAction();
				hidePopWindow(windowPhoto);
				break;
			case  R.id.item_popupwindows_second:
				getLocationPhoto();
				hidePopWindow(windowPhoto);
				break;
			case  R.id.item_popupwindows_third:
				hidePopWindow(windowPhoto);
				break;
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.baby_image:
			showPopWindow(windowPhoto, R.array.photo);
			break;
		case R.id.choose_tv_cancel:
			chooseDialog.dismiss();
			break;
		case R.id.et_birthday:
			// The birthday text plus a midnight time goes to showTimePickerYear, which parses it
			// to set the picker's start date.
			String birthdayText = et_birthday.getText().toString().trim();
			showTimePickerYear(birthdayText+" 00:00:00");
			break;
		case R.id.et_change_baby_name:
        	// UPDATA_TYPE tells SettingNewUpDataActivity which field to edit: name, height, weight or
        	// watch phone.
        	if(kidList.size()!=0){
        		Intent nameIntent =new Intent(this, SettingNewUpDataActivity.class);
    			nameIntent.putExtra("UPDATA_TYPE", SettingNewUpDataActivity.UPDATA_NAME);
    			Bundle b = new Bundle();
    			b.putSerializable("kid", kidList.get(currentKidPosition));
    			nameIntent.putExtras(b);
    			startActivity(nameIntent);
        	}
			break;
		case R.id.et_heihgt:
        	if(kidList.size()!=0){
        		Intent heihgtIntent =new Intent(this, SettingNewUpDataActivity.class);
        			heihgtIntent.putExtra("UPDATA_TYPE", SettingNewUpDataActivity.UPDATA_HIGHT);
        			Bundle bheihgt = new Bundle();
        			bheihgt.putSerializable("kid", kidList.get(currentKidPosition));
        			heihgtIntent.putExtras(bheihgt);
        			startActivity(heihgtIntent);
        	}
			break;
		case R.id.et_weihgt:
        	if(kidList.size()!=0){
        		Intent weihgtIntent =new Intent(this, SettingNewUpDataActivity.class);
        			weihgtIntent.putExtra("UPDATA_TYPE", SettingNewUpDataActivity.UPDATA_WEIGHT);
        			Bundle bweihgt = new Bundle();
        			bweihgt.putSerializable("kid", kidList.get(currentKidPosition));
        			weihgtIntent.putExtras(bweihgt);
        			startActivity(weihgtIntent);
        	}
			break;
		case R.id.img_back:
			finish();
			break;
			case R.id.txt_right:
				LogUtils.e(TAG, "我点击了切换");
				// A new chooser dialog is built on every tap, and chooseDialog holds the latest
				// one for the cancel handler.
				chooseDialog = createChooseDialog(this, "");
				chooseDialog.show();
				break;
			case R.id.tv_babyinfo_add:
				startActivity(AddBabyActivity.class);
				break;
			case R.id.et_watch_phone:
			  	if(kidList.size()!=0){
            		Intent phoneIntent =new Intent(this, SettingNewUpDataActivity.class);
            			phoneIntent.putExtra("UPDATA_TYPE", SettingNewUpDataActivity.UPDATA_PHONE);
            			Bundle bphone = new Bundle();
            			bphone.putSerializable("kid", kidList.get(currentKidPosition));
            			phoneIntent.putExtras(bphone);
            			startActivity(phoneIntent);
            	}
			break;
			case R.id.tv_real:
				showChooesKidReal();
				break;
				
			case R.id.ib_flymode:
				LogUtils.e(TAG, "点击飞行模式");
				// Both device commands ask for confirmation first; the third argument is the
				// instruction content used when isCNet does not hold.
				showAlrtDialog("提示", "开启飞行模式后只可通过手表取消飞行模式", "#SM#6#", FLY_MODE);
				break;
				
			case R.id.ib_shutdown:
				showAlrtDialog("提示", "关机后只可通过充电进行开机", "#SM#9#", POWER_OFF);
				break;
			case R.id.tv_clock_add:
				// Opens a new clock for the shown kid; nothing happens while no kid is loaded.
				if(kidList.size()!=0){
					Intent mIntent = new Intent(this,ClockSettingActivity.class);
					mIntent.putExtra("model",MODEL_NEW);
					mIntent.putExtra("kidId", kidList.get(currentKidPosition).getId());
					mIntent.putExtra("settingClockKidPosition", currentKidPosition);
					startActivity(mIntent);
				}

				break;
			case R.id.offline_map:
				startActivity(OfflineMapActivity.class);
				break;
			case R.id.reallayout:
				showChooesKidReal();
				break;
		}
	}
	OptionsPickerView pvOptions;
	TimePickerView pvTimeYear;
	 private ArrayList<String> options1Items = new ArrayList<String>();
	/**
	 * 选择亲属关系
	 */
	private void showChooesKidReal() {
		// The picker and its eight options are built once, and later calls only show it again, so
		// options1Items is never filled twice. The chosen text is shown and converted by
		// CommonMsg.getKidRealInt into the code sent as UPDATA_REAL.
		if(pvOptions == null) {
			//条件选择器
			pvOptions = new OptionsPickerView<String>(this);
			//选项1
			options1Items.add("爸爸");
			options1Items.add("妈妈");
			options1Items.add("爷爷");
			options1Items.add("奶奶");
			options1Items.add("外公");
			options1Items.add("外婆");
			options1Items.add("老师");
			options1Items.add("其他");
			pvOptions.setPicker(options1Items);
			pvOptions.setTitle("选择关系");
			pvOptions.setCyclic(false);
			// The picker starts on the second entry, index 1.
			pvOptions.setSelectOptions(1);
			  pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2, int options3) {
						String tx = options1Items.get(options1);
						tv_real.setText(tx);
						upDataToNet(UPDATA_REAL, String.valueOf(CommonMsg.getKidRealInt(tx)));
			        }
			     });
			pvOptions.show();
		}else{
			pvOptions.show();
		}
	}

	 /**
	   *@Description:是否C网
	   */
		
		private boolean isCNet(String imei){
			  // True only for an IMEI of six or more characters whose sixth character, index 5, is
			  // '2'. Null, empty or shorter text gives false; "123452" gives true and "123451"
			  // gives false.
			  boolean result = false;
			  if(!TextUtils.isEmpty(imei)){
				  if(imei.length()>=6){
					  char netType = imei.charAt(5);
					  char cNetFlag = '2';
					  if(netType == cNetFlag){
						  LogUtils.e(TAG, "网络标示。。C。"+netType);
						  result = true;
					  }else{
						  LogUtils.e(TAG, "网络标示。。G。"+netType);
					  }
				  }
			  }
			  return result;
		}

	/**
	 * 弹出确认框
	 */
	private void showAlrtDialog(String title,String msg,final String content,final int type){
		  // On confirm, a device where isCNet holds gets an SMS chosen by type, Set_flymode for
		  // FLY_MODE and Set_poweroff for POWER_OFF; any other device gets content posted with the
		  // IMEI to INSTRUCTION_SEND. The cancel handler runs an empty body.
		  new MyAlertDialog(this).builder().setTitle(title)
	        .setMsg(msg)
	        .setPositiveButton("确定", new View.OnClickListener() {
	            @Override
				public void onClick(View view)
	            {
	            	 if(isCNet(tv_imei.getText().toString())){
	            		 String contentText = "";
	            		 if(type == FLY_MODE){
	            			 contentText = "Set_flymode";
	            		 }else if(type == POWER_OFF){
	            			 contentText = "Set_poweroff";
	            		 }
	            		 LogUtils.e(TAG, "contentText.."+contentText);
	            		 CommonUtil.sendSms(kidList.get(currentKidPosition).getPhone(),contentText);
	            	 }else{
	            		 JSONObject json = new JSONObject();
	         			json.put("content", content);
	         			json.put("imei", tv_imei.getText().toString());
	         			new OkHttpUtils(SettingNewActivity.this).Post(CommonURL.INSTRUCTION_SEND,json, new ResultCallback<String>() {
	    					@Override
	    					public void onError(Request request, Exception e) {
	    						
	    					}
	    					@Override
	    					public void onResponse(String response) {
	    						if(response!=null){
	    							JSONObject jsonResul = JSONObject.parseObject(response);
	    							int  status =jsonResul.getIntValue("status");
	    							if(status==0){
	    								if(content.equals("#SM#6#")){
	    									
	    								}
	    							}
	    						}
	    					}
	    				});
	    			}
	            }
	        }).setNegativeButton("取消", new View.OnClickListener() {
	            @Override
				public void onClick(View v) {
	               
	            }
	        }).show();
	}

	
	

	private void showCameraAction() {
		// Checks that some app can take pictures before creating the temp file. The camera writes
		// into mTmpFile through EXTRA_OUTPUT, so the result intent is not read for TAKE_PICTURE.
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    if (cameraIntent.resolveActivity(getPackageManager()) != null) {
	        mTmpFile = new FileUtils(this).createTmpFile(this);
	        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));
	        startActivityForResult(cameraIntent, TAKE_PICTURE);
	    } else {
	        Toast.makeText(this, R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
	    }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Image flow: the album picker or the camera gives a path, CutActivity crops it with
		// currentKidPosition attached, and the crop result is shown, saved to a file and uploaded.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_IMAGE) {
	        if (resultCode == RESULT_OK) {
	            // Only the first selected path is used, matching the max_select_count of 1.
	            List<String> path = data.getStringArrayListExtra("select_result");
	            LogUtils.e(TAG, "图片的位置:"+path.get(0));
	        	Intent intent = new Intent(this,CutActivity.class);
	        	intent.putExtra("imgpath",path.get(0));
	        	intent.putExtra("currentKidPosition",currentKidPosition);
	        	startActivityForResult(intent,REQUEST_CUT_BACK);
	        }
	        
	    }else if(requestCode==REQUEST_CUT_BACK){
	    	if(resultCode== RESULT_OK&&data.getByteArrayExtra("bitmap")!=null){
	    	  // Marks the crop as shown, so later setData calls keep this bitmap.
	    	  IS_LOAD_CUTPIC = true;
	    	  LogUtils.e(TAG, "圆形裁剪图片完成");
	    	  byte[] bis = data.getByteArrayExtra("bitmap");
	          Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
	          BabyImage.setImageBitmap(bitmap);
	          // Falls back to index 0 when the crop result carries no position. Both the album and
	          // the camera path pass one to CutActivity, which hands it back.
	          currentKidPosition = data.getIntExtra("currentKidPosition", 0);
	          // The bitmap is saved under "circle_" plus a time-based name, giving upLoadKidIcon a
	          // file to send.
	          iconPath = new FileUtils(this).saveBitmap(bitmap, "circle_"+CommonUtil.fileTimeName());
	          if(kidList.size()!=0){
	        	  upLoadKidIcon(kidList.get(currentKidPosition).getId(),kidList.get(currentKidPosition).getIcon(),new File(iconPath));
	          }
	    	}
	    }else if(requestCode==TAKE_PICTURE){
	    	LogUtils.e(TAG, "拍照返回图片");
	    	// Needs both an OK result and the temp file created in showCameraAction.
	    	if (resultCode == RESULT_OK && mTmpFile != null) {
	    		LogUtils.e(TAG, "拍照得到的路径:"+mTmpFile.getPath());
	    		Intent intent = new Intent(this,CutActivity.class);
	        	intent.putExtra("imgpath",mTmpFile.getPath());
	        	intent.putExtra("currentKidPosition",currentKidPosition);
	        	startActivityForResult(intent,REQUEST_CUT_BACK);
	        }
	    }
	}

	private List<NormalData> menuDataPhoto= new ArrayList<>();
	/**
	 * Replaced by each kid list response in onResume; createChooseDialog hands this same list
	 * object to MyChooseAdapter each time it builds the dialog.
	 */
	private ArrayList<Kid> kidList = new ArrayList<Kid>();
	private MyChooseAdapter adapter;
	private Button btn_change_baby;
	private Button cancel;
	private SwipeMenuListView listview;
	private Button ok;

	/**
	 * Called by ClockListViewAdapter when a clock's enable button changes. It writes the new flag
	 * into clockfo at that index and refreshes the adapter, so a later row click passes the
	 * current flag to ClockSettingActivity. Skipped while no clock data is loaded.
	 */
	ClockListViewAdapter.OnChangeButtonTageListener onChangeButtonTageListener = new ClockListViewAdapter.OnChangeButtonTageListener() {

		/**
		 * 修改闹钟时候，按钮的回调设置
		 */
		@Override
		public void OnChangeTage(int flge, int position) {
			if(clockfo.getData()!=null&&clockfo.getData().getList()!=null){
				LogUtils.e(TAG, "按钮的回调。。。。"+"flge--"+flge+"  "+"position-- "+position);
				clockfo.getData().getList().get(position).setEnableFlag(flge);
				clockAdapter.setmList(clockfo.getData().getList());
			}
		}
	};
	/**
	 * Rows of the kid chooser: the kid's name plus a check box ticked only at cheackPosition. The
	 * checked state lives in cheackPosition, not in the boxes, because rows are recycled.
	 */
	private class MyChooseAdapter extends BaseAdapter{

		private Context context;
		private ArrayList<Kid> list;
		private LayoutInflater inflater;
		private int cheackPosition = 0;
		HashMap<String, Boolean> states = new HashMap<String, Boolean>();
		private MyChooseAdapter(Context context){
			inflater = LayoutInflater.from(context);
		}
		public void setCheack(int postion){
			cheackPosition = postion;
			notifyDataSetChanged();
		}
		public void setData(ArrayList<Kid> list) {
			this.list = list;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			// A null list, as before the first setData, gives zero rows.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int positon, View convertView, final ViewGroup parent) {
			final ViewHolder holder;
			// View holder pattern: recycled rows keep their looked-up views in the tag. Every bind
			// sets the check box again, since a recycled row may carry another kid's state.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.dialog_choose_listview_item, null);
				holder = new ViewHolder();
				holder.tv_choose_list_item = (TextView) convertView.findViewById(R.id.tv_choose_list_item);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_choose_list_item.setText(list.get(positon).getKidName());
			LogUtils.e(TAG, "解析出来的数据:"+list.get(positon).getKidName());
			if(cheackPosition==positon){
				holder.checkBox.setChecked(true);
			}else{
				LogUtils.e(TAG, "cheack   fasle状态");
				holder.checkBox.setChecked(false);
			}
			return convertView;
		}
		private class ViewHolder {
			TextView tv_choose_list_item;
			RadioButton rb_item;
			CheckBox checkBox;
		}
	}
	
	@SuppressWarnings("deprecation")
	protected Animation getDefaultScaleAnimation() {
		Animation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(300);
		scaleAnimation.setInterpolator(new AccelerateInterpolator());
		scaleAnimation.setFillEnabled(true);
		scaleAnimation.setFillAfter(true);
		return scaleAnimation;
	}
	
	/**
	 * 上传头像到服务器
	 * @param kidId
	 * @param beforeIcon
	 * @param file
	 */
	private void upLoadKidIcon(int kidId,String beforeIcon,File file){
		// Uploads the icon file as multipart along with the kid id and the old icon name; an empty
		// or null old icon is sent as a single space. On status 0 the local file is deleted,
		// iconPath is cleared, and the new icon name is written to the current kid and to the
		// kid's group in the local database.
		Map<String, String> params = new HashMap<String, String>();
		params.put("id",""+kidId);
		if(!(TextUtils.isEmpty(beforeIcon))&&beforeIcon!=null){
			params.put("icon",beforeIcon);
	      }else{
		    params.put("icon"," ");
		 }
		 new OkHttpUtils(this).uploadFile(CommonURL.UP_LOAD_KIDICON, new File[]{file }, params, new ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				SVProgressHUD.dismiss(SettingNewActivity.this);
			}
			@Override
			public void onResponse(String response) {
				LogUtils.e(TAG, " response 上传头像返回"+response);
				JSONObject  json = JSONObject.parseObject(response);
				if(json.getIntValue("status")==0){
					File fIcon = new File(iconPath);
					if(fIcon.exists()){
						fIcon.delete();
					}
					iconPath = "";
					// data comes as a JSON string inside the response, so it is parsed a second
					// time.
					JSONObject jsonData = JSONObject.parseObject(json.getString("data"));
					if(jsonData!=null){
						kidList.get(currentKidPosition).setIcon(jsonData.getString("icon"));
						DBUtils.updateGroupIcon(jsonData.getString("icon"), ""+kidList.get(currentKidPosition).getId());
					}
				}
			}
		});
	}
}
