/*
 * Wraps a JSON list field whose element type is chosen by the caller.
 */
package com.ixmelia.doting.bean.json;

import java.util.List;

/**
 * 列表数据，JSON 键为 "list"
 */
public class DataList<T> {
    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
