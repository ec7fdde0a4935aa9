package com.ixmelia.doting.swipedelete;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of SlideView rows (the rows handle their own swipes). It has no pull-to-refresh header or
 * load-more footer, so the completion calls have nothing to reset.
 */
public class ListViewCompat extends ListView {
    public ListViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onRefreshComplete() {
    }

    public void onLoadComplete() {
    }

    public void setResultSize(int resultSize) {
    }
}
