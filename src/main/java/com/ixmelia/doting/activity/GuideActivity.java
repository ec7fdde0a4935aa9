/*
 * Shows onboarding text as swipeable pages, one TextView per entry in the guide_pages string
 * array. A start button opens WelcomeActivity and finishes this screen.
 */
package com.ixmelia.doting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmelia.doting.R;

/**
 * 新手引导：首次启动时由 FristJoinAppActivity 打开一次（"firststart" 由它保存），结束后进入欢迎页
 */
public class GuideActivity extends Activity implements View.OnClickListener {

    private String[] pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // The array is read before the adapter is set because getCount uses its length.
        pages = getResources().getStringArray(R.array.guide_pages);
        ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
        pager.setAdapter(new GuideAdapter());
        findViewById(R.id.btn_guide_start).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(this, WelcomeActivity.class));
        // Finishing removes the guide from the back stack, so back from the welcome screen does
        // not show it again.
        finish();
    }

    /**
     * 每页一段文字
     */
    private class GuideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // This works because instantiateItem returns the page view itself as the key object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView page = new TextView(GuideActivity.this);
            page.setGravity(Gravity.CENTER);
            page.setTextSize(20);
            page.setTextColor(getResources().getColor(R.color.main_style_color));
            page.setText(pages[position]);
            // The page must be added to the container here; destroyItem removes the same view when
            // the pager drops it.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
