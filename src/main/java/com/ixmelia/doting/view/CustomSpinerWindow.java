/*
 * A popup window holding a ListView whose adapter and selection listener come from the caller. A
 * row tap goes from the list to onItemClick, which passes only the row position on to the
 * listener.
 */
package com.ixmelia.doting.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixmelia.doting.adapter.AbstractSpinerAdapter;

/**
 * Drop-down list under a view. A tapped row is reported to the listener; the caller dismisses.
 */
public class CustomSpinerWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private AbstractSpinerAdapter.COnItemClickListen mItemSelectListener;

    public CustomSpinerWindow(Context context) {
        super(context);
        mListView = new ListView(context);
        mListView.setOnItemClickListener(this);
        setContentView(mListView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so while shown the popup receives key events such as back.
        setFocusable(true);
        // A background lets a touch outside the window close it.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void setmAdapter(AbstractSpinerAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    public void setcOnItemSelectListener(AbstractSpinerAdapter.COnItemClickListen listener) {
        // Null is allowed; taps are then ignored.
        mItemSelectListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        if (mItemSelectListener != null) {
            // The list here has no header views, so the position is also the adapter index.
            mItemSelectListener.onItemClick(pos);
        }
    }
}
