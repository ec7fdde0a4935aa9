/*
 * Describes one alarm set for a child: id, child id, name, time text, an enabled flag and a repeat
 * type, with plain accessors and two constructors.
 */
package com.ixmelia.doting.bean.json;

public class Clock {

    private int id;
    /**
     * The enabled state is an int rather than a boolean, so its meaning rests on the values
     * callers agree on.
     */
    private int enableFlag;
    private int kidId;
    private String clockName;
    private String clockTime;
    private int repeatType;

    public int getEnableFlag() {
        return enableFlag;
    }

    public void setEnableFlag(int enableFlag) {
        this.enableFlag = enableFlag;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getKidId() {
        return kidId;
    }

    public void setKidId(int kidId) {
        this.kidId = kidId;
    }

    public String getClockName() {
        return clockName;
    }

    public void setClockName(String clockName) {
        this.clockName = clockName;
    }

    public String getClockTime() {
        return clockTime;
    }

    public void setClockTime(String clockTime) {
        this.clockTime = clockTime;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    /**
     * The argument order is id, kidId, clockName, enableFlag, clockTime, repeatType, not the field
     * order, so call sites must follow this list.
     */
    public Clock(int id, int kidId, String clockName, int enableFlag, String clockTime, int repeatType) {
        this.id = id;
        this.kidId = kidId;
        this.clockName = clockName;
        this.enableFlag = enableFlag;
        this.clockTime = clockTime;
        this.repeatType = repeatType;
    }

    public Clock() {
    }
}
