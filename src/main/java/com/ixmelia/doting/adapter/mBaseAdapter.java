package com.ixmelia.doting.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters: holds the rows' list; subclasses only write getView.
 */
public abstract class mBaseAdapter<T> extends BaseAdapter {

    private List<T> mList = new ArrayList<T>();

    /** Keeps the given list itself (not a copy) and redraws. */
    public void setmList(List<T> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    /** The live list: changes to it show after notifyDataSetChanged. */
    public List<T> getmList() {
        return mList;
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
        return position;
    }
}
