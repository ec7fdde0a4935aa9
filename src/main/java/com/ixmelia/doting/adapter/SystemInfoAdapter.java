/*
 * Binds SystemInfoFunction entries to rows of item_system_info, reusing inflated rows through a
 * ViewHolder kept in the view's tag. Each call sets the title, date and content. It then shows the
 * picture strip only when the entry has URLs, loads one URL into each of the first three image
 * slots and hides the unused slots.
 */
package com.ixmelia.doting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmelia.doting.R;
import com.ixmelia.doting.bean.SystemInfoFunction;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Rows of SystemInfoFunction: title and date, the text, and up to three pictures when the entry has any.
 */
public class SystemInfoAdapter<T> extends mBaseAdapter<T> {
    private final Context context;

    public SystemInfoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_system_info, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.tv_system_info_title);
            holder.date = (TextView) convertView.findViewById(R.id.tv_system_info_date);
            holder.content = (TextView) convertView.findViewById(R.id.tv_system_info_content);
            holder.images = (LinearLayout) convertView.findViewById(R.id.ll_system_info_images);
            holder.image[0] = (ImageView) convertView.findViewById(R.id.iv_system_info_1);
            holder.image[1] = (ImageView) convertView.findViewById(R.id.iv_system_info_2);
            holder.image[2] = (ImageView) convertView.findViewById(R.id.iv_system_info_3);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The cast assumes every list item is a SystemInfoFunction, whatever T the adapter was
        // declared with.
        SystemInfoFunction info = (SystemInfoFunction) getItem(position);
        holder.title.setText(info.getTitle());
        holder.date.setText(info.getDate());
        holder.content.setText(info.getContent());
        String[] urls = info.getImgUrls();
        // Null and empty arrays both hide the whole strip, so a reused row that earlier showed
        // pictures does not keep them.
        holder.images.setVisibility(urls == null || urls.length == 0 ? View.GONE : View.VISIBLE);
        // Every slot is visited so that a recycled row's leftover images are hidden. For example,
        // two URLs show slots 0 and 1 and hide slot 2, and URLs past the third are ignored.
        for (int i = 0; i < holder.image.length; i++) {
            if (urls != null && i < urls.length) {
                holder.image[i].setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(urls[i], holder.image[i]);
            } else {
                holder.image[i].setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView title;
        TextView date;
        TextView content;
        LinearLayout images;
        /**
         * Fixed at three slots, matching the three image views looked up when the row is inflated.
         */
        ImageView[] image = new ImageView[3];
    }
}
