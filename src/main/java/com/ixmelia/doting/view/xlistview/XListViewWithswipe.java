package com.ixmelia.doting.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The XListView that holds swipeable (SlideView) rows. It only reacts to vertical pulls, so
 * horizontal swipes stay with the rows.
 */
public class XListViewWithswipe extends XListView {

    public interface IXListViewListener extends XListView.IXListViewListener {
    }

    public XListViewWithswipe(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
