/*
 * Holds a nearby person's icon address, name, distance text and optional chat-count text, plus the
 * SlideView row that currently shows the person.
 */
package com.ixmelia.doting.bean;

import com.ixmelia.doting.swipedelete.SlideView;

/**
 * 附近的人
 */
public class NearByPeople {
    private String headUrl;//头像地址
    private String name;//昵称
    private String distance;//距离
    private String chatMsg;//未读消息数（文本）
    /**
     * Public and mutable, unlike the other fields; this class never sets it.
     */
    public SlideView slideView;//当前绑定的行

    public NearByPeople(String headUrl, String name, String distance, String chatMsg) {
        this.headUrl = headUrl;
        this.name = name;
        this.distance = distance;
        this.chatMsg = chatMsg;
    }

    /**
     * Leaves chatMsg null, so readers of getChatMsg must handle a missing count.
     */
    public NearByPeople(String headUrl, String name, String distance) {
        this(headUrl, name, distance, null);
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getName() {
        return name;
    }

    public String getDistance() {
        return distance;
    }

    public String getChatMsg() {
        return chatMsg;
    }
}
