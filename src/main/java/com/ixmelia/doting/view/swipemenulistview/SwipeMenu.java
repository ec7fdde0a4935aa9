package com.ixmelia.doting.view.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons of one row, left to right; a click reports the button's index here.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
