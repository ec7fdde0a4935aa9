/*
 * Pages through a list of images, one ImageView per page loaded by the shared ImageLoader, and
 * shows the current position as "n/total" in the header title. Subclasses can change where the
 * list comes from, which page opens first and how each entry becomes a loader URI by overriding
 * loadUrls, startIndex and toUri. showPage rebuilds the adapter, so it is called again after the
 * list changes to refresh the pages.
 */
package com.ixmelia.doting.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 看大图：extras "image_urls"（String[]）和 "image_index"（打开的页）
 */
public class ImagePagerActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    protected ArrayList<String> urls;
    protected ViewPager pager;
    private ImageView ivBack;
    private TextView txtTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        // The list is loaded before initViews and showPage because the adapter and the title both
        // read urls.
        urls = loadUrls();
        initViews();
        initEvents();
        showPage(startIndex());
    }

    protected ArrayList<String> loadUrls() {
        return new ArrayList<String>(Arrays.asList(getIntent().getStringArrayExtra("image_urls")));
    }

    protected int startIndex() {
        // Opens on the first page when no index is passed.
        return getIntent().getIntExtra("image_index", 0);
    }

    /**
     * 交给 ImageLoader 的地址
     */
    protected String toUri(String url) {
        return url;
    }

    @Override
    protected void initViews() {
        getHeadView(R.id.head_image_pager);
        ivBack = showBackImg();
        txtTitle = showTitle("");
        pager = (ViewPager) findViewById(R.id.image_pager);
    }

    @Override
    protected void initEvents() {
        ivBack.setOnClickListener(this);
        pager.setOnPageChangeListener(this);
    }

    /**
     * 重新装入图片列表并显示第 index 页
     */
    protected void showPage(int index) {
        // A new adapter makes the pager rebuild every page from the current list.
        pager.setAdapter(new UrlPagerAdapter());
        pager.setCurrentItem(index);
        // The title is set directly because setCurrentItem may report no page change, for example
        // for index 0 on a fresh adapter.
        onPageSelected(index);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Positions are zero-based, so page 0 of 5 shows "1/5".
        txtTitle.setText((position + 1) + "/" + urls.size());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class UrlPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(ImagePagerActivity.this);
            ImageLoader.getInstance().displayImage(toUri(urls.get(position)), image);
            // Each page fills the pager; destroyItem removes it again when it scrolls out of
            // range.
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
