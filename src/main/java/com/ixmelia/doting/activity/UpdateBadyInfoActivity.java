/*
 * Edits one kid's profile (name, sex, birthday, height, weight and avatar) against a server, and
 * lets the user switch between or delete the kids bound to the account. onResume reloads the kid
 * list on every resume, picks an index with getCurrentKidPosition or the kept currentKidPosition,
 * and setData copies that kid into the form. OK posts the form to UPDATE_KID, and on success
 * upLoadKidIcon sends any avatar that the camera or gallery flow saved after cropping.
 * IS_LOAD_CUTPIC and iconPath carry a cropped avatar across that reload so the preview survives
 * until upload, and CURRENT_POPWINDOW tells the shared popup listener which popup was shown.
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
import android.os.Handler;
import android.os.Message;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.bean.NormalData;
import com.ixmelia.doting.bean.json.DataList;
import com.ixmelia.doting.bean.json.Kid;
import com.ixmelia.doting.bean.json.MyJsonMessage;
import com.ixmelia.doting.utils.CommonMsg;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.CommonUtil;
import com.ixmelia.doting.utils.DBUtils;
import com.ixmelia.doting.utils.FileUtils;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.utils.OkHttpUtils;
import com.ixmelia.doting.utils.SharePreferenceUtils;
import com.ixmelia.doting.view.CircleImageView;
import com.ixmelia.doting.view.CustomPopWindow;
import com.ixmelia.doting.view.WaveDrawable;
import com.ixmelia.doting.view.svfade.SVProgressHUD;
import com.ixmelia.doting.view.swipemenulistview.SwipeMenu;
import com.ixmelia.doting.view.swipemenulistview.SwipeMenuCreator;
import com.ixmelia.doting.view.swipemenulistview.SwipeMenuItem;
import com.ixmelia.doting.view.swipemenulistview.SwipeMenuListView;
import com.zhy.http.okhttp.callback.ResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateBadyInfoActivity extends BaseActivity implements View.OnClickListener, CustomPopWindow.mOnItemClickListner {
    /**
     * Request code for the multi-image picker; its result is forwarded to the crop screen rather
     * than used directly.
     */
    private final int REQUEST_IMAGE = 200;// 回调选中图片
    /**
     * Request code for the crop screen; its result carries the cropped bitmap bytes and the kid
     * position that was sent along with it.
     */
    public static final int REQUEST_CUT_BACK = 300;// 回调主线程裁剪好的图片进行上传
    private final String TAG = "UpdateBadyInfoActivity";
    private ImageView iv_back, iv_right;
    private View relaUpdateBaby;
    private CircleImageView BabyImage;
    private Button ok;
    /**
     * Sex sent in the update request: 0 for the male radio button, 1 for female; kept in step by
     * the group listener, which also fires when setData checks a button.
     */
    private int sex = 0;
    private TextView tvTitle,tvRightChange;
    private View head;
    private EditText et_change_baby_name, et_birthday, et_height, et_weight;
    CustomPopWindow windowPhoto;
    CustomPopWindow windowMenu;
    private WaveDrawable waveDrawable;
    private TextView tv_imei;
    /**
     * Camera output file, created just before the camera starts and read again when TAKE_PICTURE
     * returns.
     */
    private File mTmpFile;// 拍照临时文件
    /**
     * Index into kidList of the kid being edited. Static, so it keeps its value across instances
     * of this activity in the same process; the update and upload handlers read it when their
     * responses arrive, not when the requests were sent.
     */
    private static int currentKidPosition;

    private Dialog chooseDialog;
    private RadioButton rg_male, rg_female;
    private RadioGroup genderGroup;
    private ArrayList<Kid> kidList = new ArrayList<Kid>();
    private Button btn_change_baby;
    private SwipeMenuListView listview;
    private MyChooseAdapter adapter;
    private ArrayList<String> list;
    private Button cancel;
    /**
     * Index captured when a delete is requested, so the delete response removes the same row.
     */
    private int deleteKidPosition;
    /**
     * Which popup was shown last: CURRENT_POPWINDOW_PHOTO (1) or CURRENT_POPWINDOW_MENUBACK (2).
     * mOnitemClick switches on the literal values 1 and 2, so these constants must keep those
     * values.
     */
    private static int CURRENT_POPWINDOW = -1;
    private static int CURRENT_POPWINDOW_PHOTO = 1;
    private static int CURRENT_POPWINDOW_MENUBACK = 2;
    private List<NormalData> menuDataPhoto = new ArrayList<NormalData>();// 调用popwindows数据相机
    private List<NormalData> menuDataBack = new ArrayList<NormalData>();
    private SharePreferenceUtils sp;

    /**
     * True while the avatar shows a freshly cropped image; setData then skips the server download
     * so the preview is not replaced. Cleared when OK is pressed and when another kid is picked.
     */
    private boolean IS_LOAD_CUTPIC = false;// 标记是是否加载新的头像
    /**
     * True until the chooser dialog is first built; onResume uses it to choose between the saved
     * kid and currentKidPosition, and the dialog uses it to check the saved kid once.
     */
    private boolean IS_FIRST_SHOWCHOOES = true;// 标记是否第一次显示下拉列表
    /**
     * Path of the saved cropped avatar waiting to be uploaded; empty means no new avatar. Emptied
     * again after a successful upload.
     */
    private String iconPath = "";

    /**
     * Today's date, read only by setDate to fill the birthday field before any kid is loaded.
     */
    private final Calendar mCalendar = Calendar.getInstance();
    private int day = mCalendar.get(Calendar.DAY_OF_MONTH);
    private int month = mCalendar.get(Calendar.MONTH);
    private int year = mCalendar.get(Calendar.YEAR);
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Kid data is not loaded here; onResume requests it, so the form keeps its defaults and
     * today's date until that response arrives.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.e(TAG, "onCreate");
        setContentView(R.layout.activity_baby_info_setting);
        initViews();
        initEvents();
        setDate();
        // Keeps sex in step with the radio buttons, including the checks that setData makes.
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == rg_male.getId()) {
                    sex = 0;
                } else if (checkedId == rg_female.getId()) {
                    sex = 1;
                }
            }
        });
    }


    @Override
    protected void initViews() {
        et_change_baby_name = (EditText) findViewById(R.id.et_change_baby_name);
        et_birthday = (EditText) findViewById(R.id.et_birthday);
        et_height = (EditText) findViewById(R.id.et_heihgt);
        et_weight = (EditText) findViewById(R.id.et_weihgt);

        tv_imei = (TextView) findViewById(R.id.tv_imei);
        relaUpdateBaby = findViewById(R.id.rela_update_baby);
        ok = (Button) findViewById(R.id.ok);
        btn_change_baby = (Button) findViewById(R.id.btn_change_baby);
        genderGroup = (RadioGroup) findViewById(R.id.rg_sex);

        rg_male = (RadioButton) findViewById(R.id.rg_sex_male);
        rg_female = (RadioButton) findViewById(R.id.rg_sex_female);
        BabyImage = (CircleImageView) findViewById(R.id.baby_image);
        getHeadView(R.id.head_update_baby_info);
        iv_back = showBackImg();
        tvTitle = showTitle("修改宝贝信息");
        iv_right = showRightIcon();
        iv_right.setBackgroundResource(R.drawable.update_baby_chooes_icon);

        // Two separate popups share this activity as their item listener; CURRENT_POPWINDOW tells
        // their taps apart.
        windowPhoto = new CustomPopWindow(UpdateBadyInfoActivity.this);
        windowMenu = new CustomPopWindow(UpdateBadyInfoActivity.this);

        sp = SharePreferenceUtils.getInstance(UpdateBadyInfoActivity.this);
    }

    @Override
    protected void initEvents() {
        ok.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        BabyImage.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        et_birthday.setOnClickListener(this);
        windowPhoto.setItemClickListner(UpdateBadyInfoActivity.this);
        windowMenu.setItemClickListner(UpdateBadyInfoActivity.this);

    }

    /**
     * Writes year, month + 1 (Calendar months start at 0) and day as yyyy-MM-dd, each part padded
     * to two digits, in grey text.
     */
    private void setDate() {
        et_birthday.setText(new StringBuilder().append(pad(year)).append("-")
                .append(pad(month + 1)).append("-").append(pad(day)));
        et_birthday.setTextColor(getResources().getColor(android.R.color.darker_gray));
    }


    // 格式化数值
    private static String pad(int c) {
        // Left-pads one-digit values with a zero: 7 gives "07", 12 gives "12"; a four-digit year
        // passes through unchanged.
        return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
    }
    @Override
    public void onClick(View v) {
        // Single handler for the avatar, the OK button, the header icons and the chooser's cancel
        // text.
        switch (v.getId()) {
            case R.id.baby_image:
                showPopWindow(windowPhoto, R.array.photo);
                break;
            case R.id.ok:
                // The body mixes the edited fields with id, phone, version, kidRel and icon copied
                // from the loaded Kid, so the server receives the existing icon name, not the new
                // picture.
                JSONObject jsonUpDate = new JSONObject();
                String kidName = et_change_baby_name.getText().toString();
                String height = et_height.getText().toString();
                String weight = et_weight.getText().toString();
                // Name, height and weight must be non-empty, and the kid list loaded. Birthday is not
                // checked.
                if (TextUtils.isEmpty(kidName) || TextUtils.isEmpty(height) || TextUtils.isEmpty(weight) || kidList.size() == 0) {
                    SVProgressHUD.showErrorWithStatus(UpdateBadyInfoActivity.this, "修改信息为空...", SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
                } else {
                    LogUtils.e(TAG, "currentKidPosition  " + currentKidPosition);
                    // kidList holds currentKidPosition once the request in onResume has filled it.
                    jsonUpDate.put("id", kidList.get(currentKidPosition).getId());
                    jsonUpDate.put("kidName", kidName);
                    jsonUpDate.put("sex", sex);
                    jsonUpDate.put("birthday", et_birthday.getText().toString());
                    jsonUpDate.put("height", height);
                    jsonUpDate.put("weight", weight);
                    jsonUpDate.put("imei", tv_imei.getText());
                    jsonUpDate.put("phone", kidList.get(currentKidPosition).getPhone());
                    jsonUpDate.put("version", kidList.get(currentKidPosition).getVersion());
                    jsonUpDate.put("kidRel", kidList.get(currentKidPosition).getKidRel());
                    jsonUpDate.put("icon", kidList.get(currentKidPosition).getIcon());
                    // Cleared before sending so that the next reload downloads the server icon
                    // again.
                    IS_LOAD_CUTPIC = false;
                    // The user id from preferences is appended to the UPDATE_KID path; the body is
                    // sent as JSON.
                    new OkHttpUtils(UpdateBadyInfoActivity.this).Post(CommonURL.UPDATE_KID + "/" + SharePreferenceUtils.getInstance(UpdateBadyInfoActivity.this).readString("userId"), jsonUpDate, new ResultCallback<MyJsonMessage<Kid>>() {
                        @Override
                        public void onError(Request arg0, Exception arg1) {
                            CommonUtil.showNetWorkDownMsg(getApplicationContext());
                        }

                        @Override
                        public void onResponse(MyJsonMessage<Kid> response) {
                            // The status toast is shown for every response, whether or not the
                            // update succeeded.
                            SVProgressHUD.showSuccessWithStatus(UpdateBadyInfoActivity.this, CommonMsg.getMessageToast(response.getStatus()));
                            // Only on status 0 is the local Kid updated from the form, so the
                            // chooser and later requests see the new values without a reload.
                            if (response.getStatus() == 0) {
                                kidList.get(currentKidPosition).setKidName(et_change_baby_name.getText().toString());
                                kidList.get(currentKidPosition).setSex(sex);
                                kidList.get(currentKidPosition).setBirthday(et_birthday.getText().toString());
                                kidList.get(currentKidPosition).setHeight(et_height.getText().toString());
                                kidList.get(currentKidPosition).setWeight(et_weight.getText().toString());
                                // A new avatar is uploaded only after the profile update succeeds,
                                // using the kid's id and its current icon name.
                                if (!TextUtils.isEmpty(iconPath)) {
                                    LogUtils.e(TAG,"新的头像，需要上传头像");
                                    upLoadKidIcon(kidList.get(currentKidPosition).getId(),kidList.get(currentKidPosition).getIcon(), new File(iconPath));
                                }
                            }
                        }

                    });
                }


                break;
            case R.id.img_back:
                finish();
                break;
            // Each tap builds a fresh chooser dialog; the list adapter inside it is reused.
            case R.id.img_right:
                LogUtils.e(TAG, "我点击了切换");
                chooseDialog = createChooseDialog(this, "");
                chooseDialog.show();
                break;
            // The cancel text inside the chooser; its listener is set in createChooseDialog.
            case R.id.choose_tv_cancel:
                chooseDialog.dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * Copies the kid at position into the form; with an empty list nothing changes. Callers must
     * pass an index inside kidList.
     */
    private void setData(int position) {
        if (kidList != null && kidList.size() != 0) {
            Kid kid = kidList.get(position);
            et_change_baby_name.setText(kid.getKidName());
            // Sex 0 checks male and any other value checks female; either check fires the group
            // listener, which sets sex.
            if (kid.getSex() == 0) {
                rg_male.setChecked(true);
            } else {
                rg_female.setChecked(true);
            }
            et_birthday.setText("" + kid.getBirthday());
            et_height.setText(String.valueOf(kid.getHeight()));
            et_weight.setText(String.valueOf(kid.getWeight()));
            tv_imei.setText(String.valueOf(kid.getImei()));
            // While a cropped preview is waiting, the server icon is not downloaded; otherwise the
            // icon loads from DOWNLOAD_BASE_URL plus the kid's icon name.
            if (!IS_LOAD_CUTPIC) {
                LogUtils.e(TAG, "连接服务器下载头像");
                ImageLoader.getInstance().displayImage(CommonURL.DOWNLOAD_BASE_URL + kid.getIcon(), BabyImage);
            }

        }
    }

    /**
     * Builds the kid chooser: inflates its layout, binds kidList to the shared adapter, adds
     * tap-to-select and swipe-to-delete, and wraps the view in a Dialog.
     */
    public Dialog createChooseDialog(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.update_baby_choose_dialog, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        // Scales the dialog content in from its centre.
        layout.startAnimation(getDefaultScaleAnimation());
        getDefaultScaleAnimation().start();
        listview = (SwipeMenuListView) layout.findViewById(R.id.choose_listview);
        TextView cancel = (TextView) layout.findViewById(R.id.choose_tv_cancel);
        cancel.setOnClickListener(this);
        // One adapter serves every dialog, but it is given kidList again each time because
        // onResume may replace the list object.
        if (adapter == null) {
            adapter = new MyChooseAdapter(UpdateBadyInfoActivity.this);
        }
        adapter.setData(kidList);
        listview.setAdapter(adapter);
        // The first time only, the check mark goes to the saved kid; later dialogs keep the index
        // last set on the adapter.
        if (IS_FIRST_SHOWCHOOES) {
            adapter.setCheack(getCurrentKidPosition());
            IS_FIRST_SHOWCHOOES = false;
        }
        // Picking a kid makes it current, clears the crop flag so that kid's server icon loads,
        // refills the form and closes the dialog.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int postion, long arg3) {
                currentKidPosition = postion;
                IS_LOAD_CUTPIC = false;
                adapter.setCheack(postion);
                setData(postion);
                chooseDialog.dismiss();

            }

        });

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Each row gets one red delete item 90dp wide; it is index 0 in onMenuItemClick.
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
                        0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        listview.setMenuCreator(creator);

        // step 2. listener item click event
        listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        LogUtils.e(TAG, "点击删除.." + position);
                        // Deletes only while more than one kid remains, so the last kid can never
                        // be removed here.
                        if (kidList.size() > 1) {
                            deleteKidPosition = position;
                            JSONObject jsonDelete = new JSONObject();
                            jsonDelete.put("userId", SharePreferenceUtils.getInstance(getApplicationContext()).readString("userId"));
                            jsonDelete.put("kidId", kidList.get(deleteKidPosition).getId());
                            new OkHttpUtils(UpdateBadyInfoActivity.this).Post(CommonURL.DELETE_KID, jsonDelete, new ResultCallback<MyJsonMessage<String>>() {
                                @Override
                                public void onError(Request arg0, Exception arg1) {
                                    SVProgressHUD.showErrorWithStatus(UpdateBadyInfoActivity.this, "网络请求失败...",SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
                                }

                                @Override
                                public void onResponse(MyJsonMessage<String> json) {
                                    // On status 0 the kid's group is removed from the local
                                    // database, the saved CurrentKidId is set to -1, and the row
                                    // is removed from kidList.
                                    if (json.getStatus() == 0) {
                                        // 更新数据库
                                        DBUtils.newInstance(UpdateBadyInfoActivity.this);
                                        DBUtils.deleteGroupForId(kidList.get(deleteKidPosition).getId());
                                        SharePreferenceUtils.getInstance(UpdateBadyInfoActivity.this).saveInteger("CurrentKidId", -1);
                                        kidList.remove(deleteKidPosition);
                                        // 删除的是当前孩子是最后一个
                                        if (deleteKidPosition == currentKidPosition) {
                                            currentKidPosition = kidList.size() - 1;
                                        } else if (deleteKidPosition < currentKidPosition) {
                                            // 如果删除的是小于当前孩子的时候，则显示当前孩子-1
                                            currentKidPosition = currentKidPosition - 1;
                                        }
                                        // Refills the form and moves the check mark to the new
                                        // current kid.
                                        setData(currentKidPosition);
                                        adapter.setCheack(currentKidPosition);

                                    } else {
                                        SVProgressHUD.showInfoWithStatus(UpdateBadyInfoActivity.this,CommonMsg.getMessageToast(json.getStatus()),SVProgressHUD.SVProgressHUDMaskType.None);
                                    }
                                }

                            });

                        } else {
                            SVProgressHUD.showInfoWithStatus(UpdateBadyInfoActivity.this,"至少绑定一个孩子..",SVProgressHUD.SVProgressHUDMaskType.None);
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

        // Hosts the chooser in a Dialog styled with CustomProgressDialog, its content filling the
        // window.
        Dialog loadingDialog = new Dialog(context, R.style.CustomProgressDialog);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        return loadingDialog;
    }

    /**
     * Converts dp to pixels with the display density; at density 2.0, 90dp gives 180px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }


    /**
     * Fills the popup from a string-array resource, one NormalData per string, shows it at the
     * bottom as wide as relaUpdateBaby, and records which popup is current. Any other id does
     * nothing.
     */
    private void showPopWindow(CustomPopWindow window, int id) {
        NormalData object;
        switch (id) {
            case R.array.menu:
                String[] menu = getResources().getStringArray(R.array.menu);
                menuDataBack.clear();
                for (int i = 0; i < menu.length; i++) {
                    object = new NormalData(menu[i]);
                    menuDataBack.add(object);
                }
                window.setmData(menuDataBack);
                window.setWidth(relaUpdateBaby.getWidth());
                window.showAtLocation(relaUpdateBaby, Gravity.BOTTOM, 0, 0);
                CURRENT_POPWINDOW = CURRENT_POPWINDOW_MENUBACK;
                break;
            case R.array.photo:
                String[] photo = getResources().getStringArray(R.array.photo);
                menuDataPhoto.clear();
                for (int i = 0; i < photo.length; i++) {
                    object = new NormalData(photo[i]);
                    menuDataPhoto.add(object);
                }
                window.setmData(menuDataPhoto);
                window.setWidth(relaUpdateBaby.getWidth());
                // Only the photo popup sets a translucent black background.
                window.setBackgroundDrawable(new ColorDrawable(0xaa000000));
                window.showAtLocation(relaUpdateBaby, Gravity.BOTTOM, 0, 0);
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
     * 调用相册相片
     */
    private void getLocationPhoto() {
        // Opens the gallery picker for a single image with a camera tile; the result returns as
        // REQUEST_IMAGE.
        Intent intent = new Intent(UpdateBadyInfoActivity.this, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("max_select_count", 1);
        intent.putExtra("select_count_mode", 0);
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    @Override
    public void mOnitemClick(int id) {
        // Routes item taps by the popup shown last. Photo popup: first item opens the camera,
        // second the gallery, third only closes. Menu popup: first and second items close and
        // finish, third only closes.
        switch (CURRENT_POPWINDOW) {
            case 1:
                switch (id) {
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
                }
                break;
            case 2:
                switch (id) {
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
                }
                break;
        }
    }

    /**
     * 调用系统相机拍照
     */
    private static final int TAKE_PICTURE = 1;

    private void showCameraAction() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera starts only if some activity handles the intent. The temp file is created
        // first and passed as EXTRA_OUTPUT so the full-size photo is written there.
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            mTmpFile = new FileUtils(this).createTmpFile(this);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));
            startActivityForResult(cameraIntent, TAKE_PICTURE);
        } else {
            Toast.makeText(this, R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker and camera results both go on to the crop screen; the crop result sets the
        // preview and saves the file.
        if (requestCode == REQUEST_IMAGE) {
            // 对选择的相片进行裁剪
            if (resultCode == RESULT_OK) {
                // 选中的图片的路径
                List<String> path = data.getStringArrayListExtra("select_result");
                LogUtils.e(TAG, "图片的位置:" + path.get(0));
                Intent intent = new Intent(UpdateBadyInfoActivity.this, CutActivity.class);
                intent.putExtra("imgpath", path.get(0));
                // The position travels through the crop screen and comes back, so the result
                // applies to the kid chosen when cropping started.
                intent.putExtra("currentKidPosition", currentKidPosition);
                startActivityForResult(intent, REQUEST_CUT_BACK);
            }
        } else if (requestCode == REQUEST_CUT_BACK) {
            // 对裁剪好的相片进行处理
            if (resultCode == RESULT_OK) {
                // Decodes the cropped bytes, shows them, sets IS_LOAD_CUTPIC so the reload in
                // onResume keeps this preview, and saves the bitmap for upload after OK.
                if (data.getByteArrayExtra("bitmap") != null) {
                    IS_LOAD_CUTPIC = true;
                    LogUtils.e(TAG, "圆形裁剪图片完成");
                    byte[] bis = data.getByteArrayExtra("bitmap");
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
                    BabyImage.setImageBitmap(bitmap);
                    currentKidPosition = data.getIntExtra("currentKidPosition", 0);
                    // The file name is "circle_" followed by CommonUtil.fileTimeName(); the
                    // returned path is kept in iconPath.
                    iconPath = new FileUtils(UpdateBadyInfoActivity.this).saveBitmap(bitmap, "circle_" + CommonUtil.fileTimeName());
                }
            }
        } else if (requestCode == TAKE_PICTURE) {
            LogUtils.e(TAG, "拍照返回图片");
            // 拍照返回
            if ((resultCode == RESULT_OK) && (mTmpFile != null)) {
                LogUtils.e(TAG, "拍照得到的路径:" + mTmpFile.getPath());
                // 对拍照的相片进行裁剪
                Intent intent = new Intent(UpdateBadyInfoActivity.this, CutActivity.class);
                intent.putExtra("imgpath", mTmpFile.getPath());
                intent.putExtra("currentKidPosition", currentKidPosition);
                startActivityForResult(intent, REQUEST_CUT_BACK);

            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.e(TAG, "onDestroy");

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page and session opened in onResume.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
        LogUtils.e(TAG, "onResume");
        // The kid list is reloaded on every resume, including the return from the picker, camera
        // and crop screens, so the form is refilled each time.
        SVProgressHUD.showWithStatus(UpdateBadyInfoActivity.this, "加载中...");
        new OkHttpUtils(UpdateBadyInfoActivity.this).Post(CommonURL.GET_KID_LIST + "/" + SharePreferenceUtils.getInstance(UpdateBadyInfoActivity.this).readString("userId"), new JSONObject(), new ResultCallback<MyJsonMessage<DataList<Kid>>>() {

            @Override
            public void onError(Request arg0, Exception arg1) {
                SVProgressHUD.dismiss(UpdateBadyInfoActivity.this);
                CommonUtil.showNetWorkDownMsg(getApplicationContext());
            }

            @Override
            public void onResponse(MyJsonMessage<DataList<Kid>> response) {
                SVProgressHUD.dismiss(UpdateBadyInfoActivity.this);
                if (response.getStatus() == 0) {
                    if (response.getData() != null) {
                        // Replaces the list object; the adapter only receives it the next time the
                        // chooser is built.
                        kidList = (ArrayList<Kid>) response.getData().getList();
                        // A position past the end of the reloaded list falls back to the saved kid.
                        if (currentKidPosition >= kidList.size()) {
                            getCurrentKidPosition();
                        }
                        // Before the chooser has been opened, a cropped image keeps
                        // currentKidPosition (as set by the crop result) and otherwise the saved
                        // kid is shown; once the chooser has been used, the current index is kept.
                        if (IS_FIRST_SHOWCHOOES) {// 判断下拉列表是否第一次加载
                            if (IS_LOAD_CUTPIC) {
                                LogUtils.e(TAG, " currentKidPosition "
                                        + currentKidPosition);
                                setData(currentKidPosition);
                            } else {
                                LogUtils.e(TAG, "默认地图界面的孩子");
                                setData(getCurrentKidPosition());
                            }
                        } else {
                            LogUtils.e(TAG, " IS_LOAD_CUTPIC" + IS_LOAD_CUTPIC);
                            setData(currentKidPosition);
                        }

                    }

                } else {
                    // Any non-zero status shows its message as an error instead of filling the
                    // form.
                    SVProgressHUD.showErrorWithStatus(UpdateBadyInfoActivity.this, CommonMsg.getMessageToast(response.getStatus()), SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
                }

            }

        });
    }

    /**
     * Finds the saved CurrentKidId in kidList and writes its index to currentKidPosition. With no
     * match or an empty list it writes and returns 0.
     */
    private int getCurrentKidPosition() {
        // The id saved under CurrentKidId is compared with each kid's id in list order; the first
        // match wins.
        int CurrentKidId = SharePreferenceUtils.getInstance(UpdateBadyInfoActivity.this).readInteger("CurrentKidId");
        for (int i = 0, len = kidList.size(); i < len; i++) {
            if (CurrentKidId == kidList.get(i).getId()) {
                currentKidPosition = i;
                return i;
            }
        }
        currentKidPosition = 0;
        return 0;
    }

    /**
     * Chooser rows: one per kid with its name and a check box, where only the row at
     * cheackPosition is checked.
     */
    private class MyChooseAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * Index of the checked row; setCheack changes it and redraws the list.
         */
        private int cheackPosition = 0;
        HashMap<String, Boolean> states = new HashMap<String, Boolean>();
        private ArrayList<Kid> list;
        private Context context;

        private MyChooseAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setCheack(int postion) {
            cheackPosition = postion;
            notifyDataSetChanged();
        }

        public void setData(ArrayList<Kid> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Shows no rows until setData has been given a list.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(final int positon, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled rows reuse their ViewHolder from the tag; a row is inflated only when none
            // is handed in.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dialog_choose_listview_item, null);
                holder = new ViewHolder();
                holder.tv_choose_list_item = (TextView) convertView.findViewById(R.id.tv_choose_list_item);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            holder.tv_choose_list_item.setText(list.get(positon).getKidName());
            LogUtils.e(TAG, "解析出来的数据:" + list.get(positon).getKidName());
            // The check state is set on every bind because a recycled row keeps whatever state it
            // last had.
            if (cheackPosition == positon) {
                holder.checkBox.setChecked(true);
            } else {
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

    // 图片的上传
    private void upLoadKidIcon(int kidId, String beforeIcon, File file) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", kidId + "");
        if (TextUtils.isEmpty(beforeIcon) || beforeIcon == null) {
            params.put("icon", " ");
        } else {
            params.put("icon", beforeIcon);
        }
        OkHttpUtils http = new OkHttpUtils(UpdateBadyInfoActivity.this);
        http.uploadFile(CommonURL.UP_LOAD_KIDICON, new File[]{file}, params, new ResultCallback<String>() {
            @Override
            public void onError(Request arg0, Exception arg1) {
                SVProgressHUD.dismiss(UpdateBadyInfoActivity.this);

            }

            @Override
            public void onResponse(String response) {
                LogUtils.e(TAG, " response 上传头像返回" + response);
                // The response is parsed with fastjson, and status 0 means success.
                JSONObject json = JSONObject.parseObject(response);
                if (json.getIntValue("status") == 0) {
                    // 删除本地未上传的头像文件
                    File fIcon = new File(iconPath);
                    if (fIcon.exists()) {
                        fIcon.delete();
                    }
                    iconPath = "";

                    // The new icon name from data is stored on the kid at currentKidPosition and
                    // in the local database group with that kid's id.
                    JSONObject jsonData = JSONObject.parseObject(json.getString("data"));
                    if (jsonData != null) {
                        kidList.get(currentKidPosition).setIcon(jsonData.getString("icon"));
                        // 更新数据中的头像
                        DBUtils.updateGroupIcon(jsonData.getString("icon"), kidList.get(currentKidPosition).getId() + "");
                    }

                }
            }
        });
    }

    /**
     * Scales from nothing to full size around the view's centre over 300 ms, speeding up, and
     * holds the final state.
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

}
