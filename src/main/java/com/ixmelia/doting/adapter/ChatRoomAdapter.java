/*
 * Binds chat entries to list rows, showing an incoming message on the left half of a row and an
 * outgoing one on the right. Each visible bubble gets a click listener that starts a frame
 * animation on its voice icon and hands the row position, icon and animation to the listener set
 * through setVoicePlayListener. setSend marks one row as sending. The next bind of that row shows
 * its progress bar and starts a thread that, three seconds later, posts to the adapter's Handler,
 * which hides the bar, clears the sending state and redraws. isSend and sendPosition are shared
 * between getView and that Handler.
 */
package com.ixmelia.doting.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmelia.doting.R;
import com.ixmelia.doting.bean.ChatEntity;
import com.ixmelia.doting.utils.LogUtils;

import java.util.List;

public class ChatRoomAdapter extends mBaseAdapter<ChatEntity> {

    private List<ChatEntity> msgList;
    private LayoutInflater inflater;
    private Context context;
    private final String TAG = "ChatRoomAdapter";
    private VoicePlayListener voicePlayListener;

    //按钮是否点击了
    private boolean isSend = false;
    //当前发送的语音
    private int sendPosition = -1;

    /**
     * The inflater is built once from the given context and reused for every row inflated in
     * getView.
     */
    public ChatRoomAdapter(List<ChatEntity> msgList, Context context) {
        this.msgList = msgList;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    //刷新聊天记录
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Only records the state; the progress bar appears after the list is next redrawn, for example
     * through refresh. Passing false and -1 clears it, as the Handler does.
     */
    public void setSend(boolean isSend, int position) {
        this.isSend = isSend;
        this.sendPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when none is recycled; its child views are cached in a ViewHolder
        // stored as the tag, so later binds skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_of_chat_msg, null);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.rlLeft = (RelativeLayout) convertView.findViewById(R.id.rl_content_left);
            holder.rlRight = (RelativeLayout) convertView.findViewById(R.id.rl_content_right);
            holder.userImgLeft = (ImageView) convertView.findViewById(R.id.user_img_left);
            holder.userImgRight = (ImageView) convertView.findViewById(R.id.user_img_right);
            holder.contentLeft = (TextView) convertView.findViewById(R.id.content_left);
            holder.contentRight = (TextView) convertView.findViewById(R.id.content_right);
            holder.ivVoiceLeft = (ImageView) convertView.findViewById(R.id.iv_voice_left);
            holder.ivVoiceRight = (ImageView) convertView.findViewById(R.id.iv_voice_right);
            holder.pbLeft = (ProgressBar) convertView.findViewById(R.id.progressBar_left);
            holder.pbRight = (ProgressBar) convertView.findViewById(R.id.progressBar_right);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The cast is needed because getItem returns Object.
        ChatEntity msgItem = (ChatEntity) getItem(position);

        // Rows are recycled, so each branch sets visibility on all four views of both sides;
        // leaving one out would show a view left over from the message the row last held.
        if (msgItem.getIsCome()) {
            holder.rlLeft.setVisibility(View.VISIBLE);
            holder.userImgLeft.setVisibility(View.VISIBLE);
            holder.contentLeft.setVisibility(View.VISIBLE);
            holder.ivVoiceLeft.setVisibility(View.VISIBLE);

            holder.rlRight.setVisibility(View.GONE);
            holder.userImgRight.setVisibility(View.GONE);
            holder.contentRight.setVisibility(View.GONE);
            holder.ivVoiceRight.setVisibility(View.GONE);
            // A new listener is set on each bind so the position it reports matches the message
            // now in the row; true selects the incoming animation.
            holder.rlLeft.setOnClickListener(new OnClickListen(msgItem.getIsCome(), holder.ivVoiceLeft, position));

        } else {
            holder.rlRight.setVisibility(View.VISIBLE);
            holder.userImgRight.setVisibility(View.VISIBLE);
            holder.contentRight.setVisibility(View.VISIBLE);
            holder.ivVoiceRight.setVisibility(View.VISIBLE);

            holder.rlLeft.setVisibility(View.GONE);
            holder.userImgLeft.setVisibility(View.GONE);
            holder.contentLeft.setVisibility(View.GONE);
            holder.ivVoiceLeft.setVisibility(View.GONE);
            holder.rlRight.setOnClickListener(new OnClickListen(msgItem.getIsCome(), holder.ivVoiceRight, position));
        }

        // Only the outgoing progress bar is used here, hidden on every row but the sending one. Each
        // bind of sendPosition while isSend holds starts another timer, and the first one to fire
        // clears isSend.
        holder.pbRight.setVisibility(View.GONE);
        if (isSend) {

            //如果发送的语音和当前点击的语音一样，显示进度
            if (position == sendPosition) {
                holder.pbRight.setVisibility(View.VISIBLE);
                sendVoice(holder.pbRight, msgItem.getUrl());
            }
        }

        return convertView;
    }

    /**
     * type picks the animation resource: true for an incoming bubble, false for an outgoing one.
     * The resource must inflate to an AnimationDrawable or the cast throws.
     */
    private class OnClickListen implements View.OnClickListener {
        private Boolean type;
        private ImageView ivVoice;
        private int position;

        public OnClickListen(Boolean type, ImageView ivVoice, int position) {
            this.type = type;
            this.ivVoice = ivVoice;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (type) {
                ivVoice.setImageResource(R.anim.voice_from_icon);
                AnimationDrawable animationDrawable = (AnimationDrawable) ivVoice.getDrawable();
                animationDrawable.start();
                // No null check here, so setVoicePlayListener must be called before any bubble can
                // be clicked.
                voicePlayListener.play(position, ivVoice, animationDrawable);


            } else {

                ivVoice.setImageResource(R.anim.voice_to_icon);
                AnimationDrawable animationDrawableSend = (AnimationDrawable) ivVoice.getDrawable();
                animationDrawableSend.start();
                voicePlayListener.play(position, ivVoice, animationDrawableSend);

            }
            LogUtils.e(TAG, "语音点击" + position);
        }
    }

    public class ViewHolder {
        public TextView tvTime;
        public RelativeLayout rlLeft;
        public RelativeLayout rlRight;
        public ImageView userImgLeft;
        public ImageView userImgRight;
        public TextView contentLeft;//left is fromCome
        public TextView contentRight;//right is sendTo
        public ImageView ivVoiceLeft;
        public ImageView ivVoiceRight;
        public ProgressBar pbLeft;
        public ProgressBar pbRight;
    }


    /**
     * Called on each bubble click after the animation has started.
     */
    public interface VoicePlayListener {

        void play(int position, ImageView ivVoice, AnimationDrawable animationDrawable);
    }

    public void setVoicePlayListener(VoicePlayListener voicePlayListener) {
        this.voicePlayListener = voicePlayListener;
    }

    /**
     * Work happens on a new thread that sleeps 3000 ms and then sends the progress bar to the
     * Handler. The view itself is changed only in handleMessage on the Handler's thread.
     */
    public void sendVoice(final ProgressBar pb, String path) {
        new Thread() {
            @Override
            public void run() {
                super.run();

                try {
                    Thread.sleep(3000);
                    // what is 0 to match the only case in handleMessage, and obj carries the bar
                    // to hide.
                    Message msg = handler.obtainMessage(0, pb);
                    msg.sendToTarget();

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();


    }

    public String downVoice() {
        String result = "";
        return result;
    }


    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the adapter, and messages are handled there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ((ProgressBar) msg.obj).setVisibility(View.GONE);
                    // -1 matches no row position, so the rebind below keeps every progress bar
                    // hidden.
                    setSend(false, -1);
                    notifyDataSetChanged();
                    break;
            }
        }
    };


}
