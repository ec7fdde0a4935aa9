/*
 * Lists friend requests: setData stores the list by reference and refreshes, and getView binds
 * each row's avatar, nickname and message. isState chooses between a clickable accept image and a
 * text label, and clicking the image shows a toast with that row's position.
 */
package com.ixmelia.doting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmelia.doting.R;
import com.ixmelia.doting.bean.NewFriend;

import java.util.ArrayList;

public class NewFriendAdapter extends BaseAdapter {
    private String TAG = "NewFriendAdapter";
    private LayoutInflater inflater;
    private Context context;
    private ArrayList<NewFriend> list;

    public NewFriendAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList<NewFriend> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty until setData is called.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holer;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_newfriend, null);
            holer = new ViewHolder();
            holer.icon = (ImageView) convertView.findViewById(R.id.new_friend_icon);
            holer.nick = (TextView) convertView.findViewById(R.id.tv_newfrind_name);
            holer.meaasge = (TextView) convertView.findViewById(R.id.tv_newfrind_message);
            holer.accpet = (ImageView) convertView.findViewById(R.id.image_accept);
            holer.tv_accpet = (TextView) convertView.findViewById(R.id.tv_accept);
            convertView.setTag(holer);
        } else {
            holer = (ViewHolder) convertView.getTag();
        }

        // The shared ImageLoader singleton is used with default options and is not initialised
        // here, so it must be initialised before the first row binds.
        ImageLoader.getInstance().displayImage(list.get(position).getIcon(), holer.icon);
        holer.nick.setText(list.get(position).getNick());
        holer.meaasge.setText(list.get(position).getMessage());

        // The accept drawable is reset on every bind, so a recycled row always starts from the
        // same image.
        holer.accpet.setBackgroundResource(R.drawable.image_accept);

        // A true state shows the accept image and hides the label; a false state does the reverse.
        if (list.get(position).isState()) {
            holer.accpet.setVisibility(View.VISIBLE);
            holer.tv_accpet.setVisibility(View.GONE);
            // Each bind attaches a new listener for the current position, replacing the one left
            // from the row's previous item.
            holer.accpet.setOnClickListener(new ImageClickListener(position));
        } else {
            holer.accpet.setVisibility(View.GONE);
            holer.tv_accpet.setVisibility(View.VISIBLE);
        }

        return convertView;
    }


    class ViewHolder {
        private ImageView icon;
        private TextView nick;
        private TextView meaasge;
        private ImageView accpet;
        private TextView tv_accpet;
    }

    class ImageClickListener implements View.OnClickListener {
        /**
         * id holds the row position, not a record identifier.
         */
        private int id;

        public ImageClickListener(int position) {
            this.id = position;
        }

        @Override
        public void onClick(View view) {
            // Clicking the row at position 2 shows "你点击了2".
            Toast.makeText(context, "你点击了" + id, Toast.LENGTH_SHORT).show();
        }
    }
}
