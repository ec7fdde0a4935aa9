package com.ixmelia.doting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixmelia.doting.bean.NormalData;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of CustomSpinerWindow: one text line per item, the item's NormalData text.
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

    /** Told the 0-based position of the tapped row. */
    public interface COnItemClickListen {
        void onItemClick(int pos);
    }

    private Context mContext;
    private List<T> mObjects = new ArrayList<T>();

    public AbstractSpinerAdapter(Context context) {
        mContext = context;
    }

    /** Shows the given items (kept, not copied). selIndex is not used: no row is marked. */
    public void refreshData(List<T> objects, int selIndex) {
        mObjects = objects;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public Object getItem(int pos) {
        return mObjects.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = new TextView(mContext);
            int pad = (int) (10 * mContext.getResources().getDisplayMetrics().density);
            tv.setPadding(pad, pad, pad, pad);
        }
        tv.setText(((NormalData) getItem(pos)).getData());
        return tv;
    }
}
