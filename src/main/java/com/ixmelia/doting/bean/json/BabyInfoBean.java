/*
 * Holds a baby's summary: id, name, watch phone number, IMEI and icon address. It has no
 * constructor or setters, so only reflection fills its fields.
 */
package com.ixmelia.doting.bean.json;

/**
 * 宝贝概要（Kid 的一部分）
 */
public class BabyInfoBean {
    private int id;
    private String kidName;
    private String phone;//手表号码
    private String imei;
    private String icon;//头像地址

    public int getId() {
        return id;
    }

    public String getKidName() {
        return kidName;
    }

    public String getPhone() {
        return phone;
    }

    public String getImei() {
        return imei;
    }

    public String getIcon() {
        return icon;
    }
}
