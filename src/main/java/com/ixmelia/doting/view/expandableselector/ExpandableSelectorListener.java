package com.ixmelia.doting.view.expandableselector;

/**
 * Told before (onExpand, onCollapse) and after (onExpanded, onCollapsed) the selector opens or closes.
 */
public interface ExpandableSelectorListener {
    void onExpand();

    void onExpanded();

    void onCollapse();

    void onCollapsed();
}
