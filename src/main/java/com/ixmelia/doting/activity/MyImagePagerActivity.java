/*
 * Reuses the image pager for local file paths and adds a delete action to the header. Deleting
 * removes the current page and stores the remaining list as the activity's result.
 */
package com.ixmelia.doting.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.ixmelia.doting.R;

import java.util.ArrayList;

/**
 * 浏览已选的本地图片（"image_urls" 为 ArrayList<String>），可删除当前图片；
 * 剩下的路径以 "list" 返回（RESULT_OK）
 */
public class MyImagePagerActivity extends ImagePagerActivity {

    private TextView txtDelete;

    @Override
    protected ArrayList<String> loadUrls() {
        return getIntent().getStringArrayListExtra("image_urls");
    }

    @Override
    protected String toUri(String url) {
        // Local paths are wrapped in the file scheme so ImageLoader reads them from disk.
        return ImageDownloader.Scheme.FILE.wrap(url);
    }

    @Override
    protected void initViews() {
        super.initViews();
        txtDelete = showRightTxt("删除");
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        txtDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The delete label is handled here; other clicks, such as back, go to the base handler.
        if (v.getId() == R.id.txt_right) {
            deleteCurrent();
        } else {
            super.onClick(v);
        }
    }

    /**
     * 删掉当前页；每次删除都更新返回结果，按返回键离开也带回剩下的列表
     */
    protected void deleteCurrent() {
        int position = pager.getCurrentItem();
        urls.remove(position);
        Intent data = new Intent();
        data.putStringArrayListExtra("list", urls);
        setResult(RESULT_OK, data);
        // Deleting the last image closes the screen with an empty list as the result.
        if (urls.isEmpty()) {
            finish();
        } else {
            // Stays on the same index, or moves to the new last page: deleting index 2 of 3 leaves
            // 2 items and shows index 1.
            showPage(Math.min(position, urls.size() - 1));
        }
    }
}
