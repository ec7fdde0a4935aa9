/*
 * Settings screen that opens the password, about and feedback screens, checks the server for a
 * newer app version, clears the cache directory, logs out, and manages a bell duration switch. The
 * bell duration is kept in the local User row as hours times 60 (`bellTime`) plus a start
 * timestamp (`bellTimeCreate`). `initViews` reads these to restore the switch and its label. The
 * picker and the switch send the new value through `changeBellForNet`, which writes it back to the
 * local row only when the server answers with status 0. `onResume` refreshes the cache size and
 * shows `updateTip` when the server's version number is higher than the one in the
 * `versioncode.txt` asset.
 */
package com.ixmelia.doting.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.OptionsPickerView;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.ActivityCollector;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.bean.json.ApkVersion;
import com.ixmelia.doting.bean.json.MyJsonMessage;
import com.ixmelia.doting.bean.json.User;
import com.ixmelia.doting.service.HeartbeatService;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.FileUtils;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.utils.OkHttpUtils;
import com.ixmelia.doting.utils.SharePreferenceUtils;
import com.ixmelia.doting.view.MyAlertDialog;
import com.ixmelia.doting.view.UISwitchButton;
import com.ixmelia.doting.view.UpDataAPKAlertDialog;
import com.ixmelia.doting.view.svfade.SVProgressHUD;
import com.zhy.http.okhttp.callback.ResultCallback;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;
import org.litepal.crud.DataSupport;

/**
 * One `onClick` handles every clickable view by switching on its id, and `onCheckedChanged`
 * handles only the bell switch.
 */
