/*
 * Shows geofence areas, each row with its name, begin and end times, a repeat label and an on/off
 * switch. The selected map records which positions show the switch as on; setmList seeds it from
 * each area's enableFlag. Turning a switch posts the area id and new flag to the server. A
 * successful reply updates selected and calls the listener, while an error, a non-zero status or
 * no network redraws the list so the switch returns to what selected holds.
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
import com.ixmelia.doting.bean.json.GeoPointsInfo;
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

public class GeoListViewAdapter extends BaseAdapter {

    private String TAG = "GeoListViewAdapter";
    private Context context = null;
    private List<GeoPointsInfo> mList = new ArrayList<GeoPointsInfo>();
    private LayoutInflater mInflater;

    /**
     * Called only after a successful reply and without a null check, so it must be non-null before
     * any switch is turned.
     */
    public OnChangeButtonTageListener onChangeButtonTageListener;
    Activity activity;

    /**
     * Only the keys are read: a key present means that position's switch binds as checked.
     */
    private HashMap<Integer, Integer> selected;

    @SuppressLint("UseSparseArrays")
    public GeoListViewAdapter(Context context, OnChangeButtonTageListener onChangeButtonTageListener) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        selected = new HashMap<Integer, Integer>();
        this.onChangeButtonTageListener = onChangeButtonTageListener;
    }

    /**
     * Copies the list, then marks the enabled rows.
     */
    public void setmList(List<GeoPointsInfo> mList) {
        this.mList.clear();
        this.mList.addAll(mList);
        // Clearing first stops positions of the previous list from staying checked.
        selected.clear();
        // For enableFlag values [0, 1] this leaves selected as {1:1}, so only the second row binds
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
        // Ids are simply positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listview_geo_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.usefulTime = (TextView) convertView.findViewById(R.id.info);
            holder.day = (TextView) convertView.findViewById(R.id.m_tv_day);
            holder.viewBtn = (UISwitchButton) convertView.findViewById(R.id.view_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // No listener while the row is bound, so setting the switch below sends no request.
        holder.viewBtn.setOnCheckedChangeListener(null);
        holder.title.setText(mList.get(position).getRailName());
        // Begin and end times are joined with a slash.
        holder.usefulTime.setText(mList.get(position).getBeginTime() + "/" + mList.get(position).getEndTime());
        LogUtils.e(TAG, " 开始时间.." + mList.get(position).getBeginTime());
        // Repeat types 0 to 3 each pick a string resource; any other value sets nothing, so the
        // day text of the recycled row stays.
        if (mList.get(position).getRepeatType() == 0) {
            holder.day.setText(context.getResources().getString(R.string.repeat_everyday));
        } else if (mList.get(position).getRepeatType() == 1) {
            holder.day.setText(context.getResources().getString(R.string.repeat_one));
        } else if (mList.get(position).getRepeatType() == 2) {
            holder.day.setText(context.getResources().getString(R.string.repeat_workday));
        } else if (mList.get(position).getRepeatType() == 3) {
            holder.day.setText(context.getResources().getString(R.string.repeat_weekend));
        }

        // The position in the tag is read back by the success callback as the key into selected.
        holder.viewBtn.setTag(position);
        holder.viewBtn.setFocusable(false);
        // The checked state comes from selected, so a confirmed toggle survives a redraw even
        // though mList is not updated.
        if (selected.containsKey(position)) {
            holder.viewBtn.setChecked(true);
        } else {
            holder.viewBtn.setChecked(false);
        }
        // Attached after setChecked, so binding itself sends no request.
        holder.viewBtn.setOnCheckedChangeListener(new MyListener(mList.get(position).getId(), position));
        return convertView;
    }

    public final class ViewHolder {
        public TextView title;
        public TextView usefulTime;
        public TextView day;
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

    class MyListener implements CompoundButton.OnCheckedChangeListener {
        /**
         * Id of the area and row position captured at bind time.
         */
        int geoId;
        int position;

        public MyListener(int geoId, int position) {
            this.geoId = geoId;
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            LogUtils.e("GeoListViewAdapter", "开关的状态" + isChecked);
            if (isChecked) {
                LogUtils.d(TAG, "打开安全区域");
                changeGeoStatus(geoId, 1, position, buttonView);
            } else {
                LogUtils.d(TAG, "关闭安全区域");
                changeGeoStatus(geoId, 0, position, buttonView);
            }
        }

        /**
         * Sends id and enableFlag as JSON. Without a network the redraw at once flips the switch
         * back, because selected was not changed.
         */
        private void changeGeoStatus(int geoId, final int enable, final int position, final CompoundButton buttonView) {
            String url = CommonURL.WATCHGEO_ENABLED;
            com.alibaba.fastjson.JSONObject jo = new com.alibaba.fastjson.JSONObject();
            jo.put("id", geoId);
            jo.put("enableFlag", enable);
            if (NetWorkUtils.getInstance(context).getConnectState() != NetWorkUtils.NetWorkState.NONE) {
                new OkHttpUtils(context).Post(url, jo, new ResultCallback<MyJsonMessage<Object>>() {
                    @Override
                    public void onError(Request request, Exception exception) {
                        CommonUtil.showMsg(context, "修改安全区域状态失败");
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onResponse(MyJsonMessage<Object> response) {
                        // A non-zero status is treated as failure, with the same revert.
                        if (response.getStatus() != 0) {
                            notifyDataSetChanged();
                            CommonUtil.showMsg(context, "修改安全区域状态失败");
                        } else {
                            // The switch already shows the new state, so success only adjusts
                            // selected, adding the tag when absent or removing it, and then
                            // informs the listener.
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
