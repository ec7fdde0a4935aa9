/*
 * Edits a group chat's name. The screen opens with the group id and the current name from the
 * launching intent. The Finish action sends the edited name to the server as a JSON object holding
 * the id and the name. A zero status in the reply marks success, and any locally cached
 * GroupInfoDB rows for that group then get the new name so cached data matches the server.
 * Failures show either a network error or a status-specific message, and the screen stays open in
 * every case.
 */
package com.ixmelia.doting.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Request;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.bean.db.GroupInfoDB;
import com.ixmelia.doting.utils.CommonMsg;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.OkHttpUtils;
import com.ixmelia.doting.view.svfade.SVProgressHUD;
import com.zhy.http.okhttp.callback.ResultCallback;

import java.util.List;

import org.litepal.crud.DataSupport;

public class GroupNameUpDateActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private EditText etGroupName;
    private TextView tvFinish;
    /**
     * Id of the group being renamed; falls back to 0 when the launching intent lacks the extra.
     */
    private int groupId;
    /**
     * Name shown for editing, replaced by the typed text on Finish; the response callback reads
     * this field when it writes the local cache.
     */
    private String groupName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupname_update);
        initViews();
        initEvents();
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
        etGroupName = (EditText) findViewById(R.id.et_group_name);
        getHeadView(R.id.head_groupname_update);
        tvFinish = showRightTxt("完成");
        ivBack = showBackImg();
        showTitle("群聊名称");
        Intent intent = getIntent();
        if (intent != null) {
            groupId = intent.getExtras().getInt("groupId", 0);
            groupName = intent.getExtras().getString("groupName", "");
        }
        // With no groupName extra the name defaults to an empty string, so the field starts blank.
        etGroupName.setText(groupName);
    }

    @Override
    protected void initEvents() {
        tvFinish.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.txt_right:
                groupName = etGroupName.getText().toString();
                // Blank input stops here with a toast, and no request is sent.
                if (TextUtils.isEmpty(groupName)) {
                    Toast.makeText(getApplicationContext(), "群名不能为空...", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject json = new JSONObject();
                json.put("id", groupId);
                json.put("groupName", groupName);
                new OkHttpUtils(this).Post(CommonURL.GROUPNAME_UPDATE, json, new ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        SVProgressHUD.showErrorWithStatus(GroupNameUpDateActivity.this, "网络请求失败...", SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            // Only the integer status field of the reply is read; 0 means the
                            // rename was accepted, and any other value is turned into user-facing
                            // text by CommonMsg.
                            int status = JSONObject.parseObject(response).getIntValue("status");
                            if (status == 0) {
                                SVProgressHUD.showSuccessWithStatus(GroupNameUpDateActivity.this, "修改成功", SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
                                //更新本地缓存中存储的群名
                                List<GroupInfoDB> groupInfoDBs = DataSupport.where("groupid = ?", groupId + "").find(GroupInfoDB.class);
                                // The update runs only when a cached row exists for this group, so
                                // a group that was never stored locally is not created here.
                                if (groupInfoDBs != null && groupInfoDBs.size() > 0) {
                                    ContentValues values = new ContentValues();
                                    values.put("groupname", groupName);
                                    DataSupport.updateAll(GroupInfoDB.class, values,
                                            "groupid =? ",
                                            groupId + "");
                                }
                            } else {
                                SVProgressHUD.showErrorWithStatus(GroupNameUpDateActivity.this, CommonMsg.getMessageToast(status), SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
                            }
                        }
                    }
                });
                break;
        }
    }
}