public class SettingMainActivity extends BaseActivity implements
        android.view.View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView tvChangePwd, tvAboutUs, tvFeedBack, tvUpdataAPK, tvVersionName, tvBell, tvBellTitle;
    private Button loginOut;
    private ImageView imgBack;
    private View headView;
    /**
     * Used both as the analytics page name in `onResume`/`onPause` and as the log tag in
     * `getVersionCode`.
     */
    private String TAG = "SettingMainActivity";
    private RelativeLayout cleanCache;
    private FileUtils fileUtils;
    private TextView cacheSize, updateTip;

    private UISwitchButton switchButtonBell;

    /**
     * Read from preferences in `initViews`. It is the key for the local User lookup and is sent as
     * "id" in the bell request.
     */
    private String userId;

    /**
     * Built on the first call to `showChooesTime` and reused for later calls, so the listener and
     * options are set up only once.
     */
    OptionsPickerView pvOptions; //条件选择器
    /**
     * Filled once when the picker is first built. The picker's selected index is looked up in this
     * list to get the hour count.
     */
    private ArrayList<String> options1Items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_setting);
        initViews();
        initEvents();
        // `fileUtils` is created after the listeners are set. It is used by `onResume`, which
        // always runs after `onCreate`, and by the cache dialog.
        fileUtils = new FileUtils(this);
    }

    @Override
    protected void initViews() {
        tvChangePwd = (TextView) findViewById(R.id.txt_change_pwd);
        tvAboutUs = (TextView) findViewById(R.id.txt_about_us);
        tvFeedBack = (TextView) findViewById(R.id.txt_feekbeack);
        tvUpdataAPK = (TextView) findViewById(R.id.txt_updataapk);
        loginOut = (Button) findViewById(R.id.main_setting_btn_out);
        cleanCache = (RelativeLayout) findViewById(R.id.rela_delete_cache);
        cacheSize = (TextView) findViewById(R.id.tv_delete_cache_size);
        updateTip = (TextView) findViewById(R.id.update_tip);
        switchButtonBell = (UISwitchButton) findViewById(R.id.bell_btn);
        tvBell = (TextView) findViewById(R.id.tv_bell_time);
        tvBellTitle = (TextView) findViewById(R.id.tv_bell);

        tvVersionName = (TextView) findViewById(R.id.current_version);

        getHeadView(R.id.head_main_setting);
        imgBack = showBackImg();
        showTitle("设置");

        // If no local User matches this id, the method returns early, leaving the switch unchecked
        // and the bell label empty.
        userId = SharePreferenceUtils.getInstance(this).readString("userId");
        List<User> userDB = DataSupport.where("userdbid =?", userId).find(User.class);
        if (userDB == null || userDB.size() == 0) {
            return;
        }
        // 0 means the bell is off. Any other value is hours times 60, so 180 shows as "3小时" until
        // a start time replaces that text.
        int bellTime = userDB.get(0).getBellTime();

        // `setChecked` runs here before `initEvents` registers the change listener, so restoring
        // the state neither opens the picker nor sends a request.
        if (bellTime == 0) {
            switchButtonBell.setChecked(false);
        } else {
            switchButtonBell.setChecked(true);
            tvBell.setText(bellTime / 60 + "小时");
            //创建时间
            long bellTimeCreate = userDB.get(0).getBellTimeCreate();
            //结束时间
            if (bellTimeCreate != 0 && bellTime / 60 != 0) {
                String endTime = endTime(bellTime / 60, bellTimeCreate);
                tvBell.setText(timeFormat(bellTimeCreate, "HH:mm") + "--" + endTime);
            }
        }
    }

    /**
     * Formats epoch milliseconds with the given pattern in `Locale.CHINA`, using the device's
     * default time zone.
     */
    public static String timeFormat(long times, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        return format.format(new Date(times));
    }

    //获取结束时间
    private static String endTime(int time, long create) {
        // The product is computed in int. The largest picker value, 24, gives 86,400,000, which
        // fits in an int.
        long ms = time * 60 * 60 * 1000;
        String start = timeFormat(create, "HH:mm");
        String end = timeFormat(create + ms, "HH:mm");
        String[] start_array = start.split(":");
        String[] end_array = end.split(":");

        // Guards the array indexes below in case the formatted text has no colon.
        if (start_array.length > 1 && end_array.length > 1) {
            if (Integer.parseInt(start_array[0]) >= Integer.parseInt(end_array[0])) {
                end = "次日 " + end;
            }
        }
        return end;
    }


    @Override
    protected void initEvents() {
        tvChangePwd.setOnClickListener(this);
        tvAboutUs.setOnClickListener(this);
        tvFeedBack.setOnClickListener(this);
        tvUpdataAPK.setOnClickListener(this);
        loginOut.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        cleanCache.setOnClickListener(this);
        switchButtonBell.setOnCheckedChangeListener(this);
        // Tapping the bell label reopens the picker without changing the switch.
        tvBell.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back://返回
                finish();
                break;

            case R.id.txt_change_pwd://更改密码
                Intent intent_to_changepass = new Intent(SettingMainActivity.this, ChangePassWordActivity.class);
                startActivity(intent_to_changepass);
                break;
            case R.id.txt_about_us:  //关于选项
                Intent intent = new Intent(SettingMainActivity.this, AboutUsMainActivity.class);
                startActivity(intent);
                break;
            case R.id.txt_feekbeack://意见反馈
                Intent intent_to_feed = new Intent(SettingMainActivity.this, FeedbackListActivity.class);
                startActivity(intent_to_feed);
                break;
            case R.id.txt_updataapk://更新版本

                // Posts an empty JSON body. The server's `newVersion` is parsed as an int and
                // compared with the local code from `getVersionCode`, which also sets the version
                // label.
                new OkHttpUtils(this).Post(CommonURL.VERSION_APK, new JSONObject(), new ResultCallback<MyJsonMessage<ApkVersion>>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        SVProgressHUD.showInfoWithStatus(SettingMainActivity.this,
                                SettingMainActivity.this.getResources().getString(
                                        R.string.network_not_available),
                                SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
                    }

                    @Override
                    public void onResponse(final MyJsonMessage<ApkVersion> response) {
                        if (response.getData() != null) {
                            if (getVersionCode() < Integer.parseInt(response.getData().getNewVersion())) {
                                new UpDataAPKAlertDialog(SettingMainActivity.this).builder().setTitle("更新提示")
                                        .setMsg(response.getData().getNote())
                                        .setNegativeButton("忽略", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        })
                                        .setPositiveButton("更新", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Hands the download URL and release note to
                                                // `DownloadAPKActivity`.
                                                Intent intentToUpdata = new Intent(SettingMainActivity.this, DownloadAPKActivity.class);
                                                intentToUpdata.putExtra("DownUrl", response.getData().getDownUrl());
                                                intentToUpdata.putExtra("note", response.getData().getNote());
                                                startActivity(intentToUpdata);
                                            }
                                        }).show();
                            } else {
                                SVProgressHUD.showInfoWithStatus(SettingMainActivity.this, "当前已经是最新的版本",
                                        SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
                            }
                        } else {
                            // A response with no data is reported the same way as being up to
                            // date.
                            SVProgressHUD.showInfoWithStatus(SettingMainActivity.this, "当前已经是最新的版本",
                                    SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
                        }

                    }
                });


                break;
            case R.id.rela_delete_cache://删除缓存
                // The third argument is the toast text shown after the cache is deleted.
                showAlrtDialog("温馨提示", "是否删除应用缓存", "缓存清空了");
                break;

            case R.id.tv_bell_time:
                showChooesTime();
                break;

            case R.id.main_setting_btn_out: // 退出登录
                // Logout runs in this order: finish every collected activity, blank the saved
                // password (the `userId` stays), stop `HeartbeatService`, broadcast the logout
                // action, start the login screen in a new task, then finish this screen.
                ActivityCollector.finishAll();
                SharePreferenceUtils.getInstance(this).saveString("passWord", "");
                Intent intentToStop = new Intent(this, HeartbeatService.class);
                stopService(intentToStop);
                Intent intentToLoginReceiver = new Intent(CommonURL.LOGIN_OUT_RECEIVRR);
                sendBroadcast(intentToLoginReceiver);
                Intent intentToLogin = new Intent(this, LoginMainActivity.class);
                intentToLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentToLogin);
                finish();
                break;
        }

    }


    /**
     * 清理缓存确认
     */
    private void showAlrtDialog(String title, String msg, final String toast) {
        new MyAlertDialog(SettingMainActivity.this)
                .builder()
                .setTitle(title)
                .setMsg(msg)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        File file = new File(fileUtils.getStorageDirectory());
                        fileUtils.deleteDir(file);
                        cacheSize.setText(fileUtils.getCacheSize());
                        Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_LONG).show();
                        String[] filePaths = {new FileUtils(SettingMainActivity.this).getStorageDirectory()
                                + "/DCIM"};
                        String[] mimeTypes = {"image/jpeg"};
                        MediaScannerConnection.scanFile(SettingMainActivity.this, filePaths, mimeTypes,
                                new MediaScannerConnection.OnScanCompletedListener() {

                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {

                                    }
                                });
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        }).show();
    }


    /**
     * Reads the whole `versioncode.txt` asset into a buffer sized by `available()`, decodes it as
     * UTF-8 and parses it as JSON. For example, {"versioncode":12,"versionName":"1.2"} returns 12
     * and sets the label to "当前版本v1.2". If reading fails, the text stays empty and 0 is returned,
     * so any positive server version counts as newer.
     */
    private int getVersionCode() {
        String result = "";
        try {
            InputStream in = getResources().getAssets().open("versioncode.txt");
            int lenght = in.available();
            byte[] buffer = new byte[lenght];
            in.read(buffer);

            result = EncodingUtils.getString(buffer, "UTF-8");
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        int versionCode = 0;
        if (!TextUtils.isEmpty(result)) {
            JSONObject json = JSONObject.parseObject(result);

            versionCode = json.getIntValue("versioncode");
            LogUtils.e(TAG, "versionCode  ..." + versionCode);

            tvVersionName.setText("当前版本v" + json.getString("versionName"));
        }
        return versionCode;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); //统计页面
        MobclickAgent.onResume(this);          //统计时长
        cacheSize.setText(fileUtils.getCacheSize());

        new OkHttpUtils(this).Post(CommonURL.VERSION_APK, new JSONObject(), new ResultCallback<MyJsonMessage<ApkVersion>>() {

            @Override
            public void onError(Request request, Exception e) {
                SVProgressHUD.showInfoWithStatus(SettingMainActivity.this,
                        SettingMainActivity.this.getResources().getString(
                                R.string.network_not_available),
                        SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
            }

            @Override
            public void onResponse(MyJsonMessage<ApkVersion> response) {
                if (response.getData() != null && getVersionCode() < Integer.parseInt(response.getData().getNewVersion())) {
                    updateTip.setVisibility(View.VISIBLE);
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
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {

        if (isCheck) {

            showChooesTime();
            if (tvBell.getText().toString().equals("")) {
                tvBell.setText("点击选择时间");
            }
        } else {
            changeBellForNet(0, 0);
            tvBell.setText("");
        }
    }

    /**
     * The picker offers 1, 2, 3, 5 and 24 hours. On confirm it takes the current time as the
     * start, shows "start--end" built with `endTime`, and sends the chosen hours to the server.
     */
    private void showChooesTime() {
        if (pvOptions == null) {
            pvOptions = new OptionsPickerView(this);

            //选项1
            options1Items.add("1");
            options1Items.add("2");
            options1Items.add("3");
            options1Items.add("5");
            options1Items.add("24");
            //设置选项
            pvOptions.setPicker(options1Items);
            //设置选项单位
            pvOptions.setLabels("小时");
            pvOptions.setTitle("选择时间");
            pvOptions.setCyclic(false);
            //设置默认选中项
            pvOptions.setSelectOptions(1);
            //监听确定选择按钮
            pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    //返回的分别是三个级别的选中位置
                    String tx = options1Items.get(options1);
                    tvBell.setVisibility(View.VISIBLE);
                    //获取结束时间
                    long bellTimeCreate = System.currentTimeMillis();
                    tvBell.setText(timeFormat(bellTimeCreate, "HH:mm") + "--" + endTime(Integer.parseInt(tx), bellTimeCreate));

                    changeBellForNet(Integer.parseInt(tx), bellTimeCreate);
                }
            });
            //弹出选择器
            pvOptions.show();
        } else {
            pvOptions.show();
        }
    }

    /**
     * Sends {"id": userId, "bellTime": hour*60}, so 3 hours is sent as 180. Only when the response
     * status is 0 are `belltime` and `belltimecreate` written to the matching local User row, so
     * `initViews` restores them next time. Network errors are ignored and the local row stays
     * unchanged.
     */
    private void changeBellForNet(final int hour, final long bellTimeCreate) {
        JSONObject jsonBell = new JSONObject();
        jsonBell.put("id", userId);
        jsonBell.put("bellTime", hour * 60);
        new OkHttpUtils(this).Post(CommonURL.USER_BELLTIME, jsonBell, new ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    int status = JSONObject.parseObject(response).getIntValue("status");
                    if (status == 0) {
                        ContentValues values = new ContentValues();
                        values.put("belltime", hour * 60);
                        values.put("belltimecreate", bellTimeCreate);
                        DataSupport.updateAll(User.class, values, "userdbid==? ", userId);
                    }
                }
            }
        });
    }
}
