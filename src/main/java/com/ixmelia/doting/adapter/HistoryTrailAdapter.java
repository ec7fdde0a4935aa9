/*
 * Feeds a list view with history trail rows: the caller hands over the list through
 * setHisTrailList, and getView binds each entry's time text plus a numbered label into a recycled
 * row. The setter stores the list by reference and does not refresh the view, so the caller has to
 * notify the adapter after setting or changing data.
 */
package com.ixmelia.doting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixmelia.doting.R;
import com.ixmelia.doting.bean.HistoryTrail;

import java.util.List;

public class HistoryTrailAdapter extends BaseAdapter {

    protected LayoutInflater mInflater;
    protected List<HistoryTrail> hisTrailList;

    public HistoryTrailAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public List<HistoryTrail> getHisTrailList() {
        return hisTrailList;
    }

    public void setHisTrailList(List<HistoryTrail> hisTrailList) {
        this.hisTrailList = hisTrailList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached to a list view before any
        // data has been set.
        return hisTrailList == null ? 0 : hisTrailList.size();
    }

    @Override
    public Object getItem(int position) {
        return hisTrailList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_of_history_trail,null);
            // The holder keeps both TextViews in the row's tag, so a recycled row is rebound
            // without repeating the findViewById lookups.
            holder = new ViewHolder();
            holder.usefullTime = (TextView)convertView.findViewById(R.id.his_trail_time);
            holder.hisTime = (TextView)convertView.findViewById(R.id.his_trail_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        HistoryTrail hisTrail = (HistoryTrail)this.getItem(position);

        holder.usefullTime.setText(hisTrail.getTime());
        // The label depends only on the row index and is one-based: position 0 shows "轨迹1",
        // position 4 shows "轨迹5".
        holder.hisTime.setText("轨迹" + (position + 1));
        return convertView;
    }

    class ViewHolder{
        /**
         * usefullTime receives the trail's time text, and hisTime receives the numbered label.
         */
        TextView usefullTime;
        TextView hisTime;
    }

}
