package com.ixmelia.doting.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;

/**
 * 添加朋友：按手机号或用户名查找（服务器没有查找接口，只提示开发中）
 */
public class AddFriendActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private EditText etKeyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        getHeadView(R.id.head_add_friend);
        ivBack = showBackImg();
        showTitle("添加朋友");
        etKeyword = (EditText) findViewById(R.id.et_add_friend);
    }

    @Override
    protected void initEvents() {
        ivBack.setOnClickListener(this);
        findViewById(R.id.btn_add_friend_search).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_add_friend_search:
                if (TextUtils.isEmpty(etKeyword.getText().toString())) {
                    showMsg("请输入手机号或用户名");
                } else {
                    showMsg(getString(R.string.development));
                }
                break;
        }
    }
}
