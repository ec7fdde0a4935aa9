/*
 * Edits one field of a Kid passed in the intent. The "UPDATA_TYPE" extra picks the title and which
 * field prefills the text box. On OK, trimmed non-empty text is written into that field of the Kid
 * object (phone numbers are validated first), then the whole object is posted to the kid update
 * URL for the saved user. Status 0 closes the screen; any other status shows the message
 * `CommonMsg` maps it to.
 */
package com.ixmelia.doting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Request;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.bean.json.Kid;
import com.ixmelia.doting.bean.json.MyJsonMessage;
import com.ixmelia.doting.utils.CommonMsg;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.OkHttpUtils;
import com.ixmelia.doting.utils.SharePreferenceUtils;
import com.ixmelia.doting.utils.Utils;
import com.ixmelia.doting.view.svfade.SVProgressHUD;
import com.zhy.http.okhttp.callback.ResultCallback;

/**
 * 修改宝贝信息
 */
public class SettingNewUpDataActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle;
    private EditText editText;
    private TextView tvSave;
    private Button buttonUpData;
    private TextView tvLeftBack;
    /**
     * Defaults to 0, which matches none of the constants below. With that value the title and text
     * are not set, and saving changes no field but still uploads the kid.
     */
    private int upDataType = 0;

    // 宝贝昵称
    public static final int UPDATA_NAME = 0X001;
    // 身高
    public static final int UPDATA_HIGHT = 0X002;
    // 体重
    public static final int UPDATA_WEIGHT = 0X003;
    // 号码
    public static final int UPDATA_PHONE = 0X004;

    /**
     * Taken from the intent's "kid" extra. `saveNewKid` and `upDataToNet` use it without a null
     * check.
     */
    private Kid kid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settingnew_updata);

        initViews();
        initEvents();

        // Runs after `initViews` because it writes into `tvTitle` and `editText`.
        getUpDataType();
    }

    // 获取传递数据
    private void getUpDataType() {
        Intent intent = this.getIntent();
        if (intent != null) {
            upDataType = intent.getIntExtra("UPDATA_TYPE", 0);

            kid = (Kid) intent.getExtras().get("kid");

            switch (upDataType) {
                case UPDATA_NAME:
                    tvTitle.setText("昵称");
                    if (kid != null)
                        editText.setText(kid.getKidName());
                    break;

                case UPDATA_HIGHT:
                    tvTitle.setText("身高");
                    if (kid != null)
                        editText.setText(kid.getHeight());
                    break;

                case UPDATA_WEIGHT:
                    tvTitle.setText("体重");
                    if (kid != null)
                        editText.setText(kid.getWeight());
                    break;

                case UPDATA_PHONE:
                    tvTitle.setText("号码");
                    if (kid != null)
                        editText.setText(kid.getPhone());
                    break;

                default:
                    break;
            }
        }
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
        ivBack = (ImageView) findViewById(R.id.img_back);
        tvTitle = (TextView) findViewById(R.id.txt_title);
        tvSave = (TextView) findViewById(R.id.txt_right);
        editText = (EditText) findViewById(R.id.et_clock_name);
        buttonUpData = (Button) findViewById(R.id.ok);
        tvLeftBack = (TextView) findViewById(R.id.txt_back);
    }

    @Override
    protected void initEvents() {
        tvSave.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        buttonUpData.setOnClickListener(this);
        tvLeftBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // Input is trimmed first, so text made only of spaces is rejected as empty.
                String editTextContent = editText.getText().toString().trim();
                if (TextUtils.isEmpty(editTextContent)) {
                    SVProgressHUD.showInfoWithStatus(this, "请输入修改的信息..", SVProgressHUD.SVProgressHUDMaskType.None);
                    return;
                }
                saveNewKid(upDataType, editTextContent);
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.txt_back:
                finish();
                break;
        }
    }

    // 保存新的信息
    private void saveNewKid(int upDataType, String conntent) {
        switch (upDataType) {
            case UPDATA_NAME:
                kid.setKidName(conntent);
                break;
            case UPDATA_HIGHT:
                kid.setHeight(conntent);
                break;
            case UPDATA_WEIGHT:
                kid.setWeight(conntent);
                break;
            case UPDATA_PHONE:
                // An invalid number returns before the upload, so nothing is sent.
                if (Utils.isMobileNO(conntent)) {
                    kid.setPhone(conntent);
                } else {
                    SVProgressHUD.showInfoWithStatus(this, "请输入正确的号码..", SVProgressHUD.SVProgressHUDMaskType.None);
                    return;
                }
                break;
        }

        // Uploads the whole object with only the chosen field changed.
        upDataToNet(kid);
    }

    // 把更新信息上传到网络
    private void upDataToNet(Kid kid) {
        // Every field is sent, not just the edited one, so the request carries the full kid record
        // including its unchanged values.
        JSONObject jsonUpDate = new JSONObject();
        jsonUpDate.put("id", kid.getId());
        jsonUpDate.put("kidName", kid.getKidName());
        jsonUpDate.put("sex", kid.getSex());
        jsonUpDate.put("birthday", kid.getBirthday());
        jsonUpDate.put("height", kid.getHeight());
        jsonUpDate.put("weight", kid.getWeight());
        jsonUpDate.put("imei", kid.getImei());
        jsonUpDate.put("phone", kid.getPhone());
        jsonUpDate.put("version", kid.getVersion());
        jsonUpDate.put("kidRel", kid.getKidRel());
        jsonUpDate.put("icon", kid.getIcon());

        jsonUpDate.put("quiet", kid.getQuiet()); //早晚安静

        // The saved `userId` is appended to the update URL as a path segment.
        new OkHttpUtils(this).Post(CommonURL.UPDATE_KID + "/" + SharePreferenceUtils.getInstance(this).readString("userId"),
                jsonUpDate, new ResultCallback<MyJsonMessage<String>>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        SVProgressHUD.dismiss(SettingNewUpDataActivity.this);

                        SVProgressHUD.showInfoWithStatus(SettingNewUpDataActivity.this,
                                "网络请求失败..", SVProgressHUD.SVProgressHUDMaskType.None);
                    }

                    @Override
                    public void onResponse(MyJsonMessage<String> response) {

                        SVProgressHUD.dismiss(SettingNewUpDataActivity.this);

                        // Status 0 means success and closes the screen. Other statuses are turned
                        // into text by `CommonMsg` and the screen stays open for another try.
                        if (response.getStatus() == 0) {
                            finish();
                        } else {
                            SVProgressHUD
                                    .showInfoWithStatus(SettingNewUpDataActivity.this,
                                            CommonMsg.getMessageToast(response.getStatus()),
                                            SVProgressHUD.SVProgressHUDMaskType.None);
                        }
                    }
                });
    }
}
