/*
 * Shows and edits the device settings of the user's bound kids. On every resume it posts for the
 * kid list, picks the kid whose id is saved as CurrentKidId, and fills the name, phone, IMEI,
 * relation, mute switch and mode/shutdown labels through setData. The save button posts the edited
 * phone and relation, a picker dialog switches or deletes kids, and the mute switch and the
 * flight-mode and shutdown buttons send device commands. Commands go by SMS to the kid's phone
 * when isCNet sees '2' at IMEI index 5, otherwise by an instruction post carrying the IMEI.
 * kidList and currentKidPosition are shared by all these paths, so clicks that index kidList need
 * a loaded list first.
 */
package com.ixmelia.doting.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.adapter.AbstractSpinerAdapter;
import com.ixmelia.doting.adapter.CustomSpinerAdapter;
import com.ixmelia.doting.bean.NormalData;
import com.ixmelia.doting.bean.json.DataList;
import com.ixmelia.doting.bean.json.Kid;
import com.ixmelia.doting.bean.json.MyJsonMessage;
import com.ixmelia.doting.utils.CommonMsg;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.CommonUtil;
import com.ixmelia.doting.utils.DBUtils;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.utils.OkHttpUtils;
import com.ixmelia.doting.utils.SharePreferenceUtils;
import com.ixmelia.doting.utils.Utils;
import com.ixmelia.doting.view.CustomPopWindow;
import com.ixmelia.doting.view.CustomSpinerWindow;
import com.ixmelia.doting.view.MyAlertDialog;
import com.ixmelia.doting.view.UISwitchButton;
import com.ixmelia.doting.view.svfade.SVProgressHUD;
import com.ixmelia.doting.view.swipemenulistview.SwipeMenu;
import com.ixmelia.doting.view.swipemenulistview.SwipeMenuCreator;
import com.ixmelia.doting.view.swipemenulistview.SwipeMenuItem;
import com.ixmelia.doting.view.swipemenulistview.SwipeMenuListView;
import com.zhy.http.okhttp.callback.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own listener for view clicks, relation-spinner picks, bottom pop-window item clicks
 * and mute switch changes; each callback works on the kid at currentKidPosition.
 */
