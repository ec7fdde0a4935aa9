/*
 * Holds the last unread message of a group: send time, type, sender type, content and voice
 * length. It has no constructor or setters, so its fields are filled only by reflection.
 */
package com.ixmelia.doting.bean;

/**
 * 群组的最后一条未读消息（ChatNotReadBean 的 msg）
 */
public class ChatNotReadDetailBean {
    private String sendTime;//发送时间
    private int msgType;//消息类型
    private int senderType;//发送者类型
    private String content;//消息内容
    private String audioLength;//语音时长

    public String getSendTime() {
        return sendTime;
    }

    public int getMsgType() {
        return msgType;
    }

    public int getSenderType() {
        return senderType;
    }

    public String getContent() {
        return content;
    }

    public String getAudioLength() {
        return audioLength;
    }
}
