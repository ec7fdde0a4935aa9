/*
 * Binds nearby-people rows, each wrapped in a SlideView that holds the inflated item layout and
 * reports slides to a shared OnSlideListener. getItem is inherited from mBaseAdapter, and every
 * item is cast to NearByPeople, which receives a reference to its current SlideView and is
 * collapsed on each bind. Avatars load asynchronously through Universal Image Loader, using the
 * static options built by the first constructor.
 */
package com.ixmelia.doting.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.ixmelia.doting.R;
import com.ixmelia.doting.bean.NearByPeople;
import com.ixmelia.doting.swipedelete.SlideView;

import java.util.List;

public class NearByPeopleAdapter<T> extends mBaseAdapter {

	private final String TAG = "NearByPeopleAdapter";
	Activity ac;
	protected LayoutInflater mInflater;
	protected List<T> list;
	private static ImageLoader imageLoader;
	private static DisplayImageOptions di_options;

	/**
	 * The listener given here is attached only to SlideViews created afterwards; a later
	 * setOnSlideListener call does not reach SlideViews that already exist.
	 */
	public NearByPeopleAdapter(Activity ac,SlideView.OnSlideListener onSlideListener) {
		this.ac = ac;
		this.onSlideListener = onSlideListener;
		mInflater = LayoutInflater.from(ac);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(ac));
		
		if (di_options == null) {
			di_options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.empty_photo)
					.showImageForEmptyUri(R.drawable.empty_photo)
					.showImageOnFail(R.drawable.empty_photo)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.displayer(new RoundedBitmapDisplayer(0))
					.considerExifParams(false)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.displayer(new SimpleBitmapDisplayer())
					.handler(new Handler()).build();
		}
	}

	SliderItemClick itemClick;

	public void setItemClick(SliderItemClick itemClick) {
		this.itemClick = itemClick;
	}

	SlideView.OnSlideListener onSlideListener;

	public void setOnSlideListener(SlideView.OnSlideListener onSlideListener) {
		this.onSlideListener = onSlideListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views come from this method, so the cast always meets a SlideView or null.
		SlideView slideView = (SlideView) convertView;
		ViewHolder holder = null;
		if (slideView == null) {
			View itemView = mInflater.inflate(R.layout.item_of_nearby, null);
			slideView = new SlideView(ac);
			slideView.setContentView(itemView);
			holder = new ViewHolder(slideView);
			slideView.setOnSlideListener(onSlideListener);
			// The holder searches the whole SlideView, so its lookups cover the inflated item
			// content as well as the SlideView itself.
			slideView.setTag(holder);
		} else {
			holder = (ViewHolder) slideView.getTag();
		}
		NearByPeople people = (NearByPeople) getItem(position);
		// A recycled SlideView is handed to each new item bound to it, and shrink resets any slide
		// state left over from the previous item.
		people.slideView = slideView;
		people.slideView.shrink();

		imageLoader.displayImage(people.getHeadUrl(), holder.mIvUserImg,
				di_options);
		holder.mTvUsername.setText(people.getName());
		// The distance value is appended exactly as NearByPeople returns it.
		holder.mTvDistance.setText("定位信息  与我相距 " + people.getDistance());
		// The count badge appears only when chatMsg parses to a positive number: "3" shows "3",
		// while "0" shows the plain chat label; a non-numeric string makes parseInt throw
		// NumberFormatException.
		if (people.getChatMsg() != null
				&& Integer.parseInt(people.getChatMsg()) > 0) {
			holder.mTvChat.setVisibility(View.GONE);
			holder.mTvChatNum.setVisibility(View.VISIBLE);
			holder.mTvChatNum.setText(people.getChatMsg());
		} else {
			holder.mTvChat.setVisibility(View.VISIBLE);
			holder.mTvChatNum.setVisibility(View.GONE);
		}
         
		holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		holder.edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		return slideView;
	}

	class ViewHolder {
		ImageView mIvUserImg;
		TextView mTvUsername;
		TextView mTvDistance;
		TextView mTvChat;
		TextView mTvChatNum;
		TextView deleteHolder;
		TextView edit;

		public ViewHolder(View v) {
			deleteHolder = (TextView) v.findViewById(R.id.delete);
			edit = (TextView) v.findViewById(R.id.edit);
			mIvUserImg = (ImageView) v.findViewById(R.id.ci_usrimg);
			mTvUsername = (TextView) v.findViewById(R.id.tv_nearby_name);
			mTvDistance = (TextView) v.findViewById(R.id.tv_nearby_location);
			mTvChat = (TextView) v.findViewById(R.id.tv_nearby_chat);
			mTvChatNum = (TextView) v
					.findViewById(R.id.tv_nearby_chat_msg_number);
		}
	}

	public interface SliderItemClick {
		public void onDelete();
	}

}
