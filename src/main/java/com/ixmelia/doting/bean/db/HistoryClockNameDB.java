/*
 * Stores custom alarm names as a LitePal model, tagging each one with the owning user's id and a
 * creation time.
 */
package com.ixmelia.doting.bean.db;

import org.litepal.crud.DataSupport;

/**
 * 自定义闹钟名数据库
 */


public class HistoryClockNameDB extends DataSupport {
    private int userId;//用户id不同用户公用一个库避免创建多个数据库
    private String clockName;//自定义的闹钟名
    /**
     * Held as a long, so it can hold values beyond int range, such as millisecond epoch times.
     */
    private long creatTime;//创建的时间戳

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getClockName() {
        return clockName;
    }

    public void setClockName(String clockName) {
        this.clockName = clockName;
    }

    public long getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(long creatTime) {
        this.creatTime = creatTime;
    }
}
