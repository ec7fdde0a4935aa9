/*
 * Holds one playback point as public latitude and longitude fields, set by the constructor.
 */
package com.ixmelia.doting.bean;

/**
 * 轨迹回放的一个点
 */
public class HistoryPointInfo {
    public double Latitude;//纬度
    public double Longitude;//经度

    /**
     * 经度在前，纬度在后
     */
    public HistoryPointInfo(double longitude, double latitude) {
        this.Longitude = longitude;
        this.Latitude = latitude;
    }
}
