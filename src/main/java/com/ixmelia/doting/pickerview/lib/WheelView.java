package com.ixmelia.doting.pickerview.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Only the view type named by OnWheelChangedListener and OnWheelScrollListener; the app's pickers come from
 * the picker library, so nothing in the app shows one.
 */
public class WheelView extends View {
    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
