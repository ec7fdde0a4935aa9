/*
 * A vertical column of image buttons that grows upwards from its first item. showExpandableItems
 * builds one button per item, adding each at the top, so items run from bottom to top. Clicks go
 * through onItemClick, which notifies the item listener before any expansion. expand and collapse
 * toggle every button except item 0, with callbacks before and after the change. The buttons list
 * is indexed by item, the reverse of the child order.
 */
package com.ixmelia.doting.view.expandableselector;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of image buttons. Collapsed, only item 0 shows; tapping it opens the column upwards, so item 0
 * stays at the bottom and is the last child (item i is child getChildCount() - 1 - i). Every tap is first
 * reported to the item click listener; a tap on item 0 of a collapsed column then expands it.
 */
public class ExpandableSelector extends LinearLayout {
    /**
     * Indexed by item position, which updateExpandableItem relies on.
     */
    private final List<ImageButton> buttons = new ArrayList<ImageButton>();
    private boolean expanded;
    private OnExpandableItemClickListener itemClickListener;
    private ExpandableSelectorListener selectorListener;

    public ExpandableSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    public void showExpandableItems(List<ExpandableItem> items) {
        removeAllViews();
        buttons.clear();
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            ImageButton button = new ImageButton(getContext());
            button.setBackgroundColor(Color.TRANSPARENT);
            button.setImageResource(items.get(i).getResourceId());
            // A rebuild keeps the current expanded state, so a list shown while expanded displays
            // every item.
            button.setVisibility(i == 0 || expanded ? VISIBLE : GONE);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(position, v);
                }
            });
            buttons.add(button);
            // Index 0 puts each new button at the top, so item 0 ends up as the last child, at the
            // bottom under the gravity.
            addView(button, 0, new LayoutParams(size, size));
        }
    }

    public void updateExpandableItem(int index, ExpandableItem item) {
        // index must be below the number of items last shown, or get throws.
        buttons.get(index).setImageResource(item.getResourceId());
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void collapse() {
        if (!expanded) {
            return;
        }
        if (selectorListener != null) {
            selectorListener.onCollapse();
        }
        expanded = false;
        // The loop starts at 1 so item 0 stays visible as the toggle.
        for (int i = 1; i < buttons.size(); i++) {
            buttons.get(i).setVisibility(GONE);
        }
        if (selectorListener != null) {
            selectorListener.onCollapsed();
        }
    }

    private void expand() {
        if (selectorListener != null) {
            selectorListener.onExpand();
        }
        expanded = true;
        for (ImageButton button : buttons) {
            button.setVisibility(VISIBLE);
        }
        if (selectorListener != null) {
            selectorListener.onExpanded();
        }
    }

    private void onItemClick(int position, View view) {
        // Captured before the listener runs. Item 0 expands only if the column was collapsed both
        // before and after the callback, so a listener that opens or closes the column itself is
        // not overridden.
        boolean wasExpanded = expanded;
        if (itemClickListener != null) {
            itemClickListener.onExpandableItemClickListener(position, view);
        }
        // A tap on item 0 of an open column does not close it here; closing happens only through
        // collapse.
        if (position == 0 && !wasExpanded && !expanded) {
            expand();
        }
    }

    public void setOnExpandableItemClickListener(OnExpandableItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setExpandableSelectorListener(ExpandableSelectorListener listener) {
        this.selectorListener = listener;
    }
}
