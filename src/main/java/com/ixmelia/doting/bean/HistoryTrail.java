/*
 * Holds one history time-range label as a string fixed at construction, and is Serializable.
 */
package com.ixmelia.doting.bean;

import java.io.Serializable;

/**
 * 历史轨迹的时间段，如 "14:00--18:00"
 */
public class HistoryTrail implements Serializable {
    private String time;

    public HistoryTrail(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }
}
