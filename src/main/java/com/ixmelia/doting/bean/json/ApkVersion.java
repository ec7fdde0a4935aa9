/*
 * Holds the latest APK version from the server. The version number arrives as a string and must be
 * parsed before it can be compared numerically.
 */
package com.ixmelia.doting.bean.json;

/**
 * 最新APK版本
 */
public class ApkVersion {
    private String newVersion;//整数版本号
    private String note;//更新说明
    private String downUrl;//下载路径

    public String getNewVersion() {
        return newVersion;
    }

    public String getNote() {
        return note;
    }

    public String getDownUrl() {
        return downUrl;
    }
}
