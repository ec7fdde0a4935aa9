package com.ixmelia.doting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Unread-count badge of a list row, a plain TextView that leaves touches to the row.
 */
public class NoTouchFlagView extends TextView {
    public NoTouchFlagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
