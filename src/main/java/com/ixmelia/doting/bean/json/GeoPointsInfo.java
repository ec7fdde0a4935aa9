/*
 * Holds one safe zone: its name, daily time window, repeat rule, on flag and boundary points; it
 * is Serializable.
 */
package com.ixmelia.doting.bean.json;

import java.io.Serializable;
import java.util.List;

/**
 * 电子围栏（安全区域）
 */
public class GeoPointsInfo implements Serializable {
    private int id;
    private String railName;//名称
    /**
     * Times are kept as HH:mm strings and must be parsed before any comparison.
     */
    private String beginTime;//HH:mm
    private String endTime;//HH:mm
    private int repeatType;//0 每天 1 一天 2 工作日 3 周末
    /**
     * Only 1 is documented as enabled; setEnableFlag changes the value in place.
     */
    private int enableFlag;//1 启用
    private List<Points> points;

    public int getId() {
        return id;
    }

    public String getRailName() {
        return railName;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public int getEnableFlag() {
        return enableFlag;
    }

    public void setEnableFlag(int enableFlag) {
        this.enableFlag = enableFlag;
    }

    public List<Points> getPoints() {
        return points;
    }

    /**
     * Stores the given list reference itself.
     */
    public void setPoints(List<Points> points) {
        this.points = points;
    }
}
