/*
 * Queues the title and text of each message broadcast in msgList and, 4 seconds later, shows a
 * heads-up view for the entry at index count, which then advances. Each broadcast therefore shows
 * one queued message in arrival order. msgList, count, context and dialog live on the receiver
 * instance, so the queue spans broadcasts only when the same instance receives them. A second
 * display path starts from the handler: it looks up a message by index and shows it in a
 * top-anchored, non-focusable system-alert dialog that closes on a tap or after 3 seconds.
 * SysMessageAdapter can show maps of the same shape in a ListView.
 */
package com.ixmelia.doting.receiver;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmelia.doting.R;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.view.headsup.HeadsUp;
import com.ixmelia.doting.view.headsup.HeadsUpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SystemMessageReceiver extends BroadcastReceiver {

    private SysMessageAdapter adapter;
    /**
     * Replaced on every onReceive; showHeadsUp and showMsg use the most recent one.
     */
    private Context context;
    private MessageAlertDialog dialog;
    /**
     * Serves both as the index of the next message to show and as the id passed to the heads-up
     * manager.
     */
    private int count;
    private String TAG = SystemMessageReceiver.class.getName();

    public final static String ACTION_MESSAGE = "android.intent.action.SYSTEM_MESSAGE";
    /**
     * Each entry holds "title" and "text" strings and a Boolean "isShow" set to false. Entries are
     * only ever appended, never removed.
     */
    private ArrayList<Map<String, Object>> msgList = new ArrayList<>();


    @Override
    public void onReceive(Context mcontext, Intent intent) {
        this.context = mcontext;
        // Extras are read without a null check, so the intent must carry an extras bundle.
        if (intent != null) {
            intent.getExtras().getString("url");
            String title = intent.getExtras().getString("title");
            String text = intent.getExtras().getString("text");
            intent.getExtras().getString("ticker");
            intent.getExtras().getString("time");

            Map<String, Object> map = new HashMap<>();
            map.put("title", title);
            map.put("text", text);
            map.put("isShow", false);

            msgList.add(map);
            LogUtils.e(TAG,"msgList  的长度..."+msgList.size());

            /**
             * 4s后才弹出弹窗
             */
          // Each message shows in turn: count is how many have been shown.
          new Handler().postDelayed(new Runnable(){
              public void run() {
                  showHeadsUp((String) msgList.get(count).get("title"), (String) msgList.get(count).get("text"));
              }
          }, 4000);

        }

    }

    /**
     * Builds a fresh view from receiver_popview_item for every message instead of reusing one.
     */
    private void showHeadsUp(String title, String text) {
        final HeadsUpManager headsUpManager = HeadsUpManager.getInstant(context);
        //设置自定义布局的View
        View view = LayoutInflater.from(context).inflate(R.layout.receiver_popview_item, null);
        TextView titleTV = (TextView) view.findViewById(R.id.notification_title);
        TextView textTV = (TextView) view.findViewById(R.id.notification_text);
        titleTV.setText(title);
        textTV.setText(text);

        HeadsUp headsUp = new HeadsUp.Builder(context).buildHeadUp();
        headsUp.setCustomView(view);
        // Post-increment: the notification uses the current count as its id, e.g. 0, and count
        // becomes 1 for the next delayed run.
        headsUpManager.notify(count++, headsUp);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls cancel() with no id; what it removes is decided by HeadsUpManager.
                headsUpManager.cancel();
            }
        });
    }

    /**
     * Each call replaces the dialog field. The tap handler and the 3-second timer both dismiss
     * whatever dialog the field points to when they run, and the position argument is not read.
     */
    private MessageAlertDialog showMsg(final String title, String text, final int position) {
        dialog = new MessageAlertDialog(context);
        dialog.builder().setValue(title, text, "").setClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        }).show();
        // If a tap has already closed the dialog, the timer's call is harmless because dismiss()
        // first checks isShowing.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                dialog.dismiss();
            }
        }, 3000);
        return dialog;

    }

    class SysMessageAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        /**
         * setList stores the caller's list reference, so later changes to that list show up after
         * the next notifyDataSetChanged.
         */
        private ArrayList<Map<String, Object>> msgList;

        private SysMessageAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        private void setList(ArrayList<Map<String, Object>> msgList){
            this.msgList = msgList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Reports zero rows until setList has been called with a non-null list.
            return msgList == null ? 0 : msgList.size();
        }

        @Override
        public Object getItem(int position) {
            return msgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates only when no recycled view is offered; otherwise it reuses the ViewHolder
            // cached in the view's tag, so findViewById runs once per row view.
            if (convertView == null){
                convertView = inflater.inflate(R.layout.receiver_popview_item,null);
                holder = new ViewHolder();
                holder.titleTV = (TextView) convertView.findViewById(R.id.notification_title);
                holder.textTV = (TextView) convertView.findViewById(R.id.notification_text);
                holder.timeTV = (TextView) convertView.findViewById(R.id.notification_time);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleTV.setText((String) msgList.get(position).get("title"));
            holder.textTV.setText((String) msgList.get(position).get("text"));

            return convertView;
        }

        class ViewHolder{
            private TextView titleTV, textTV, timeTV;
        }
    }


    /**
     * builder() must run before setValue, setClick, show or dismiss, because it creates the views
     * and the Dialog they use.
     */
    class MessageAlertDialog {
        private Context context;
        private ImageView iconIV;
        private ListView listView;
        public Dialog dialog;
        private RelativeLayout lLayout_bg;
        private TextView titleTV, textTV, timeTV;
        private int position;

        public MessageAlertDialog(Context context) {
            this.context = context;
            context.getSystemService(Context.WINDOW_SERVICE);
        }

        public MessageAlertDialog builder() {
            // 获取Dialog布局
            View view = LayoutInflater.from(context).inflate(R.layout.receiver_popview_item, null);

            // 获取自定义Dialog布局中的控件
            lLayout_bg = (RelativeLayout) view.findViewById(R.id.lLayout_bg);
            iconIV = (ImageView) view.findViewById(R.id.notification_large_icon);
            titleTV = (TextView) view.findViewById(R.id.notification_title);
            textTV = (TextView) view.findViewById(R.id.notification_text);
            timeTV = (TextView) view.findViewById(R.id.notification_time);

            // 定义Dialog布局和参数
            dialog = new Dialog(context, R.style.SysMessageDialogStyle);
            dialog.setContentView(view);
            // System-alert type lets the dialog appear from the receiver's Context; the fade
            // animation and top gravity place it at the top of the screen.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.getWindow().setWindowAnimations(R.style.AnimationFade);
            dialog.getWindow().setGravity(Gravity.TOP);
            // FLAG_NOT_FOCUSABLE keeps the window from taking input focus, so key input keeps
            // going to the window beneath.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            // 调整dialog背景大小
            dialog.setCancelable(false);
            // Spans the full parent width and wraps its height.
            lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            return this;
        }

        public SysMessageAdapter getAdapter(){
            return new SysMessageAdapter(context);
        }

        public MessageAlertDialog setSysAdapter(SysMessageAdapter adapter) {
            listView.setAdapter(adapter);
            return this;
        }

        public MessageAlertDialog setValue(String title, String text, String url) {
            this.titleTV.setText(title);
            this.textTV.setText(text);
            return this;
        }

        public MessageAlertDialog setCancelable(boolean cancel) {
            dialog.setCancelable(cancel);
            return this;
        }

        public MessageAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
            return this;
        }

        /**
         * The listener is attached to the background layout, so a tap anywhere on the banner runs
         * the caller's listener and then dismisses.
         */
        public MessageAlertDialog setClick(final View.OnClickListener listener) {
            lLayout_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    dismiss();
                }
            });

            return this;
        }

        public void show() {
            dialog.show();
        }

        public void dismiss() {
            // The guard makes repeated calls, and calls before builder(), do nothing.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the receiver, so
     * handleMessage runs on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtils.e(TAG,"show dialog");
            // msg.obj's string form is parsed as an index into msgList, e.g. "2" selects the third
            // message. A non-numeric value throws NumberFormatException.
            int position = Integer.parseInt(msg.obj.toString());
            dialog = showMsg((String) msgList.get(position).get("title"), (String) msgList.get(position).get("text"), 0);
        }
    };
}
