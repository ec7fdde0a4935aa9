/*
 * Lists selectable users with a check box per row and records each row's checked state by
 * position, so a caller reads the selection through getCheckMap after the user ticks boxes.
 * setData replaces the list and resets every position to unchecked. getView binds a recycled row
 * to its current position and restores its box from the map. getPositionForSection scans names in
 * list order for the first whose upper-cased first character equals the section value.
 */
package com.ixmelia.doting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixmelia.doting.R;
import com.ixmelia.doting.bean.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Users with a check box each. getCheckMap maps every row position to its checked state. As SideBar's
 * SectionIndexer, a section is the upper-case first letter of the user name.
 */
public class CreateGroupAdapter extends BaseAdapter implements SectionIndexer {
    private final Context context;
    private ArrayList<User> users = new ArrayList<User>();
    /**
     * Keyed by row position, not by user, and refilled with false on every setData, so its keys
     * are only meaningful for the current list.
     */
    private final HashMap<Integer, Boolean> checkMap = new HashMap<Integer, Boolean>();

    public CreateGroupAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<User> users) {
        this.users = users;
        // Clearing first drops keys beyond the new size; for example, going from 5 users to 3
        // leaves only keys 0 to 2.
        checkMap.clear();
        for (int i = 0; i < users.size(); i++) {
            checkMap.put(i, false);
        }
        notifyDataSetChanged();
    }

    public Map<Integer, Boolean> getCheckMap() {
        return checkMap;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_create_group, parent, false);
            holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_create_group_head);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_create_group_name);
            holder.cbCheck = (CheckBox) convertView.findViewById(R.id.cb_create_group);
            // Attached once per inflated row, it reads holder.position when the box changes, so it
            // writes to whatever position the recycled row shows at that moment.
            holder.cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkMap.put(holder.position, isChecked);
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        User user = users.get(position);
        // Must be set before setChecked below: setChecked fires the listener, which then writes
        // the restored value back to this position instead of the row's previous one.
        holder.position = position;
        holder.tvName.setText(user.getUserName());
        ImageLoader.getInstance().displayImage(user.getHeadUrl(), holder.ivHead);
        // A missing or null entry counts as unchecked.
        holder.cbCheck.setChecked(Boolean.TRUE.equals(checkMap.get(position)));
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < users.size(); i++) {
            String name = users.get(i).getUserName();
            // section is compared as a character code; for example, 65 matches a name starting
            // with 'a' or 'A'. Null and empty names are skipped, and -1 is returned when no name
            // matches.
            if (name != null && name.length() > 0 && Character.toUpperCase(name.charAt(0)) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    public static class ViewHolder {
        public CheckBox cbCheck;
        ImageView ivHead;
        TextView tvName;
        int position;
    }
}
