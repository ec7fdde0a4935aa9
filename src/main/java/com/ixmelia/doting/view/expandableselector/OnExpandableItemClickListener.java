package com.ixmelia.doting.view.expandableselector;

import android.view.View;

/**
 * Told which item of an ExpandableSelector was tapped; position is the item's index in the list given to
 * showExpandableItems.
 */
public interface OnExpandableItemClickListener {
    void onExpandableItemClickListener(int position, View view);
}
