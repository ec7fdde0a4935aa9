/*
 * Shows a friend's profile. onCreate reads the friend id from the Intent extra "sendId", then
 * posts an empty JSON body to GET_USER_INFO with "/" and the id appended. On status 0, showData
 * fills the avatar, name, phone and address and writes the friend's icon to the local store
 * through DBUtils. Any other status, or a network error, shows the load_data_error message. The
 * send-message button, the header back image and a first back-key press all set RESULT_OK before
 * finishing.
 */
package com.ixmelia.doting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.bean.json.MyJsonMessage;
import com.ixmelia.doting.bean.json.User;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.DBUtils;
import com.ixmelia.doting.utils.OkHttpUtils;
import com.zhy.http.okhttp.callback.ResultCallback;

public class ChatFriendDetailedActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Page name passed to MobclickAgent.onPageStart and onPageEnd; it is this string, not the
     * class name, that is reported.
     */
    private String TAG = "ChatUserInfoDateActivity";
    private ImageView userIconIv;
    private TextView userName;
    private TextView phone;
    private TextView address;
    private LinearLayout llNameAndPhone;
    private Button btnSendMsg;
    /**
     * Public so a caller can start this screen for a result with it; it is not read inside this
     * class.
     */
    public static final int REQUEST_CODE_FRIENDDETAILES = 400;
    private ImageView img_left;
    private ImageView img_right;
    private TextView title;
    private View head;
    /**
     * Stays 0 when there is no launching Intent, in which case the request goes to GET_USER_INFO +
     * "/0".
     */
    private int friendId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatfrienddetailed);
        initViews();
        initEvents();
        Intent intent = getIntent();
        if (intent != null) {
            // getIntExtra falls back to 0 when the "sendId" extra is missing.
            friendId = intent.getIntExtra("sendId", 0);
        }
        OkHttpUtils okHttpUtils = new OkHttpUtils(this);
        // friendId is read before this call so it can be appended to the URL. For example, id 25
        // gives GET_USER_INFO + "/25".
        okHttpUtils.Post(CommonURL.GET_USER_INFO + "/" + friendId, new JSONObject(), new ResultCallback<MyJsonMessage<User>>() {
            @Override
            public void onError(Request request, Exception e) {
                showMsg(getString(R.string.load_data_error));
            }

            @Override
            public void onResponse(MyJsonMessage<User> response) {
                if (response.getStatus() == 0) {
                    showData(response.getData());
                } else {
                    showMsg(getString(R.string.load_data_error));
                }
            }
        });
    }

    @Override
    protected void initViews() {
        head = findViewById(R.id.head_detailed);
        img_left = (ImageView) head.findViewById(R.id.img_back);
        title = (TextView) head.findViewById(R.id.txt_title);
        img_right = (ImageView) head.findViewById(R.id.img_right);
        btnSendMsg = (Button) findViewById(R.id.btn_sendmsg);
        title.setText("详细资料");
        userIconIv = (ImageView) findViewById(R.id.iv_avatar);
        userName = (TextView) findViewById(R.id.tv_name);
        phone = (TextView) findViewById(R.id.tv_phone);
        address = (TextView) findViewById(R.id.tv_addr);

        // Hidden until showData makes it visible, so the name and phone row appears only after a
        // successful load.
        llNameAndPhone = (LinearLayout) findViewById(R.id.ll_name);

    }

    @Override
    protected void initEvents() {
        btnSendMsg.setOnClickListener(this);
        img_left.setOnClickListener(this);
    }

    private void showData(User u) {
        // The user's icon path is appended to DOWNLOAD_BASE_URL to form the image address.
        ImageLoader.getInstance().displayImage(CommonURL.DOWNLOAD_BASE_URL + u.getIcon(), userIconIv);
        userName.setText(u.getUserName());
        phone.setText(u.getPhone());
        address.setText(u.getAddr());
        llNameAndPhone.setVisibility(View.VISIBLE);
        // newInstance(this) runs right before the static updateGroupIcon call. The friend id is
        // passed as a string, for example 25 becomes "25".
        DBUtils.newInstance(this);
        DBUtils.updateGroupIcon(u.getIcon(),friendId+"");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);          //统计页面
        MobclickAgent.onResume(this);          //友盟统计时长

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
    public void onClick(View view) {
        switch (view.getId()) {
            // The send button falls through to the back case, so both set RESULT_OK and finish.
            case R.id.btn_sendmsg:
            case R.id.img_back:
                setResult(RESULT_OK);
                finish();
                break;
        }

    }

    //监听实体键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // Only the first key-down of the back key (repeat count 0) is handled here: it sets
        // RESULT_OK, finishes and consumes the event by returning true. Repeats from a held key,
        // and all other keys, go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(RESULT_OK);
            flag = true;
            finish();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }
}
