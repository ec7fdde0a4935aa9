/*
 * Fills list rows with a child's photo and name from BabyInfoBean items, loading the photo through
 * the Universal Image Loader singleton from the download base URL plus the bean's icon path.
 */
package com.ixmelia.doting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmelia.doting.R;
import com.ixmelia.doting.bean.json.BabyInfoBean;
import com.ixmelia.doting.utils.CommonURL;

public class BabyGroupInfoAdapter<T> extends mBaseAdapter<T> {
	private Context context;
	private LayoutInflater inflater;

	public BabyGroupInfoAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is overwritten, so no views are
		// reused, and the holder set as the tag is never read back here.
		ViewHodler vh = new ViewHodler();

		convertView = inflater.inflate(R.layout.item_of_down_listview, null);
		vh.babyIcon = (ImageView) convertView.findViewById(R.id.iv_down_baby_img);
		vh.tvName = (TextView) convertView.findViewById(R.id.tv_down_baby_name);

		convertView.setTag(vh);

		BabyInfoBean babyinfobean = (BabyInfoBean) getItem(position);

		// The tag is set to the same icon path just above, so the equality check below passes for
		// any non-null, non-empty icon.
		vh.babyIcon.setTag(babyinfobean.getIcon());

		if (babyinfobean.getIcon() != null && !babyinfobean.getIcon().equals("")) {

			if (vh.babyIcon.getTag() != null) {
				if (vh.babyIcon.getTag().equals(babyinfobean.getIcon())) {
					ImageLoader.getInstance().displayImage(CommonURL.DOWNLOAD_BASE_URL + babyinfobean.getIcon(),
							vh.babyIcon);
				}
			}

		}
		// The name is set whether or not an icon exists.
		vh.tvName.setText(babyinfobean.getKidName());

		return convertView;
	}

	class ViewHodler {
		public ImageView babyIcon; // 孩子照片
		public TextView tvName;// 孩子名字

	}

}
