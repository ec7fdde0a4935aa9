/*
 * Lets the user edit a profile (name, address, gender, email, phone, landline) and change the
 * avatar. onCreate binds views, attaches listeners, and then fills the form from the local
 * database record for the userId kept in shared preferences. Saving goes from onClick, which
 * checks the email when one is given, to commit, which checks name and phone, posts a JSON body,
 * and on status 0 writes the same field values to the local database. Tapping the avatar opens a
 * popup whose second item starts an image picker. onActivityResult sends the picked path to a crop
 * screen, then decodes the cropped bytes, shows them, saves them as a png and uploads the file
 * together with oldIconURL. The sex field is shared by the radio listener, commit and the response
 * handler.
 */
package com.ixmelia.doting.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.bean.NormalData;
import com.ixmelia.doting.bean.json.MyJsonMessage;
import com.ixmelia.doting.bean.json.User;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.CommonUtil;
import com.ixmelia.doting.utils.DBUtils;
import com.ixmelia.doting.utils.FileUtils;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.utils.NetWorkUtils;
import com.ixmelia.doting.utils.OkHttpUtils;
import com.ixmelia.doting.utils.SharePreferenceUtils;
import com.ixmelia.doting.utils.TextUtil;
import com.ixmelia.doting.view.CircleImageView;
import com.ixmelia.doting.view.CustomPopWindow;
import com.zhy.http.okhttp.callback.ResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息页面
 * 
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener, CustomPopWindow.mOnItemClickListner {
    private String TAG = "UserInfoActivity";
    private View layout_bar; // 标题栏
    private ImageView imgBack; // 返回图像
    private RelativeLayout userIconLayout; // 头像范围
    private CircleImageView userIcon;  // 头像
    private EditText userName, address; // 用户名字和地址
    private RadioButton rbMale, rbFemale; // 性别
    private LinearLayout content;
    CustomPopWindow windowPhoto;
    /**
     * Request code for the picker result; crop results come back under REQUEST_CUT_BACK (300), and
     * onActivityResult tells the two apart by it.
     */
    private final int REQUEST_IMAGE = 200;
    private File mTmpFile;
    /**
     * Set to true once a cropped image has been shown in userIcon.
     */
    private boolean IS_LOAD_CUTPIC = false; // 是否载入新的头像
    private EditText etEmail, etPhone, etTel; // 邮箱
    private Button btnOk; // 点击确定
    /**
     * 0 stands for male and 1 for female, and it stays 0 until the radio group reports a change.
     */
    private int sex = 0; // 性别
    private RadioGroup genderGroup; // 性别组
    private List<NormalData> menuDataPhoto = new ArrayList<NormalData>();
    File cutImgFile = null;
    /**
     * 从服务器返回来的地址
     */
    private String oldIconURL = "";
    /**
     * 本地裁剪之后的地址
     */
    private String localCutPicURL = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        initViews();
        initEvents();
        // initEvents runs before this, so the group listener is already in place when
        // loadDBUserInfo checks a radio button, and sex matches the stored value.
        loadDBUserInfo();
    }
    /**
     * 显示拍照列表
     */
    private void showPopWindow(CustomPopWindow window) {
        // The menu is rebuilt from R.array.photo on every opening, and the clear stops duplicate
        // entries.
        String[] photo = getResources().getStringArray(R.array.photo);
        menuDataPhoto.clear();
        for (int i = 0; i < photo.length; i++) {
            NormalData object = new NormalData(photo[i]);
            menuDataPhoto.add(object);
        }
        window.setmData(menuDataPhoto);
        window.setWidth(content.getWidth());
        // The popup gets a fixed colour drawable as its background and appears at the bottom of
        // the content layout, with the content's width.
        window.setBackgroundDrawable(new ColorDrawable(0xaa000000));
        window.showAtLocation(content, Gravity.BOTTOM, 0, 0);
    }
    /**
     * 隐藏拍照列表
     */
    private void hidePopWindow(CustomPopWindow window) {
        window.dismiss();
    }
    @Override
    public void mOnitemClick(int id) {
        // The second item opens the picker and then closes the popup, and the third only closes
        // it. Any other id leaves the popup open.
        switch (id) {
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
    }
    @Override
    protected void initViews() {
        getHeadView(R.id.userinfo_head);
        imgBack = showBackImg();
        showTitle("个人信息");
        userIconLayout = (RelativeLayout) findViewById(R.id.layout_user_icon);
        userIcon = (CircleImageView) findViewById(R.id.iv_usericon);
        userName = (EditText) findViewById(R.id.user_n_tv);
        address = (EditText) findViewById(R.id.user_address_et);
        rbMale = (RadioButton) findViewById(R.id.rg_sex_male);
        rbFemale = (RadioButton) findViewById(R.id.rg_sex_female);
        windowPhoto = new CustomPopWindow(this);
        windowPhoto.setColor(getResources().getColor(R.color.main_style_color));
        content = (LinearLayout) findViewById(R.id.linear_userinfo);
        etEmail = (EditText) findViewById(R.id.et_user_mail);
        etPhone = (EditText) findViewById(R.id.et_user_phone);
        etTel = (EditText) findViewById(R.id.et_user_tel);
        btnOk = (Button) findViewById(R.id.btn_ok);
        genderGroup = (RadioGroup) findViewById(R.id.rg_sex);
    }
    @Override
    protected void initEvents() {
        imgBack.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        windowPhoto.setItemClickListner(this);
        btnOk.setOnClickListener(this);
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Checked ids that match neither button leave sex unchanged.
                if (checkedId == rbMale.getId()) {
                    sex = 0;
                } else if (checkedId == rbFemale.getId()) {
                    sex = 1;
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.iv_usericon:
                showPopWindow(windowPhoto);
                break;
            case R.id.btn_ok:
                // The email is checked only when the field is non-empty, so a blank email goes
                // straight to commit. The check uses the trimmed text.
                if (!TextUtils.isEmpty(etEmail.getText().toString())) {
                    LogUtils.e(TAG, etEmail.getText().toString());
                    if (CommonUtil.checkEmail(etEmail.getText().toString().trim())) {
                        commit();
                    } else {
                        showMsg("请输入正确的邮箱地址");
                    }
                } else {
                    commit();
                }
                break;
            default:
                break;
        }
    }
    /**
     * 提交用户信息到服务器
     */
    private void commit() {
        // Name and phone must both be filled, and then the trimmed phone must pass isPhoneNum;
        // each failure shows its own message and sends nothing.
        if (!TextUtil.isNull(etPhone) && !TextUtil.isNull(userName)) { // 判断用户输入信息有效性
            if (CommonUtil.isPhoneNum(etPhone.getText().toString().trim())) {
                String url = CommonURL.UPDATE_USERINFO;
                JSONObject jo = new JSONObject();
                // The record id comes from the "userId" preference, the same key loadDBUserInfo
                // uses to find the local record.
                jo.put("id", SharePreferenceUtils.getInstance(this).readString("userId"));
                jo.put("userName", userName.getText().toString().trim());
                jo.put("sex", sex);
                jo.put("phone", etPhone.getText().toString().trim());
                jo.put("tel", etTel.getText().toString().trim());
                jo.put("addr", address.getText().toString().trim());
                jo.put("email", etEmail.getText().toString().trim());
                // The request is sent only when the connection state is something other than NONE;
                // otherwise the network-unavailable string is shown.
                if (NetWorkUtils.getInstance(this).getConnectState() != NetWorkUtils.NetWorkState.NONE) {
                    new OkHttpUtils(this).Post(url, jo, new ResultCallback<MyJsonMessage<String>>() {
                        @Override
                        public void onError(Request arg0, Exception arg1) {
                            showMsg("修改失败");
                        }
                        @Override
                        public void onResponse(MyJsonMessage<String> arg0) {
                            // Status 0 means success, 111 means the phone number is already taken,
                            // and any other status counts as failure.
                            if (arg0.getStatus() == 0) {
                                showMsg("修改成功");
                                User userDB = new User();
                                // Values are read from the fields again when the response arrives,
                                // so any edits made while the request was pending are what gets
                                // stored locally.
                                userDB.setAddr(address.getText().toString().trim());
                                userDB.setEmail(etEmail.getText().toString().trim());
                                userDB.setPhone(etPhone.getText().toString().trim());
                                userDB.setSex(sex);
                                userDB.setTel(etTel.getText().toString().trim());
                                userDB.setUserName(userName.getText().toString().trim());
                                // Integer.valueOf throws NumberFormatException when the stored
                                // userId is not numeric, so the local save would not happen.
                                userDB.setUserDBid(Integer.valueOf(SharePreferenceUtils.getInstance(UserInfoActivity.this).readString("userId")));
                                DBUtils.saveUserInfo(userDB);
                            } else if (arg0.getStatus() == 111) {
                                showMsg("已存在手机号");
                            } else {
                                showMsg("修改失败");
                            }
                        }
                    });
                } else {
                    CommonUtil.showMsg(this, getResources().getString(R.string.network_not_available));
                }
            } else {
                showMsg("请输入正确的手机号");
            }
        } else {
            showMsg("用户名或者电话号不能空");
        }
    }
    /**
     * Called once from onCreate, so edits not yet saved stay in the form when the page returns
     * from the picker or the crop screen. Only the first matching record is used.
     */
    private void loadDBUserInfo() {
        ArrayList<User> userList = DBUtils.loadAllUserInfo(SharePreferenceUtils.getInstance(this)
                .readString("userId"));
        // A null or empty result shows "没有信息" and leaves the form blank and the icon unloaded.
        if (userList != null && userList.size() > 0) {
            userName.setText(userList.get(0).getUserName());
            address.setText(userList.get(0).getAddr());
            etEmail.setText(userList.get(0).getEmail());
            etPhone.setText(userList.get(0).getPhone());
            etTel.setText(userList.get(0).getTel());
            if (userList.get(0).getIcon() != null) {
                // oldIconURL is only replaced when the stored icon is non-null, so it stays empty
                // for a record without an icon.
                oldIconURL = userList.get(0).getIcon();
            }
            if (userList.get(0).getSex() == 1) { // 女
                rbFemale.setChecked(true);
            } else { // 男
                rbMale.setChecked(true);
            }
            // This runs before any crop result, so the server icon is loaded once, and a later crop
            // replaces it on screen.
            if (IS_LOAD_CUTPIC == false) {
                // The stored icon path is appended to CommonURL's file base (the server's address).
                ImageLoader.getInstance().displayImage(CommonURL.DOWNLOAD_BASE_URL + userList.get(0).getIcon(), userIcon);
                IS_LOAD_CUTPIC = false;
            }
        } else {
            showMsg("没有信息");
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        // The page end and pause calls here pair with the start and resume calls in onResume, with
        // TAG as the page name.
        super.onPause();                    // Umeng add
        MobclickAgent.onPageEnd(TAG);       // Umeng add
        MobclickAgent.onPause(this);        // Umeng add
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);     // Umeng add
        MobclickAgent.onResume(this);       // Umeng add
    }
    private void getLocationPhoto() {
        // The picker is set up for one image in single-select mode, with a camera option.
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", true);
        // 最大图片选择数量
        intent.putExtra("max_select_count", 1);
        // 设置模式：单选
        intent.putExtra("select_count_mode", 0);
        startActivityForResult(intent, REQUEST_IMAGE);
    }
    public static final int REQUEST_CUT_BACK = 300;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                // The picker returns a list; only its first path is used, and it goes to the crop
                // screen under the "imgpath" extra.
                List<String> path = data.getStringArrayListExtra("select_result");
                LogUtils.e(TAG, "图片的位置:" + path.get(0));
                Intent intent = new Intent(this, CutActivity.class);
                intent.putExtra("imgpath", path.get(0));
                // The crop result comes back to onActivityResult under REQUEST_CUT_BACK.
                startActivityForResult(intent, REQUEST_CUT_BACK);
            }
        } else if (requestCode == REQUEST_CUT_BACK) {
            if (resultCode == RESULT_OK) {
                // An OK result with no "bitmap" extra does nothing, while a cancelled crop shows
                // "未设置图片".
                if (data.getByteArrayExtra("bitmap")==null){
                }else{
                    IS_LOAD_CUTPIC = true;
                    LogUtils.e(TAG, "图片裁剪图片完成");
                    byte[] bis = data.getByteArrayExtra("bitmap");
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
                    LogUtils.e(TAG, "bitmap 是否为空:" + bitmap.getByteCount());
                    userIcon.setImageBitmap(bitmap);
                    // The file name is a fixed prefix plus CommonUtil.fileTimeName(), and
                    // localCutPicURL is that name plus ".png" under the FileUtils storage
                    // directory, the same name passed to saveBitmap.
                    String iconFileName = "userIcon_" + CommonUtil.fileTimeName();
                    localCutPicURL = new FileUtils(this).getStorageDirectory() + File.separator + iconFileName + ".png";  //获得本地的路径
                    new FileUtils(this).saveBitmap(bitmap, iconFileName); //文件名称
                    LogUtils.e(TAG, "得到的路径:" + localCutPicURL);
                    cutImgFile = new File(localCutPicURL);
                    // The new file is uploaded to CommonURL.UPLOAD_USERIMG together with
                    // oldIconURL, the icon path read from the local record at load time.
                    new OkHttpUtils(this).UpLoadWithFile(new File(localCutPicURL), oldIconURL, CommonURL.UPLOAD_USERIMG);
                }
            } else {
                showMsg("未设置图片");
            }
        }
    }
}
