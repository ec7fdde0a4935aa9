/*
 * Describes one device by id, name and IMEI, and whether it supports smart upgrade, with plain
 * accessors and two constructors.
 */
package com.ixmelia.doting.bean;

public class DeviceUpdateInfo {
    private int id;
    private String deviceName;//设备名字
    /**
     * This is a boxed Boolean, so it can be null when unset; unboxing it into a boolean in an if
     * test would throw NullPointerException.
     */
    private Boolean deviceUpdateStatus;//设备是否具备智能升级功能
    private String devicImei;//设备Imei号

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public Boolean getDeviceUpdateStatus() {
        return deviceUpdateStatus;
    }

    public void setDeviceUpdateStatus(Boolean deviceUpdateStatus) {
        this.deviceUpdateStatus = deviceUpdateStatus;
    }

    public String getDevicImei() {
        return devicImei;
    }

    public void setDevicImei(String devicImei) {
        this.devicImei = devicImei;
    }

    public DeviceUpdateInfo() {
    }

    /**
     * Sets all four fields at once, in the same order they are declared.
     */
    public DeviceUpdateInfo(int id, String deviceName, Boolean deviceUpdateStatus, String devicImei) {
        this.id = id;
        this.deviceName = deviceName;
        this.deviceUpdateStatus = deviceUpdateStatus;
        this.devicImei = devicImei;
    }
}
