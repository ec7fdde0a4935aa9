/*
 * A GridView that picks its column count from the adapter size (1 item gives 1 column, 2 or 4 give
 * 2, any other count gives 3) and measures itself to its full content height, so it does not
 * scroll on its own.
 */
package com.ixmelia.doting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class NoScrollGridViewForPhoto extends GridView {
    public NoScrollGridViewForPhoto(Context context) {
        super(context);
    }

    public NoScrollGridViewForPhoto(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getAdapter().getCount();

        //设置列的个数
        if (count == 1) {
            setNumColumns(1);
        } else if (count == 2 || count == 4) {
            setNumColumns(2);
        } else {
            setNumColumns(3);
        }

        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, because the top two
        // bits store the mode. With AT_MOST, every row therefore gets measured.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);

    }

}
