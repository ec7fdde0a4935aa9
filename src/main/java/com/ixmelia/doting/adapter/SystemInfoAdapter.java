package com.ixmelia.doting.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmelia.doting.bean.SystemInfoFunction;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Rows of SystemInfoFunction: title and date, the text, and up to three pictures when the entry has any.
 */
public class SystemInfoAdapter<T> extends mBaseAdapter<T> {
    private final Context context;
    private final float density;

    public SystemInfoAdapter(Context context) {
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = createRow(holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SystemInfoFunction info = (SystemInfoFunction) getItem(position);
        holder.title.setText(info.getTitle());
        holder.date.setText(info.getDate());
        holder.content.setText(info.getContent());
        String[] urls = info.getImgUrls();
        holder.images.setVisibility(urls == null || urls.length == 0 ? View.GONE : View.VISIBLE);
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

    private View createRow(ViewHolder holder) {
        int padding = (int) (10 * density);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(padding, padding, padding, padding);

        LinearLayout head = new LinearLayout(context);
        holder.title = new TextView(context);
        holder.title.setTextSize(16);
        holder.title.setTypeface(Typeface.DEFAULT_BOLD);
        head.addView(holder.title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        holder.date = new TextView(context);
        holder.date.setTextColor(Color.GRAY);
        head.addView(holder.date);
        row.addView(head);

        holder.content = new TextView(context);
        row.addView(holder.content);

        holder.images = new LinearLayout(context);
        int size = (int) (80 * density);
        for (int i = 0; i < holder.image.length; i++) {
            holder.image[i] = new ImageView(context);
            holder.image[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(0, padding / 2, padding / 2, 0);
            holder.images.addView(holder.image[i], lp);
        }
        row.addView(holder.images);
        return row;
    }

    private static class ViewHolder {
        TextView title;
        TextView date;
        TextView content;
        LinearLayout images;
        ImageView[] image = new ImageView[3];
    }
}
