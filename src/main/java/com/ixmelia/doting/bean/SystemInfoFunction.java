/*
 * Holds one notice entry: its id, title, date and content, plus an optional array of image URLs,
 * of which SystemInfoAdapter shows up to three.
 */
package com.ixmelia.doting.bean;

/**
 * 系统通知 / 功能介绍的一条（SystemInfoAdapter 显示）
 */
public class SystemInfoFunction {
    private int id;
    private String title;//标题
    private String date;//日期
    private String content;//内容
    private String[] imgUrls;//图片地址，可为空

    public SystemInfoFunction(int id, String title, String date, String content, String[] imgUrls) {
        this.id = id;
        this.title = title;
        this.date = date;
        this.content = content;
        this.imgUrls = imgUrls;
    }

    /**
     * Passes null for the images; the adapter treats null like an empty array and hides the
     * picture strip.
     */
    public SystemInfoFunction(int id, String title, String date, String content) {
        this(id, title, date, content, null);
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    public String[] getImgUrls() {
        return imgUrls;
    }
}
