/*
 * Shows a list of alarm clocks, each row with its time, an AM or PM label, repeat label with name,
 * and an on/off switch. The selected map holds the positions whose switch shows as on; setmList
 * fills it from each clock's enableFlag. A user toggle posts the clock id and new flag to the
 * server when a network is present. On success selected is updated and the listener is told; on
 * any failure the list is redrawn, which puts the switch back to what selected says.
 */
package com.ixmelia.doting.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.ixmelia.doting.R;
import com.ixmelia.doting.bean.json.Clock;
import com.ixmelia.doting.bean.json.MyJsonMessage;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.CommonUtil;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.utils.NetWorkUtils;
import com.ixmelia.doting.utils.OkHttpUtils;
import com.ixmelia.doting.view.UISwitchButton;
import com.zhy.http.okhttp.callback.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClockListViewAdapter extends BaseAdapter {

    private String TAG = "ClockListViewAdapter";
    private Context context = null;
    private List<Clock> mList = new ArrayList<>();
    private LayoutInflater mInflater;

    /**
     * Called only after the server accepts a toggle, without a null check, so it must be set
     * before a switch is used.
     */
    public OnChangeButtonTageListener onChangeButtonTageListener;
    Activity activity;

    /**
     * Keys are positions whose switch is checked, and only the keys are read. Values are positions
     * too: i from setmList, or the bound position from a successful toggle.
     */
    private HashMap<Integer, Integer> selected;

    @SuppressLint("UseSparseArrays")
    public ClockListViewAdapter(Context context, OnChangeButtonTageListener onChangeButtonTageListener) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        selected = new HashMap<Integer, Integer>();
        this.onChangeButtonTageListener = onChangeButtonTageListener;
    }

    /**
     * Copies the list, then marks the enabled rows.
     */
    public void setmList(List<Clock> mList) {
        this.mList.clear();
        this.mList.addAll(mList);
        // Old marks are cleared first so positions from the previous list do not stay checked.
        selected.clear();
        // For enableFlag values [1, 0, 1] this leaves selected as {0:0, 2:2}, so rows 0 and 2 bind
        // as checked.
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getEnableFlag() == 1) {
                selected.put(i, i);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listview_clock_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.usefulTime = (TextView) convertView.findViewById(R.id.info);
            holder.time = (TextView) convertView.findViewById(R.id.m_tv_time);
            holder.viewBtn = (UISwitchButton) convertView.findViewById(R.id.view_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // No listener while the row is bound, so setting the switch below sends no request.
        holder.viewBtn.setOnCheckedChangeListener(null);
        holder.usefulTime.setText(getRepeat(mList.get(position).getRepeatType()) + " , " + mList.get(position).getClockName());
        holder.time.setText(mList.get(position).getClockTime());
        // Example: "13:30" splits into ["13", "30"]; 13 is at least 12, so the PM label is shown.
        // With fewer than two parts the label keeps the text of the recycled row, and a
        // non-numeric hour makes parseInt throw.
        String time[] = mList.get(position).getClockTime().split(":");
        if (time.length > 1) {
            if (Integer.parseInt(time[0]) >= 12) {
                holder.title.setText("下午");
            } else {
                holder.title.setText("上午");
            }
        }
        // The colour follows the clock's stored enableFlag, not selected, so after a toggle it
        // changes only when setmList brings new data.
        if (mList.get(position).getEnableFlag() == 1) {
            holder.time.setTextColor(0xfffe7100);
        } else {
            holder.time.setTextColor(0xaa999d99);
        }
        // The tag carries the position to the success callback, which uses it as the key into
        // selected.
        holder.viewBtn.setTag(position);
        holder.viewBtn.setFocusable(false);
        // The checked state is taken from selected, which a successful toggle updates without
        // touching mList.
        if (selected.containsKey(position)) {
            holder.viewBtn.setChecked(true);
        } else {
            holder.viewBtn.setChecked(false);
        }
        // Attached after setChecked, so only later user toggles reach the server.
        holder.viewBtn.setOnCheckedChangeListener(new MyListener(mList.get(position).getId(), position));
        return convertView;
    }

    /**
     * Maps repeat type 0 to 3 to its label, for example 2 to the workday label; any other value
     * gives an empty string.
     */
    private String getRepeat(int repeat) {
        String s = "";
        switch (repeat) {
            case 0:
                s = "每天";
                break;
            case 1:
                s = "当天";
                break;
            case 2:
                s = "工作日";
                break;
            case 3:
                s = "周末";
                break;
        }
        return s;
    }

    public final class ViewHolder {
        public TextView title;
        public TextView usefulTime;
        public TextView time;

        public UISwitchButton viewBtn;
    }

    public interface OnChangeButtonTageListener {
        void OnChangeTage(int enable, int position);
    }

    public OnChangeButtonTageListener getOnChangeButtonTageListener() {
        return onChangeButtonTageListener;
    }

    public void setOnChangeButtonTageListener(
            OnChangeButtonTageListener onChangeButtonTageListener) {
        this.onChangeButtonTageListener = onChangeButtonTageListener;
    }

    /**
     * Holds the clock id and position captured when the row was bound.
     */
    class MyListener implements CompoundButton.OnCheckedChangeListener {
        int clockId;
        int position;

        public MyListener(int clockId, int position) {
            this.clockId = clockId;
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            LogUtils.e("GeoListViewAdapter", "开关的状态" + isChecked);
            if (isChecked) {
                LogUtils.d(TAG, "打开安全区域");
                changeClockStatus(clockId, 1, position, buttonView);
            } else {
                LogUtils.d(TAG, "关闭安全区域");
                changeClockStatus(clockId, 0, position, buttonView);
            }
        }

        /**
         * Builds a JSON body with id and enableFlag. Without a network, the list is redrawn at
         * once; selected is unchanged, so the switch flips back.
         */
        private void changeClockStatus(int id, final int enable, final int position, final CompoundButton buttonView) {
            String url = CommonURL.CLOCK_ENABLED;
            com.alibaba.fastjson.JSONObject jo = new com.alibaba.fastjson.JSONObject();
            jo.put("id", id);
            jo.put("enableFlag", enable);
            if (NetWorkUtils.getInstance(context).getConnectState() != NetWorkUtils.NetWorkState.NONE) {
                new OkHttpUtils(context).Post(url, jo, new ResultCallback<MyJsonMessage<Object>>() {
                    @Override
                    public void onError(Request request, Exception exception) {
                        CommonUtil.showMsg(context, "修改闹钟状态失败");
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onResponse(MyJsonMessage<Object> response) {
                        // Any non-zero status counts as failure and reverts the switch the same
                        // way.
                        if (response.getStatus() != 0) {
                            notifyDataSetChanged();
                            CommonUtil.showMsg(context, "修改闹钟状态失败");
                        } else {
                            // On success the switch already shows the new state, so only selected
                            // changes and no redraw is done; enabling adds the tag only if absent,
                            // disabling removes it.
                            if (enable == 1) {
                                if (!selected.containsKey(((Integer) buttonView.getTag()))) {
                                    selected.put(((Integer) buttonView.getTag()), position);
                                }
                            } else {
                                selected.remove((Integer) buttonView.getTag());
                            }
                            onChangeButtonTageListener.OnChangeTage(enable, position);
                        }
                    }
                });
            } else {
                notifyDataSetChanged();
                CommonUtil.showMsg(context, "亲，网络连接失败...");
            }
        }
    }
}
