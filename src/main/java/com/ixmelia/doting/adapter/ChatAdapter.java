/*
 * Adapts a list of ChatMessage objects to two row layouts, sent messages on the right and received
 * on the left, chosen through getItemViewType so a recycled view always comes from the same
 * layout. getView sizes the bubble from the audio length and shows a time header only when the day
 * or minute differs from the previous message. It fills text, audio or face content by message
 * type, loads the sender's avatar from iconMap, and shows progress, failure or unplayed marks by
 * state. Taps go to the ChatingActivity listener with the row position. Until refresh is called
 * getCount returns 0.
 */
package com.ixmelia.doting.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.chat.ChatingActivity;
import com.ixmelia.doting.bean.json.ChatMessage;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatAdapter extends BaseAdapter {
    private String TAG = "ChatAdapter";
    private final Context cxt;
    private List<ChatMessage> datas = null;
    private ChatingActivity.OnChatItemClickListener listener;
    /**
     * Maps a sender ID to an image path relative to the download base URL; the reference passed in
     * is stored, so later changes by its owner show up on the next getView.
     */
    private Map<Integer, String> iconMap;
    /**
     * Set once from the screen width: 70% and 15% of it, e.g. 756 and 162 px on a 1080 px wide
     * screen.
     */
    private int mMaxItemWidth;
    private int mMinItemWidth;

    public ChatAdapter(Context context, ChatingActivity.OnChatItemClickListener listener, Map<Integer, String> iconMap) {
        cxt = context;
        this.listener = listener;
        this.iconMap = iconMap;

        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        mMaxItemWidth = (int) (outMetrics.widthPixels * 0.7f);
        mMinItemWidth = (int) (outMetrics.widthPixels * 0.15f);
    }

    /**
     * 用于刷新数据
     * @param datas 新的消息列表，为 null 时清空
     */
    public void refresh(List<ChatMessage> datas) {
        if (datas == null) {
            this.datas = new ArrayList<ChatMessage>(0);
        } else {
            // The caller's list is stored, not copied, so later edits to it appear after the next
            // notifyDataSetChanged.
            this.datas = datas;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // datas stays null until the first refresh, so the list is empty before then.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for sent and 0 for received messages; both values must stay below
        // getViewTypeCount, which is 2.
        return datas.get(position).getIsSend() ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChatMessage data = datas.get(position);
        final ViewHolder holder;
        // The layout is chosen only on first inflation; the view type guarantees a recycled
        // convertView has the same send direction as this message.
        if (convertView == null) {
            holder = new ViewHolder();
            if (data.getIsSend()) {
                convertView = View.inflate(cxt, R.layout.chat_item_list_right, null);
            } else {
                convertView = View.inflate(cxt, R.layout.chat_item_list_left, null);
            }
            holder.layout_content = (RelativeLayout) convertView.findViewById(R.id.chat_item_layout_content);
            holder.img_avatar = (ImageView) convertView.findViewById(R.id.chat_item_avatar);
            holder.img_chatimage = (ImageView) convertView.findViewById(R.id.chat_item_content_image);
            holder.img_sendfail = (ImageView) convertView.findViewById(R.id.chat_item_fail);
            holder.img_isplay = (ImageView) convertView.findViewById(R.id.chat_item_isplay);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.chat_item_progress);
            holder.tv_chatcontent = (TextView) convertView.findViewById(R.id.chat_item_content_text);
            holder.tv_date = (TextView) convertView.findViewById(R.id.chat_item_date);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 动态设置语音消息的宽度
        ViewGroup.LayoutParams lp = holder.layout_content.getLayoutParams();
        // Width is the minimum plus one fortieth of the maximum per unit of audio length: with 162
        // and 756 px, a length of "10" gives 162 + 18.9 * 10 = 351 px. This runs for every message
        // type, so getAudioLength must always be an integer string or parseInt throws
        // NumberFormatException.
        lp.width = (int) (mMinItemWidth +
                mMaxItemWidth / 40f * Integer.parseInt(data.getAudioLength()));

        String msgtime = data.getSendTime();
        // The first row always shows its date and time; later rows compare their formatted day and
        // their "HH:mm" minute with the previous message's and hide the header only when both
        // match.
        if(position == 0){
            holder.tv_date.setText(TimeUtils.formatDisplayTime(msgtime, "yyyy-MM-dd HH:mm:ss") + TimeUtils.timeFormat(msgtime, "HH:mm"));
            holder.tv_date.setVisibility(View.VISIBLE);
        }else{
            String d1 = TimeUtils.formatDisplayTime(datas.get(position-1).getSendTime(), "yyyy-MM-dd HH:mm:ss");
            String d2 = TimeUtils.formatDisplayTime(msgtime, "yyyy-MM-dd HH:mm:ss");
            if(d1.equals(d2)){
                String t1 = TimeUtils.timeFormat(datas.get(position-1).getSendTime(), "HH:mm");
                String t2 = TimeUtils.timeFormat(msgtime, "HH:mm");
                if(t1.equals(t2)){
                    holder.tv_date.setVisibility(View.GONE);
                }else{
                    holder.tv_date.setText(d2 + t2);
                    holder.tv_date.setVisibility(View.VISIBLE);
                }
            }else{
                holder.tv_date.setText(d2 + TimeUtils.timeFormat(msgtime, "HH:mm"));
                holder.tv_date.setVisibility(View.VISIBLE);
            }
        }

        // Type 0 shows text only; any other type shows both the text and the image view.
        if (data.getType() == 0) {
            holder.img_chatimage.setVisibility(View.GONE);
            holder.tv_chatcontent.setVisibility(View.VISIBLE);
            holder.tv_chatcontent.setText(data.getContent());
        } else {

            holder.tv_chatcontent.setVisibility(View.VISIBLE);
            holder.img_chatimage.setVisibility(View.VISIBLE);
        }
        if (data.getType() == 1) {
            // Audio messages show their length followed by a double-quote mark.
            holder.tv_chatcontent.setText(data.getAudioLength() + "\"");
        }
        // Every row sets its background again, because a recycled view may still carry the
        // previous message's bubble; type 2 gets a transparent background, and other types get the
        // sent or received bubble.
        if (data.getType() == 2) {
            holder.layout_content
                    .setBackgroundResource(android.R.color.transparent);
        } else {
            LogUtils.e(TAG, "----显示气泡----");
            if (data.getIsSend()) {
                holder.layout_content
                        .setBackgroundResource(R.drawable.chat_to_bg_selector);
            } else {
                holder.layout_content
                        .setBackgroundResource(R.drawable.chat_from_bg_selector);

            }

        }

        // The avatar is loaded only when iconMap holds a non-empty path for the sender. That path
        // is appended to the server host. Otherwise the row shows the default avatar, and a load
        // still running for the recycled row is dropped.
        if (!TextUtils.isEmpty(iconMap.get(data.getSendId()))) {
            ImageLoader.getInstance().displayImage(
                    CommonURL.DOWNLOAD_BASE_URL
                            + iconMap.get(data.getSendId()),
                    holder.img_avatar);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(holder.img_avatar);
            holder.img_avatar.setImageResource(R.drawable.default_avatar);
        }

        if (listener != null) {
            // Handlers are attached only when a listener was given and are replaced on each call,
            // so they capture this row's position and message.
            holder.tv_chatcontent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTextClick(position);
                }
            });
            holder.img_chatimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On the image view, type 1 reports onPhotoClick and hides the unplayed mark
                    // at once; type 2 reports onFaceClick; other types do nothing.
                    switch (data.getType()) {
                        case 1:
                            listener.onPhotoClick(position, holder.img_chatimage,
                                    data.getIsSend());
                            holder.img_isplay.setVisibility(View.GONE);
                            break;
                        case 2:
                            listener.onFaceClick(position);
                            break;
                        default:
                            break;
                    }
                }
            });
            holder.layout_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bubble layout reacts only to type 1 taps, which run the same action as
                    // tapping the image view.
                    switch (data.getType()) {
                        case 1:
                            listener.onPhotoClick(position, holder.img_chatimage,
                                    data.getIsSend());
                            holder.img_isplay.setVisibility(View.GONE);
                            break;

                        default:
                            break;
                    }
                }
            });
            holder.img_avatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    listener.onIconClick(position);

                }
            });
            holder.img_sendfail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    listener.onSendFailClick(position);

                }
            });

        }
        // 消息状态：0 发送中，1 成功，2 失败
        switch (data.getState()) {
            case 0:
                holder.progress.setVisibility(View.VISIBLE);
                holder.img_isplay.setVisibility(View.GONE);
                holder.img_sendfail.setVisibility(View.GONE);
                break;
            case 1:
                holder.progress.setVisibility(View.GONE);
                // The unplayed mark is hidden first, then shown again only for a received message
                // whose isPlay is 0.
                holder.img_isplay.setVisibility(View.GONE);
                holder.img_sendfail.setVisibility(View.GONE);
                LogUtils.e(TAG, "   data.isPlay()" + data.getIsPlay());
                // 0 未播放，1 已播放
                switch (data.getIsPlay()) {
                    case 0:
                        if (!data.getIsSend()) {
                            holder.img_isplay.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1:
                        holder.img_isplay.setVisibility(View.GONE);
                        break;

                    default:
                        break;
                }
                break;
            case 2:
                holder.progress.setVisibility(View.GONE);
                holder.img_isplay.setVisibility(View.GONE);
                holder.img_sendfail.setVisibility(View.VISIBLE);
                break;
        }
        return convertView;
    }

    /**
     * Holds the views looked up once per inflated row so recycled rows skip findViewById.
     */
    static class ViewHolder {
        RelativeLayout layout_content;
        ImageView img_avatar, img_chatimage, img_sendfail, img_isplay;
        TextView tv_chatcontent, tv_date;
        ProgressBar progress;
    }
}
