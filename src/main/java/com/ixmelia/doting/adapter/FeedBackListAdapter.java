/*
 * Shows each feedback entry as a list row holding only its suggestion title. Items are read
 * through the base adapter's getItem, and recycled rows are reused through a ViewHolder kept in
 * the view's tag.
 */
package com.ixmelia.doting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmelia.doting.R;
import com.ixmelia.doting.bean.FeekBackListBean;

public class FeedBackListAdapter extends mBaseAdapter<FeekBackListBean> {

    private LayoutInflater inflater;
    private Context c;

    public FeedBackListAdapter(Context c) {
        this.c = c;
        inflater = LayoutInflater.from(c);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Inflation happens only when no row is recycled; otherwise the cached title view comes
        // from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_listview_feedbacklist, null);

            holder = new ViewHolder();

            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_feedbacklist_title);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The cast is needed because getItem returns Object.
        FeekBackListBean fb = (FeekBackListBean) getItem(position);
        holder.tvTitle.setText(fb.getSuggestTitle());


        return convertView;
    }

    class ViewHolder {
        TextView tvTitle;
    }

}
