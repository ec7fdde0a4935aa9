package com.ixmelia.doting.popwindow.base;

import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup over a given content view. Subclasses call initViews and initEvents themselves once the
 * constructor has run.
 */
public abstract class BasePopupWindow extends PopupWindow {

    public BasePopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public View findViewById(int id) {
        return getContentView().findViewById(id);
    }

    public abstract void initViews();

    public abstract void init();

    public abstract void initEvents();
}
