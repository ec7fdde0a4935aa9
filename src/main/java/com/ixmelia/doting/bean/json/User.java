/*
 * A LitePal model, since it extends DataSupport, that serves both as the parsed login payload and
 * as a local table row. Account, contact and profile fields have setters so a row can be edited
 * and saved. The reminder fields pair an interval in minutes with the time counting started. The
 * id and bellTimeCreate fields have getters only, so code here cannot assign them.
 */
package com.ixmelia.doting.bean.json;

import org.litepal.crud.DataSupport;

/**
 * 用户：登录返回的数据，也是本地 User 表（列名为小写的字段名）。
 * id 是服务器的用户id；存入本地时记在 userDBid，表的 id 为主键
 */
public class User extends DataSupport {
    /**
     * Read-only here, with no setter; userDBid is the field the app sets when it stores a row.
     */
    private int id;
    private int userDBid;//服务器的用户id
    private String userName;
    private String password;//MD5
    private String phone;
    private String tel;
    private String email;
    private String addr;
    /**
     * The sex codes differ between types: this field marks 1 as female, while Kid documents 0 as
     * male.
     */
    private int sex;//1 女
    private String icon;//头像地址
    /**
     * Creation and update times are kept as the strings received, so any comparison needs parsing
     * first.
     */
    private String createTime;
    private String updateTime;
    private int bellTime;//提醒间隔(分钟)，0 关闭
    /**
     * Only a getter exists, so this class never sets the start time that the interval is counted
     * from.
     */
    private long bellTimeCreate;//提醒开始的时间(毫秒)

    public int getId() {
        return id;
    }

    public int getUserDBid() {
        return userDBid;
    }

    public void setUserDBid(int userDBid) {
        this.userDBid = userDBid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getBellTime() {
        return bellTime;
    }

    public void setBellTime(int bellTime) {
        this.bellTime = bellTime;
    }

    public long getBellTimeCreate() {
        return bellTimeCreate;
    }
}
