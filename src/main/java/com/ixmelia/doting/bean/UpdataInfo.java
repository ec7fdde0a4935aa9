/*
 * Holds an update's version string, APK address and release notes, filled one field at a time
 * through setters; no getters are declared.
 */
package com.ixmelia.doting.bean;

/**
 * 更新APK的信息（UpdataInfoParser 填写）
 */
public class UpdataInfo {
    private String version;//版本号
    private String url;//APK地址
    private String description;//更新说明

    public void setVersion(String version) {
        this.version = version;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
