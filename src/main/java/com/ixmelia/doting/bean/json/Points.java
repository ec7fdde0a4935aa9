/*
 * One fence vertex as a latitude/longitude pair of strings, set only by the constructor and
 * readable through getters.
 */
package com.ixmelia.doting.bean.json;

import java.io.Serializable;

/**
 * 电子围栏的一个顶点
 */
public class Points implements Serializable {
    private String latitude;
    private String longitude;

    public Points(String latitude, String longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
