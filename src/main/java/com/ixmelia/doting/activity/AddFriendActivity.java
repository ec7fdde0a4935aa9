/*
 * Shows an add-friend screen with only a header and back arrow, and displays the in-development
 * string as soon as it opens.
 */
package com.ixmelia.doting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;

/**
 * 添加朋友：服务器没有查找接口，只提示开发中
 */
public class AddFriendActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        initViews();
        initEvents();
        // The notice is shown after the views are set up, each time the screen is created.
        showMsg(getString(R.string.development));
    }

    @Override
    protected void initViews() {
        getHeadView(R.id.head_add_friend);
        ivBack = showBackImg();
        showTitle("添加朋友");
    }

    @Override
    protected void initEvents() {
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back is the only click handled here.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }
}
