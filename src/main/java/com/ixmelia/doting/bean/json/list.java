/*
 * Wraps a list reference so it can be passed as one object.
 */
package com.ixmelia.doting.bean.json;

import java.util.List;

public class list<T> {
    private List<T> list;

    public list(List<T> list) {
        this.list = list;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    /**
     * Returns 0 when the list is null, instead of throwing.
     */
    public int size() {
        return list == null ? 0 : list.size();
    }
}
