/*
 * Shows the recent group chat list: setData copies message beans in, and getView binds each row
 * with the group's avatar, an unread badge, the group name, a voice-message preview and a
 * formatted time. The avatar is found by querying the LitePal GroupInfoDB table for the row's
 * group id and loading the image synchronously through Universal Image Loader. currentPosition
 * marks one row whose hidden open/delete bar is revealed with an animation; clicking either button
 * clears the mark and reports the position to the onItemListViewLongClick listener.
 * setCurrentPosition does not refresh anything, so the bar appears only once the list is rebound.
 */
package com.ixmelia.doting.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.ixmelia.doting.R;
import com.ixmelia.doting.bean.ChatGroupMsgBean;
import com.ixmelia.doting.bean.db.GroupInfoDB;
import com.ixmelia.doting.utils.CommonMsg;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.utils.TimeUtils;
import com.ixmelia.doting.view.NoTouchFlagView;
import com.ixmelia.doting.view.circularavatar.CircularImageView;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class MyLatelyListAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private Context context;
	/**
	 * Both loader fields are static, so every instance of this adapter shares them.
	 */
	private static ImageLoader imageLoader;
	private static DisplayImageOptions di_options;
	private String TAG = "MyLatelyListAdapter";
	ArrayList<ChatGroupMsgBean> chatGroupMsgList = new ArrayList<ChatGroupMsgBean>();
	private boolean isLoadGroupImage;
	/**
	 * -1 means no row shows the action bar; any valid index expands that row the next time it is
	 * bound.
	 */
	private int currentPosition = -1;
	
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
		
	};
	
	public MyLatelyListAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
		
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		
		// The options are built only by the first adapter created in the process; later instances
		// reuse them.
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
	
	 public int getCurrentPosition() {  
	        return currentPosition;  
	 } 
	 public void setCurrentPosition(int currentPosition) {  
	        this.currentPosition = currentPosition;  
	 } 
	
	/**
	 * Copies the items into the adapter's own list, so later changes to chatGroupMsgs reach
	 * the adapter only through another setData call. The field is set at declaration and never
	 * reassigned here.
	 */
	public void setData(ArrayList<ChatGroupMsgBean> chatGroupMsgs,boolean isLoadGroupImage){
		// A null chatGroupMsgs makes addAll throw NullPointerException after the list has already
		// been cleared.
		if (chatGroupMsgList != null){
			chatGroupMsgList.clear();
			this.chatGroupMsgList.addAll(chatGroupMsgs);
			this.isLoadGroupImage = isLoadGroupImage;
			notifyDataSetChanged();
           
		}
	}
	@Override
	public int getCount() {
		
		return chatGroupMsgList == null ? 0 : chatGroupMsgList.size();
	}

	@Override
	public Object getItem(int position) {
	
		return chatGroupMsgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			// Inflating against the parent without attaching it lets the row root keep the layout
			// params declared in its XML.
			convertView = inflater.inflate(R.layout.lately_item, parent, false);
			holder = new ViewHolder();
			holder.user_icon = (CircularImageView)convertView.findViewById(R.id.user_icon);
			holder.tip_image = (NoTouchFlagView)convertView.findViewById(R.id.tip_image);
			holder.nickname_tv = (TextView)convertView.findViewById(R.id.nickname_tv);
			holder.zuiin_tv = (TextView)convertView.findViewById(R.id.zuiin_tv);
			holder.time_tv = (TextView)convertView.findViewById(R.id.time_tv);
			holder.linearLayout = (LinearLayout)convertView.findViewById(R.id.layout_other);
			holder.openLinearLayout = (LinearLayout)convertView.findViewById(R.id.item_open);
			holder.deleteLinearLayout = (LinearLayout)convertView.findViewById(R.id.item_delete);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		ChatGroupMsgBean cb = (ChatGroupMsgBean)getItem(position);
		// The worker thread fills this list, and the UI thread reads it only after join returns,
		// so the two never touch it at the same time.
		final ArrayList<Bitmap> iconListBitMap = new ArrayList<Bitmap>();
		
		// The group id is passed as a string argument, and only the first matching GroupInfoDB row
		// is used.
		final List<GroupInfoDB> groupInfos = DataSupport.where("groupid = ? ",""+cb.getGroupId()).find(GroupInfoDB.class);
		
		if(groupInfos != null && groupInfos.size() > 0){
			//多线程 耗时操作
			final Thread t = new Thread(){
				public void run() {
					super.run();
					//有头像
					if(!TextUtils.isEmpty(groupInfos.get(0).getIcon())){
						// The URL is DOWNLOAD_BASE_URL followed by the stored icon path.
						String imageUrl = CommonURL.DOWNLOAD_BASE_URL+groupInfos.get(0).getIcon();
						Bitmap loadNet = ImageLoader.getInstance().loadImageSync(imageUrl); 
						// A failed download returns null and is dropped, which leaves the list
						// empty, so setImageBitmaps is skipped for this row.
						if(loadNet != null){
							iconListBitMap.add(loadNet);
						}
					}else{
						//加载本地
						String assetsUrl = ImageDownloader.Scheme.ASSETS.wrap("default_head.jpg"); 
						Bitmap loadNet = ImageLoader.getInstance().loadImageSync(assetsUrl);
						iconListBitMap.add(loadNet);
					}
				}
			};
			t.start();
			try {
				t.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			LogUtils.e(TAG,"icons 的总数:"+iconListBitMap.size());
			//设置头像
			if(iconListBitMap!=null && iconListBitMap.size() != 0)
				holder.user_icon.setImageBitmaps(iconListBitMap);
			t.interrupt();
		}
		
		//当未读消息不为0,设置红点数量,否则消失
		if(cb.getUnReadNum() != 0){
			// The badge shows the raw count, so 12 unread messages display as "12".
			holder.tip_image.setVisibility(View.VISIBLE);
			holder.tip_image.setText(String.valueOf(cb.getUnReadNum()));
		}else{
			holder.tip_image.setVisibility(View.GONE);
		}
		
		//设置nickname
		holder.nickname_tv.setText(cb.getGroupName());
		//设置zuiin
		if(cb.getContent() != null){
			//消息源端  2：宝贝 其他：家长
			String content = null;
			// Only whether content is null is checked: every message previews as "[语音]", and the
			// sender type only chooses the prefix.
			if(cb.getSenderType() == CommonMsg.SENDER_TYPE_WATCH){
				content = "宝贝"+":[语音]";
			}else{
				content = "家长"+":[语音]";
			}
			holder.zuiin_tv.setText(content);
		}else{
			holder.zuiin_tv.setText("没有最新信息");
		}
		//设置time
		if(cb.getTime() != null){
			LogUtils.e(TAG,cb.getTime());
			// The time string is expected in "yyyy-MM-dd HH:mm:ss"; the text shown is
			// formatDisplayTime's result followed directly by the HH:mm part.
			holder.time_tv.setText(TimeUtils.formatDisplayTime(cb.getTime(), "yyyy-MM-dd HH:mm:ss")+TimeUtils.timeFormat(cb.getTime(), "HH:mm"));
		}
		
		if (position == currentPosition) {     
            Animation show=AnimationUtils.loadAnimation(context, R.anim.showitem);     
            holder.linearLayout.startAnimation(show);     
            holder.linearLayout.setVisibility(View.VISIBLE);
            holder.openLinearLayout.setClickable(true);
            holder.deleteLinearLayout.setClickable(true);
            // Both listeners capture this bind's final position, which is the index later reported
            // to onOpen or onDelete.
            holder.openLinearLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clearing the mark does not rebind the list, so the bar stays visible until
					// the next refresh.
					currentPosition = -1;
					if(onItemListViewLongClick != null){
						onItemListViewLongClick.onOpen(position);
					}
				}
			});
            holder.deleteLinearLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					currentPosition = -1;
					if(onItemListViewLongClick != null){
						onItemListViewLongClick.onDelete(position);
					}
				}
			});
        } else { 
        	
        	// Because holders are reused, this branch collapses and disables the bar on a recycled
        	// row that was expanded for another position; its old listeners stay attached but
        	// cannot fire while the bar is not clickable.
        	holder.linearLayout.setVisibility(View.GONE); 
        	holder.openLinearLayout.setClickable(false);
            holder.deleteLinearLayout.setClickable(false);
        } 
		
		
		return convertView;
	}
	
	class ViewHolder{
		public TextView nickname_tv;
		public TextView zuiin_tv;
		public TextView time_tv;
		public CircularImageView user_icon;
		public NoTouchFlagView tip_image;
		public LinearLayout linearLayout;
		public LinearLayout openLinearLayout;
		public LinearLayout deleteLinearLayout;
	}
	
	
	/**
	 * Both callbacks receive the adapter position of the row whose bar was used.
	 */
	public interface onItemListViewLongClick{
		public void onOpen(int position);
		public void onDelete(int position);
	}
	
	private onItemListViewLongClick onItemListViewLongClick;
	
	public onItemListViewLongClick getOnItemListViewLongClick() {
		return onItemListViewLongClick;
	}
	
	
	public void setOnItemListViewLongClick(
			onItemListViewLongClick onItemListViewLongClick) {
		this.onItemListViewLongClick = onItemListViewLongClick;
	}
	

}
