/*
 * Holds one recorded location point: its coordinates, creation date, source type, and a flag for
 * whether the coordinates need correction.
 */
package com.ixmelia.doting.bean.json;

import java.io.Serializable;

/**
 * 历史定位点
 */
public class HistoryPointsInfo implements Serializable {
    /**
     * Coordinates are strings and must be parsed to double before use, for example to build a
     * HistoryPointInfo, whose constructor takes longitude before latitude.
     */
    private String latitude;
    private String longitude;
    private String createDate;
    private int pointType;//1 基站 2 WIFI 3 GPS
    /**
     * Only 1 is documented, meaning no correction is needed.
     */
    private int shifting;//1 不需纠偏

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public int getPointType() {
        return pointType;
    }

    public void setPointType(int pointType) {
        this.pointType = pointType;
    }

    public int getShifting() {
        return shifting;
    }

    public void setShifting(int shifting) {
        this.shifting = shifting;
    }
}
