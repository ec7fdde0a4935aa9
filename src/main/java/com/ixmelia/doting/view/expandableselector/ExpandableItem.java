package com.ixmelia.doting.view.expandableselector;

/**
 * One button of an ExpandableSelector: the drawable it shows.
 */
public class ExpandableItem {
    private int resourceId;

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }
}
