/*
 * Wraps one text string, set once at construction and read through getData.
 */
package com.ixmelia.doting.bean;

/**
 * 弹窗、下拉框中的一项文字
 */
public class NormalData {
    private String data;

    public NormalData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
