/*
 * Supplies a grid of image tiles whose count and pictures come only from the imgs resource array;
 * setImages swaps in a new array and refreshes the grid at once. Each tile sets only a background
 * drawable on its ImageView.
 */
package com.ixmelia.doting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixmelia.doting.R;
import com.ixmelia.doting.view.BaseViewHolder;

public class MyGridAdapter extends BaseAdapter {
	public String[] img_text = {"豆盯", "老人", "爱车", "学校", "觅见"};
	public int[] imgs = { R.drawable.one_baby, R.drawable.one_old,
			R.drawable.one_car, R.drawable.one_school, R.drawable.one_find,R.drawable.one_products};
	private Context mContext;

	public MyGridAdapter(Context mContext) {
		this.mContext = mContext;
	}
	
	public void setImages(int [] imgs){
		this.imgs = imgs;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The tile count follows imgs, which has six entries by default.
		return imgs.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the position itself, so there is no per-tile data object beyond the index
		// into imgs.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_home_grid_item, parent, false);
		}
		ImageView iv = BaseViewHolder.get(convertView, R.id.iv_item);
		// The drawable is set as a background, so it is stretched to fill the ImageView's bounds.
		iv.setBackgroundResource(imgs[position]);
		return convertView;
	}
}
