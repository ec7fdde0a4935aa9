package com.ixmelia.doting.activity;

import com.ixmelia.doting.bean.ImageItem;
import com.ixmelia.doting.utils.Bimp;

import java.util.ArrayList;

/**
 * 浏览意见反馈已选的图片（Bimp.tempSelectBitmap），从第 "ID" 张开始，可删除；剩下的路径以 "list" 返回
 */
public class PhotoActivity extends MyImagePagerActivity {

    @Override
    protected ArrayList<String> loadUrls() {
        ArrayList<String> paths = new ArrayList<String>();
        for (ImageItem item : Bimp.tempSelectBitmap) {
            paths.add(item.getImagePath());
        }
        return paths;
    }

    @Override
    protected int startIndex() {
        return getIntent().getIntExtra("ID", 0);
    }

    @Override
    protected void deleteCurrent() {
        Bimp.tempSelectBitmap.remove(pager.getCurrentItem());
        // FeedbackActivity's loading() counts Bimp.max up until it reaches the selection size, so
        // it starts again from the new size.
        Bimp.max = Bimp.tempSelectBitmap.size();
        super.deleteCurrent();
    }
}
