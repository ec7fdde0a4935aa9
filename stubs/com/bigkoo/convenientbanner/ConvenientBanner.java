// Stand-in for the banner library's ConvenientBanner: a support-v4 ViewPager of pages made by a holder creator,
// with a row of indicator dots at the bottom; startTurning flips to the next page (wrapping to the first) on a
// timer until stopTurning, and a tap on a page is reported to the OnItemClickListener.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ConvenientBanner<T> extends FrameLayout {
	public enum PageIndicatorAlign {
		CENTER_HORIZONTAL
	}

	private final ViewPager viewPager;
	private final LinearLayout indicator;
	private CBViewHolderCreator<? extends Holder<T>> creator;
	private List<T> data = new ArrayList<T>();
	private int[] indicatorIds;
	private OnItemClickListener onItemClickListener;
	private long turningTime;
	private final Runnable turn = new Runnable() {
		@Override
		public void run() {
			int count = data.size();
			if (count > 1) viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count);
			postDelayed(this, turningTime);
		}
	};

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicator = new LinearLayout(context);
		addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndicator();
			}
		});
	}

	public ConvenientBanner<T> setPages(CBViewHolderCreator<? extends Holder<T>> holderCreator, List<T> datas) {
		creator = holderCreator;
		data = datas;
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return data.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				Holder<T> holder = creator.createHolder();
				View page = holder.createView(getContext());
				holder.UpdateUI(getContext(), position, data.get(position));
				page.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onItemClickListener != null) onItemClickListener.onItemClick(position);
					}
				});
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		updateIndicator();
		return this;
	}

	/** Two drawables: the dot of the other pages, then the dot of the current page. */
	public ConvenientBanner<T> setPageIndicator(int[] pageIndicatorIds) {
		indicatorIds = pageIndicatorIds;
		updateIndicator();
		return this;
	}

	/** The dots are always centred at the bottom. */
	public ConvenientBanner<T> setPageIndicatorAlign(PageIndicatorAlign align) {
		return this;
	}

	public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
		return this;
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	/** The pager's scroll speed is fixed here; the duration is accepted and ignored. */
	public void setScrollDuration(int duration) {
	}

	public void startTurning(long autoTurningTime) {
		turningTime = autoTurningTime;
		removeCallbacks(turn);
		postDelayed(turn, autoTurningTime);
	}

	public void stopTurning() {
		removeCallbacks(turn);
	}

	private void updateIndicator() {
		indicator.removeAllViews();
		if (indicatorIds == null) return;
		for (int i = 0; i < data.size(); i++) {
			ImageView dot = new ImageView(getContext());
			dot.setPadding(5, 0, 5, 0);
			dot.setImageResource(indicatorIds[i == viewPager.getCurrentItem() ? 1 : 0]);
			indicator.addView(dot);
		}
	}
}
