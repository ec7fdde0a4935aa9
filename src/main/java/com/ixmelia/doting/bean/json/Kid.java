/*
 * Holds one child's watch profile as the app receives it: identity and body data, the watch's
 * IMEI, number and version, the child's relation to the current user, the avatar and a mute flag.
 * Because it is Serializable, a whole instance can be put into an Intent or Bundle.
 */
package com.ixmelia.doting.bean.json;

import java.io.Serializable;

/**
 * 宝贝（手表）信息
 */
public class Kid implements Serializable {
    /**
     * id, imei and version have getters but no setters here, so code outside can only read them.
     */
    private int id;
    private String kidName;
    private int sex;//0 男
    private String birthday;//yyyy-MM-dd
    /**
     * Height and weight are kept as strings, so any number parsing or unit handling is left to the
     * caller.
     */
    private String height;
    private String weight;
    private String imei;
    private String phone;//手表号码
    private String version;
    private int kidRel;//与当前用户的关系
    private String icon;//头像地址
    private int quiet;//1 静音

    public int getId() {
        return id;
    }

    public String getKidName() {
        return kidName;
    }

    public void setKidName(String kidName) {
        this.kidName = kidName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getImei() {
        return imei;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getVersion() {
        return version;
    }

    public int getKidRel() {
        return kidRel;
    }

    public void setKidRel(int kidRel) {
        this.kidRel = kidRel;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getQuiet() {
        return quiet;
    }

    public void setQuiet(int quiet) {
        this.quiet = quiet;
    }
}
