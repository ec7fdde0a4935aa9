/*
 * Shows the about screen: a header with a back arrow and title, and a label filled with the
 * installed version name read from the package manager.
 */
package com.ixmelia.doting.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;

/**
 * 关于我们：应用名称、版本号和简介
 */
public class AboutUsMainActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up views in it.
        setContentView(R.layout.activity_about_us);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        getHeadView(R.id.head_about_us);
        ivBack = showBackImg();
        showTitle("关于我们");
        try {
            // Reads the app's own package info, so a version name of 1.2 shows as "当前版本v1.2"; if
            // the lookup fails, the label keeps its layout text.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.txt_about_version)).setText("当前版本v" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initEvents() {
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered, so clicks from other views are ignored.
        if (v.getId() == R.id.img_back) {
            finish();
        }
    }
}
