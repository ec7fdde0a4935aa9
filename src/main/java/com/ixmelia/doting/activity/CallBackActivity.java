/*
 * Sends a callback instruction for a device. The screen shows the phone number of the logged-in
 * user, read from the local LitePal User table using the userId stored in shared preferences. The
 * device imei comes from the launching Intent's extras. Tapping the number posts a JSON body
 * holding the imei and a content string built from that number to INSTRUCTION_SEND. The screen
 * closes only when the reply carries status 0.
 */
package com.ixmelia.doting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.bean.json.User;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.OkHttpUtils;
import com.ixmelia.doting.utils.SharePreferenceUtils;
import com.zhy.http.okhttp.callback.ResultCallback;

import java.util.List;

import org.litepal.crud.DataSupport;

public class CallBackActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "CallBackActivity";
    /**
     * Starts as "" and keeps that value when there is no launching Intent; it is posted unchanged
     * in that case.
     */
    private String imei = "";
    private TextView tv_family_one;
    private TextView tv_family_two;
    private View head;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callback);
        initViews();
        initEvents();
    }


    @Override
    protected void initViews() {
        tv_family_one = (TextView) findViewById(R.id.tv_callback_number_one);
        tv_family_two = (TextView) findViewById(R.id.tv_callback_number_two);
        head = findViewById(R.id.head_callback);
        // Only the first number is shown. The header's back image is made invisible, so this
        // screen offers no on-screen back button.
        tv_family_two.setVisibility(View.GONE);
        tvTitle = (TextView) head.findViewById(R.id.txt_title);
        head.findViewById(R.id.img_back).setVisibility(View.INVISIBLE);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("回拨");
        String id = SharePreferenceUtils.getInstance(this).readString("userId");
        // Looks up the local User row whose userdbid equals the stored userId. If no row matches,
        // the number view keeps its layout text, and that text is what a click would send.
        List<User> listu = DataSupport.where("userdbid =?", id).find(User.class);
        if (listu != null && listu.size() != 0) {
            tv_family_one.setText(listu.get(0).getPhone());
        }
        Intent intent = getIntent();
        if (intent != null) {
            imei = intent.getExtras().getString("imei");
        }
    }

    @Override
    protected void initEvents() {
        tv_family_one.setOnClickListener(this);
        tv_family_two.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_callback_number_one:
                JSONObject jsonCall = new JSONObject();
                jsonCall.put("imei", imei);
                // The instruction content wraps the displayed number, for example 12345 becomes
                // "#C#12345#".
                String call = "#C#" + tv_family_one.getText().toString() + "#";
                jsonCall.put("content", call);
                OkHttpUtils okCall = new OkHttpUtils(this);
                okCall.Post(CommonURL.INSTRUCTION_SEND, jsonCall, new ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        int status;
                        JSONObject object = JSONObject.parseObject(response);
                        // With fastjson, getIntValue returns 0 when the key is missing or null. So
                        // a reply without a status field also closes the screen.
                        status = object.getIntValue("status");
                        if (status == 0) {
                            finish();
                        }
                    }
                });
                break;
        }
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
}