public class UpdateDeviceInfoActivity extends BaseActivity implements View.OnClickListener
        , AbstractSpinerAdapter.COnItemClickListen, CustomPopWindow.mOnItemClickListner, CompoundButton.OnCheckedChangeListener {


    private ImageView iv_back;
    private TextView tvTitle;

    private TextView tv_change;
    private TextView tv_baby_name;

    private EditText deviceNumber;
    private TextView tv_imei;

    private Button shutdownBut, modeBut;

    private Button ok;


    /**
     * Kid list from the last successful load in onResume; null until then and replaced whole on
     * each later load, so every stored position indexes into the newest list.
     */
    private ArrayList<Kid> kidList;
    private MyChooseAdapter adapter;
    /**
     * Relation code the save button sends; setData resets it to the shown kid's stored code, and a
     * spinner pick sets it to the picked row plus one.
     */
    private int kidRel;



    private EditText viewOneNumber;
    private TextView viewOneRelation;
    private ImageButton viewOnebtDropdown;
    LinearLayout viewOne;
    private View content;

    /**
     * Static, so it is shared by every instance: showSpinWindow sets it to the slot being edited
     * (only 1 is used) and onItemClick resets it to -1 after handling a pick.
     */
    private static int CURRENT_CHOOSE = -1;

    private CustomSpinerWindow spinerWindow;
    private AbstractSpinerAdapter spinerAdapter;
    private List<NormalData> data = new ArrayList<NormalData>();
    private List<NormalData> menudata = new ArrayList<NormalData>();
    CustomPopWindow window;
    private Animation enter_righttoleft;
    /**
     * Index of the kid on screen: set from the saved id on load, from the picker on a tap, and
     * shifted after a delete.
     */
    private int currentKidPosition;
    /**
     * Kept in a field so the delete request's callback can still find the swiped row after the
     * menu handler has returned.
     */
    private int deleteKidPosition;

    private static final String TAG = "UpdateDeviceInfoActivity";

    private UISwitchButton switchButton;

    private EditText etSOS1,etSOS2,etSOS3;

    /**
     * Guard for onCheckedChanged: callers set it true before setData so the switch state loaded
     * from data sends no mute command, and setData clears it after its setChecked call.
     */
    private boolean isFirstSetCheack = true;
    /**
     * True until the picker dialog is first built; only that first build checks the saved kid's
     * row, later builds keep the adapter's own checked row.
     */
    private boolean IS_FIRST_SHOWCHOOES = true;

    /**
     * Kid id to command type for kids whose flight-mode instruction post succeeded during this
     * activity's life; drives the enabled label and blocks repeat commands. Held only in memory,
     * so a new activity starts empty.
     */
    private HashMap<Integer,Integer> modeSelect = new HashMap<Integer,Integer>();
    /**
     * Same as modeSelect, for the shutdown command.
     */
    private HashMap<Integer,Integer> shutdownSelect = new HashMap<Integer,Integer>();

    /**
     * Type tags for showAlrtDialog that choose the SMS text; they are only compared with each
     * other.
     */
    private int FLY_MODE = 0x01;
    private int POWER_OFF = 0x02;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_device_info);
        // initViews must run first, because initEvents attaches listeners to the views and the pop
        // window it creates.
        initViews();
        initEvents();
        initSpinerPopwindow();
    }

    /**
     * Builds the relation dropdown with one NormalData per R.array.relation entry in array order,
     * so row i later maps to relation code i+1 in onItemClick. data is appended to without
     * clearing, so each call adds the entries again.
     */
    private void initSpinerPopwindow() {
        String moban="";
        String[] names = getResources().getStringArray(R.array.relation);
        for (int i = 0; i < names.length; i++) {
            moban = names[i];
            NormalData item = new NormalData(moban);
            data.add(item);
        }
        // The adapter starts with row 0 selected, and the window reports picks back to this
        // activity's onItemClick.
        spinerAdapter = new CustomSpinerAdapter(this);
        spinerAdapter.refreshData(data,0);
        spinerWindow=new CustomSpinerWindow(this);
        spinerWindow.setmAdapter(spinerAdapter);
        spinerWindow.setcOnItemSelectListener(this);
    }

    @Override
    protected void initViews() {
        viewOne = (LinearLayout) findViewById(R.id.ll_one);
        viewOnebtDropdown= (ImageButton) findViewById(R.id.bt_dropdown_one);
        viewOneRelation= (TextView) findViewById(R.id.tv_relation_one);
        viewOneNumber = (EditText) findViewById(R.id.et_device_number_one);
        deviceNumber = (EditText) findViewById(R.id.et_watch_phone);
        tv_imei = (TextView) findViewById(R.id.tv_imei);

        tv_change = (TextView) findViewById(R.id.tv_change_baby);
        tv_baby_name = (TextView) findViewById(R.id.tv_baby_name);

        etSOS1 = (EditText) findViewById(R.id.et_sos1);
        etSOS2 = (EditText) findViewById(R.id.et_sos2);
        etSOS3 = (EditText) findViewById(R.id.et_sos3);
        ok = (Button) findViewById(R.id.ok);
        modeBut = (Button) findViewById(R.id.but_mode);
        shutdownBut = (Button) findViewById(R.id.but_shutdown);

        switchButton = (UISwitchButton) findViewById(R.id.but_mute);

       getHeadView(R.id.head_update_device_info);
        iv_back = showBackImg();
        tvTitle= showTitle("修改设备信息");
        content=findViewById(R.id.re_content);

        // Built here so initEvents can register this activity as its item listener.
        window=new CustomPopWindow(this);

    }

    @Override
    protected void initEvents() {
        ok.setOnClickListener(this);
        tv_change.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        viewOnebtDropdown.setOnClickListener(this);
        viewOneRelation.setOnClickListener(this);
        window.setItemClickListner(this);
        modeBut.setOnClickListener(this);
        switchButton.setOnCheckedChangeListener(this);
        shutdownBut.setOnClickListener(this);

        enter_righttoleft= AnimationUtils.loadAnimation(this, R.anim.enter_righttoleft);

    }
    /**
     * Stores the slot in CURRENT_CHOOSE before showing, so onItemClick knows which text view to
     * fill; the list takes v's width and drops down under v.
     */
    private void showSpinWindow(View v, int index) {
        CURRENT_CHOOSE = index;
        LogUtils.e(TAG,"relativlayout is null："+ v.equals(null));
        spinerWindow.setWidth(v.getWidth());
        spinerWindow.showAsDropDown(v);
    }

    /**
     * Copies the kid at position onto the screen and resets kidRel to its stored code, so an
     * unsaved spinner pick is dropped on a switch. Does nothing on an empty list; otherwise
     * position must be in range. Quiet 1 turns the switch on and any other value turns it off,
     * while the mode and shutdown labels come from the in-memory maps keyed by kid id, not from
     * kid data.
     */
    private void setData(int position){
        if (kidList.size() != 0){
            Kid kid = kidList.get(position);
            tv_baby_name.setText(kid.getKidName());
            deviceNumber.setText(kid.getPhone());
            tv_imei.setText(kid.getImei());
            viewOneRelation.setText(CommonMsg.getRelationForCode(kid.getKidRel()));
            kidRel = kidList.get(position).getKidRel();
            int mute = kidList.get(position).getQuiet();
            if (mute == 1){
                switchButton.setChecked(true);
            }else {
                switchButton.setChecked(false);
            }
            // Cleared only after setChecked so the switch change made above is not taken as a user
            // toggle.
            isFirstSetCheack = false;
            if (modeSelect.containsKey(kidList.get(position).getId())){
                modeBut.setText("已开启");
            }else{
                modeBut.setText("开启");
            }
            if (shutdownSelect.containsKey(kidList.get(position).getId())){
                shutdownBut.setText("已关机");
            }else{
                shutdownBut.setText("关机");
            }
        }
    }

    /**
     * Maps the saved CurrentKidId to an index and caches it in currentKidPosition. When no kid
     * matches, or the list is null, it caches and returns 0.
     */
    private int getCurrentKidPosition(){
        int currentKidId = SharePreferenceUtils.getInstance(this).readInteger("CurrentKidId");
        if(kidList != null){
            for(int i = 0,len = kidList.size();i<len;i++){
                if(currentKidId == kidList.get(i).getId()){
                    currentKidPosition = i;
                    return currentKidPosition;
                }
            }
        }
        currentKidPosition = 0;
        return 0;
    }

    private Dialog chooseDialog;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Save: an empty phone shows a prompt, a number Utils.isMobileNO accepts after
            // trimming is posted, and anything else shows a bad-number prompt. Needs kidList
            // loaded and currentKidPosition in range.
            case R.id.ok:
                if(TextUtils.isEmpty(deviceNumber.getText().toString())){

                    SVProgressHUD.showInfoWithStatus(this, "请完善设备信息...", SVProgressHUD.SVProgressHUDMaskType.BlackCancel);

                }else if(Utils.isMobileNO(deviceNumber.getText().toString().trim())){
                    LogUtils.e(TAG," currentKidPosition >>"+ currentKidPosition);
                    SVProgressHUD.showWithStatus(this, "修改中...");
                    // The body resends every field of the current kid as loaded, except phone,
                    // taken as typed from the edit box, and kidRel, the pending relation code.
                    JSONObject jsonUpDate = new JSONObject();
                    jsonUpDate.put("id",kidList.get(currentKidPosition).getId());
                    jsonUpDate.put("kidName",kidList.get(currentKidPosition).getKidName());
                    jsonUpDate.put("sex",kidList.get(currentKidPosition).getSex());
                    jsonUpDate.put("birthday",kidList.get(currentKidPosition).getBirthday());
                    jsonUpDate.put("height",kidList.get(currentKidPosition).getHeight());
                    jsonUpDate.put("weight",kidList.get(currentKidPosition).getWeight());
                    jsonUpDate.put("imei",kidList.get(currentKidPosition).getImei());
                    jsonUpDate.put("phone",deviceNumber.getText().toString());
                    jsonUpDate.put("version",kidList.get(currentKidPosition).getVersion());
                    jsonUpDate.put("kidRel",kidRel);
                    jsonUpDate.put("icon",kidList.get(currentKidPosition).getIcon());
                    // The user id from preferences is appended to the update URL as a path
                    // segment.
                    new OkHttpUtils(this).Post(CommonURL.UPDATE_KID + "/" + SharePreferenceUtils.getInstance(this).readString("userId"), jsonUpDate, new ResultCallback<MyJsonMessage<String>>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            SVProgressHUD.dismiss(UpdateDeviceInfoActivity.this);
                            SVProgressHUD.showInfoWithStatus(UpdateDeviceInfoActivity.this, "网络请求失败..", SVProgressHUD.SVProgressHUDMaskType.None);
                        }

                        @Override
                        public void onResponse(MyJsonMessage<String> response) {
                            SVProgressHUD.dismiss(UpdateDeviceInfoActivity.this);
                            if (response.getStatus() == 0){
                                SVProgressHUD.showSuccessWithStatus(UpdateDeviceInfoActivity.this, "修改成功！", SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
                                // The local copy changes only on status 0, so a failed save leaves
                                // the list as loaded.
                                kidList.get(currentKidPosition).setPhone(deviceNumber.getText().toString());
                                // This comparison must run before setKidRel below, because
                                // afterwards the stored code equals kidRel and the relation SMS
                                // would never go out. Example: stored 2, picked 3, and an IMEI
                                // with '2' at index 5 sends the SMS, then stores 3.
                                if (isCNet(kidList.get(currentKidPosition).getImei()) && kidRel != kidList.get(currentKidPosition).getKidRel()){
                                    String text = "Get_friend_number";
                                    LogUtils.e(TAG, "Get_friend_number");
                                    CommonUtil.sendSms(kidList.get(currentKidPosition).getPhone(),text);
                                }
                                kidList.get(currentKidPosition).setKidRel(kidRel);
                            }else{
                                SVProgressHUD.showInfoWithStatus(UpdateDeviceInfoActivity.this, CommonMsg.getMessageToast(response.getStatus()), SVProgressHUD.SVProgressHUDMaskType.None);
                            }
                        }
                    });
                }else{
                    SVProgressHUD.showInfoWithStatus(this, "请输入正确的号码...", SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
                }

                break;
            // Slot 1 is the only relation slot; onItemClick fills viewOneRelation for it.
            case R.id.bt_dropdown_one:
                showSpinWindow(viewOne,1);
                break;
            case R.id.img_back:
                finish();
                break;
            // A new dialog is built on every tap and kept in chooseDialog so the row click and the
            // cancel view can dismiss it.
            case R.id.tv_change_baby:
                chooseDialog = createChooseDialog(this,"");
                chooseDialog.show();
                break;
            // Asks for confirmation only when this kid has no recorded flight-mode success;
            // otherwise the tap does nothing.
            case R.id.but_mode:
                LogUtils.e(TAG,"点击飞行模式");
                if (!modeSelect.containsKey(kidList.get(currentKidPosition).getId()))
                    showAlrtDialog("提示","开启飞行模式后只可通过手表取消飞行模式","#SM#6#",FLY_MODE);
                break;
            // Same guard as the mode button, keyed on shutdownSelect.
            case R.id.but_shutdown:
                if (!shutdownSelect.containsKey(kidList.get(currentKidPosition).getId()))
                    showAlrtDialog("提示","关机后只可通过充电进行开机","#SM#9#",POWER_OFF);
                break;
            // The cancel view lives in the picker dialog, which also uses this activity as its
            // click listener.
            case R.id.choose_tv_cancel:
                chooseDialog.dismiss();
                break;
        }
    }
    private SwipeMenuListView listview;

    public Dialog createChooseDialog(Context context, String msg) {

        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.update_baby_choose_dialog, null).findViewById(R.id.dialog_view);

        // 加载动画
        layout.startAnimation(getDefaultScaleAnimation());
        getDefaultScaleAnimation().start();

        listview = (SwipeMenuListView) layout.findViewById(R.id.choose_listview);
        TextView tv_cancel = (TextView) layout.findViewById(R.id.choose_tv_cancel);
        tv_cancel.setOnClickListener(this);

        // The adapter outlives each dialog, so its checked row carries over between openings.
        if(adapter == null){
            adapter = new MyChooseAdapter(this);
        }

        adapter.setData(kidList);
        listview.setAdapter(adapter);
        if (IS_FIRST_SHOWCHOOES){
            adapter.setCheack(getCurrentKidPosition());
            IS_FIRST_SHOWCHOOES = false;
        }

        // Tapping a row makes it current, checks it, and redraws the screen with isFirstSetCheack
        // set so the switch update sends nothing.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentKidPosition = position;
                adapter.setCheack(position);
                isFirstSetCheack = true;
                setData(position);
                chooseDialog.dismiss();
            }
        });

        // Each row gets one delete item 90 dp wide, so index 0 below is the only menu index.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                deleteItem.setWidth(dp2px(90));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        listview.setMenuCreator(creator);
        listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        LogUtils.e(TAG,"点击删除.."+position);
                        // Deleting is refused with one kid or none left, so this path never
                        // removes the last bound kid.
                        if (kidList.size() > 1){
                            deleteKidPosition = position;
                            JSONObject jsonDelete = new JSONObject();
                            jsonDelete.put("userId", SharePreferenceUtils.getInstance(getApplicationContext()).readString("userId"));
                            jsonDelete.put("kidId", kidList.get(deleteKidPosition).getId());
                            new OkHttpUtils(UpdateDeviceInfoActivity.this).Post(CommonURL.DELETE_KID, jsonDelete, new ResultCallback<MyJsonMessage<String>>() {
                                @Override
                                public void onError(Request request, Exception e) {
                                    SVProgressHUD.showErrorWithStatus(UpdateDeviceInfoActivity.this, "网络请求失败...", SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
                                }

                                @Override
                                public void onResponse(MyJsonMessage<String> response) {
                                    if (response.getStatus() == 0) {

                                        // On success the kid's local group data is deleted by id
                                        // and the saved CurrentKidId becomes -1, so the next load
                                        // falls back to row 0 unless a kid has id -1.
                                        DBUtils.newInstance(UpdateDeviceInfoActivity.this);
                                        DBUtils.deleteGroupForId(kidList.get(deleteKidPosition).getId());
                                        SharePreferenceUtils.getInstance(UpdateDeviceInfoActivity.this).saveInteger("CurrentKidId",-1);

                                        kidList.remove(deleteKidPosition);
                                        // Keeps the screen on a valid kid: a delete before the
                                        // current row shifts it down by one, and deleting the
                                        // current row moves to the last row. Example with three
                                        // kids and current 2: deleting 0 gives current 1; deleting
                                        // 2 gives current 1, the new last row.
                                        if(deleteKidPosition == currentKidPosition){
                                            currentKidPosition = kidList.size()-1;
                                        }else if (deleteKidPosition < currentKidPosition){
                                            currentKidPosition = currentKidPosition - 1;
                                        }
                                        isFirstSetCheack = true;
                                        setData(currentKidPosition);
                                        adapter.setCheack(currentKidPosition);

                                    } else {
                                        SVProgressHUD.showInfoWithStatus(UpdateDeviceInfoActivity.this, CommonMsg.getMessageToast(response.getStatus()), SVProgressHUD.SVProgressHUDMaskType.None);
                                    }
                                }
                            });
                        }else{
                            SVProgressHUD.showInfoWithStatus(UpdateDeviceInfoActivity.this, "至少绑定一个孩子..", SVProgressHUD.SVProgressHUDMaskType.None);
                        }

                        break;
                }
                return false;
            }
        });

        listview.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });

        Dialog loadingDialog = new Dialog(context, R.style.CustomProgressDialog);// 创建自定义样式dialog
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
        return loadingDialog;

    }


    /**
     * Converts dp to pixels with the display density, truncating; at density 2.0, 90 dp gives 180
     * px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Sets kidRel from the row index before checking the slot, so row 0 gives code 1 and row 3
     * gives code 4, lining the relation array order up with codes starting at 1. Only slot 1
     * updates the text and closes the list.
     */
    @Override
    public void onItemClick(int pos) {
        NormalData d=data.get(pos);
        kidRel = pos+1;
        if(CURRENT_CHOOSE>0){
            switch (CURRENT_CHOOSE){
                case 1:
                    viewOneRelation.setText(d.getData());
                    hintPopWindow();
                    break;
            }
        }

        CURRENT_CHOOSE = -1;
    }
    public void hintPopWindow() {
        spinerWindow.dismiss();
    }
    /**
     * Each call fills menudata afresh with every R.array.menu entry.
     */
    private void showCPopuWindow(CustomPopWindow mPopWindow){
        String moban="";//声明一个临时的变量
        String[] names = getResources().getStringArray(R.array.menu);//获取资源文件的字符串数据
        menudata.clear();
        for (int i = 0; i < names.length; i++) {
            moban = names[i];//取出对应的数据
            NormalData item = new NormalData(moban);
            menudata.add(item);
        }
        // The window takes the content view's width and opens at its bottom.
        mPopWindow.setmData(menudata);
        mPopWindow.setWidth(content.getWidth());
        mPopWindow.showAtLocation(content, Gravity.BOTTOM, 0, 0);
    }

    private void hidePopWindow(CustomPopWindow mPopWindow){
        mPopWindow.dismiss();
    }



    /**
     * Items first and second both close the window and finish the activity; third only closes the
     * window.
     */
    @Override
    public void mOnitemClick(int id) {
        switch (id){
            case R.id.item_popupwindows_first:
                hidePopWindow(window);
                finish();
                break;
            case R.id.item_popupwindows_second:
                hidePopWindow(window);
                finish();
                break;
            case R.id.item_popupwindows_third:
                hidePopWindow(window);
                break;
        }
    }



    /**
     * Reloads the kid list on every resume with an empty JSON body and the user id in the path, so
     * changes made elsewhere show on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("UpdateDeviceInfoActivity");
        MobclickAgent.onResume(this);

        SVProgressHUD.showWithStatus(this, "加载中...");
        new OkHttpUtils(this).Post(CommonURL.GET_KID_LIST + "/" + SharePreferenceUtils.getInstance(this).readString("userId"),new JSONObject() , new ResultCallback<MyJsonMessage<DataList<Kid>>>() {
            @Override
            public void onError(Request request, Exception e) {
                SVProgressHUD.dismiss(UpdateDeviceInfoActivity.this);
                CommonUtil.showNetWorkDownMsg(getApplicationContext());
            }

            @Override
            public void onResponse(MyJsonMessage<DataList<Kid>> response) {
                SVProgressHUD.dismiss(UpdateDeviceInfoActivity.this);
                if (response.getStatus() == 0) {
                    if(response.getData()!=null){
                        kidList = (ArrayList<Kid>) response.getData().getList();
                        isFirstSetCheack = true;
                        // A null data part leaves the old list and screen in place; otherwise the
                        // saved kid is shown with the switch guard set.
                        setData(getCurrentKidPosition());
                    }

                } else {
                    SVProgressHUD.showErrorWithStatus(UpdateDeviceInfoActivity.this, CommonMsg.getMessageToast(response.getStatus()), SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume under the same page name.
        MobclickAgent.onPageEnd("UpdateDeviceInfoActivity");
        MobclickAgent.onPause(this);
    }


    /**
     * Grows the view from zero to full size around its centre over 300 ms, speeding up, and keeps
     * the end state; each call returns a new instance.
     */
    protected Animation getDefaultScaleAnimation() {
        Animation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        scaleAnimation.setFillEnabled(true);
        scaleAnimation.setFillAfter(true);
        return scaleAnimation;
    }

    /**
     * Mute value of the last toggle, 1 for on and 0 for off, -1 before any; a successful
     * instruction response writes it into the kid's quiet flag.
     */
    private int tagMute = -1;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Skips switch changes made while setData loads a kid.
        if (!isFirstSetCheack){
            // Inside this method this local string hides the content view field.
            String content = "";
            if(isChecked){
                LogUtils.e(TAG, "开");
                content = "#SM#7#";
                tagMute = 1;
            }else {
                LogUtils.e(TAG, "关");
                content = "#SM#8#";
                tagMute = 0;
            }

            // The SMS goes to the kid's stored phone, while the post uses the IMEI shown on
            // screen; only the post path updates the kid's quiet flag, on status 0.
            if(isCNet(tv_imei.getText().toString())){
                String text = "";
                if (tagMute == 1)
                    text = "Set_mute_on";
                else
                    text = "Set_mute_off";
                LogUtils.e(TAG, "Set_mute..." + text);
                CommonUtil.sendSms(kidList.get(currentKidPosition).getPhone(),text);
            }else{
                JSONObject json = new JSONObject();
                json.put("content", content);
                json.put("imei", tv_imei.getText().toString());

                new OkHttpUtils(this).Post(CommonURL.INSTRUCTION_SEND, json, new ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            int status = JSONObject.parseObject(response).getIntValue("status");

                            if (status == 0){
                                kidList.get(currentKidPosition).setQuiet(tagMute);
                            }
                        }
                    }
                });
            }

        }
    }


    /**
     * Asks for confirmation, and on OK sends one command for the current kid: by SMS with a text
     * chosen by type when isCNet is true, otherwise by posting the content string with the IMEI.
     * Cancel does nothing.
     */
    private void showAlrtDialog(String title,String msg,final String content,final int type){
        new MyAlertDialog(this).builder()
                .setTitle(title)
                .setMsg(msg)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(isCNet(tv_imei.getText().toString())){
                            String contentText = "";
                            if (type == FLY_MODE){
                                contentText = "Set_flymode";
                            }
                            else if (type == POWER_OFF){
                                contentText = "Set_poweroff";
                            }
                            LogUtils.e(TAG,"contentText.."+contentText);
                            CommonUtil.sendSms(kidList.get(currentKidPosition).getPhone(),contentText);
                        }else {
                            JSONObject json = new JSONObject();
                            json.put("content", content);
                            json.put("imei", tv_imei.getText().toString());
                            new OkHttpUtils(UpdateDeviceInfoActivity.this).Post(CommonURL.INSTRUCTION_SEND, json, new ResultCallback<String>() {
                                @Override
                                public void onError(Request request, Exception e) {
                                }

                                @Override
                                public void onResponse(String response) {
                                    if (response != null) {
                                        int status = JSONObject.parseObject(response).getIntValue("status");

                                        if (status == 0){
                                            // The content string, not type, picks the map and
                                            // button to update: the flight-mode string goes to
                                            // modeSelect and any other to shutdownSelect.
                                            if (content.equals("#SM#6#")) {
                                                modeSelect.put(kidList.get(currentKidPosition).getId(), type);
                                                modeBut.setText("已开启");
                                            } else {
                                                shutdownSelect.put(kidList.get(currentKidPosition).getId(), type);
                                                shutdownBut.setText("已关机");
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
    /**
     * Looks at the sixth IMEI character: '2' gives true, while any other character, or a null,
     * empty or shorter-than-six string, gives false. Example: "12345267" has '2' at index 5 and
     * returns true.
     */
    private boolean isCNet(String imei){
        if(!TextUtils.isEmpty(imei) && imei.length() >= 6){
            char netType = imei.charAt(5);
            if(netType =='2'){
                LogUtils.e(TAG, "网络标示。。C。" + netType);
                return true;
            }else{
                LogUtils.e(TAG, "网络标示。。G。" + netType);
            }
        }
        return false;
    }




    /**
     * Picker adapter with one row per kid showing its name and a checkbox set only on the row at
     * cheackPosition. setData keeps the caller's list reference, so removals from kidList appear
     * here after the next notifyDataSetChanged.
     */
    private class MyChooseAdapter extends BaseAdapter {

        private ArrayList<Kid> list;
        private Context context;
        private LayoutInflater inflater;
        private MyChooseAdapter(Context context){
            inflater = LayoutInflater.from(context);
        }
        /**
         * Row to check; starts at 0 and changes only through setCheack, which redraws the list.
         */
        private int cheackPosition = 0;
        HashMap<String, Boolean> states = new HashMap<>();
        public void setCheack(int postion){
            this.cheackPosition = postion;
            this.notifyDataSetChanged();
        }
        public void setData(ArrayList<Kid> list){
            this.list = list;
            this.notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            // A null list counts as zero rows, so the adapter can be attached before data arrives.
            return list == null ? 0 : list.size();
        }
        @Override
        public Object getItem(int i) {
            return list.get(i);
        }
        @Override
        public long getItemId(int i) {
            return i;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the holder kept in the view tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dialog_choose_listview_item, null);
                holder = new ViewHolder();
                holder.tv_choose_list_item = (TextView) convertView.findViewById(R.id.tv_choose_list_item);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_choose_list_item.setText(list.get(position).getKidName());
            LogUtils.e(TAG, "解析出来的数据:"+list.get(position).getKidName());

            // Both branches set the box because a recycled row keeps the previous row's checked
            // state.
            if(cheackPosition == position){
                holder.checkBox.setChecked(true);
            }else{
                LogUtils.e(TAG, "cheack   fasle状态");
                holder.checkBox.setChecked(false);
            }

            return convertView;
        }

        private class ViewHolder {
            RadioButton rb_item;
            CheckBox checkBox;
            TextView tv_choose_list_item;
        }
    }
}
