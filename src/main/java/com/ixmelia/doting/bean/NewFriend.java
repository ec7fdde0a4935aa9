/*
 * Holds a friend request's icon, nickname, verification message and pending flag, all fixed at
 * construction.
 */
package com.ixmelia.doting.bean;

/**
 * 新的朋友请求
 */
public class NewFriend {
    private String icon;//头像地址
    private String nick;//昵称
    private String message;//验证消息
    private boolean state;//true 待接受

    /**
     * There are no setters, so a changed state needs a new object.
     */
    public NewFriend(String icon, String nick, String message, boolean state) {
        this.icon = icon;
        this.nick = nick;
        this.message = message;
        this.state = state;
    }

    public String getIcon() {
        return icon;
    }

    public String getNick() {
        return nick;
    }

    public String getMessage() {
        return message;
    }

    public boolean isState() {
        return state;
    }
}
