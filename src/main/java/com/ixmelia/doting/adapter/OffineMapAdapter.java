/*
 * Lists downloaded offline map cities from the AMap SDK, showing each city's name, its size
 * formatted by FileSizeUtil and a delete button. A click passes the position to the BtnDelete
 * callback, removes that entry from the list returned by getmList and refreshes the view. The item
 * list and getItem come from mBaseAdapter.
 */
package com.ixmelia.doting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.ixmelia.doting.R;
import com.ixmelia.doting.utils.FileSizeUtil;
import com.ixmelia.doting.utils.LogUtils;

public class OffineMapAdapter<T> extends mBaseAdapter<T> {
	
	private LayoutInflater mInflater;

	public OffineMapAdapter(Context context){
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_of_offinemap, null);
			holder = new ViewHolder();
			holder.offineCityName = (TextView)convertView.findViewById(R.id.offine_city_name);
			holder.offineCitySize = (TextView)convertView.findViewById(R.id.offine_city_size);
			holder.btnDelete = (Button)convertView.findViewById(R.id.offine_btn_delete);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each item must be an OfflineMapCity, or this cast throws ClassCastException.
		OfflineMapCity offineCity = (OfflineMapCity)getItem(position);
		holder.offineCityName.setText(offineCity.getCity());
		holder.offineCitySize.setText(FileSizeUtil.formatFileSize(offineCity.getSize()));
		// The listener is rebound on every bind, so after a removal shifts indices, each row
		// reports its new position.
		holder.btnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtils.e("offineadapter", "删除城市"+position);
				// btnDelete is called without a null check, so setBtnDelete must run before any
				// delete click; the callback runs before the removal and still finds the city at
				// that position.
				btnDelete.onDelete(position);
				getmList().remove(position);
				OffineMapAdapter.this.notifyDataSetChanged();
			}
		});
		return convertView;
	}
	
	class ViewHolder{
		TextView offineCityName;
		TextView offineCitySize;
		Button btnDelete;
	}
	
	private BtnDelete btnDelete;

	public void setBtnDelete(BtnDelete btnDelete) {
		this.btnDelete = btnDelete;
	}
	
	public interface BtnDelete{
		/**
		 * This adapter passes a single Integer position as the only vararg.
		 */
		public void onDelete(Object...obj);
	}
	
}
