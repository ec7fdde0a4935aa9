/*
 * Holds a chat message as the server returns it, with no constructor or setters. It lacks the
 * sender name, message type, and local play and send states that ChatMessage carries.
 */
package com.ixmelia.doting.bean.json;

/**
 * 服务器返回的聊天消息
 */
public class ChatMessageJson {
    private long id;//消息id
    private int groupId;
    private int sendId;
    private String sendTime;
    private String content;
    private int senderType;
    /**
     * Kept as a string, so it must be parsed before any arithmetic.
     */
    private String audioLength;//语音时长(秒)
    private String fileUrl;

    public long getId() {
        return id;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getSendId() {
        return sendId;
    }

    public String getSendTime() {
        return sendTime;
    }

    public String getContent() {
        return content;
    }

    public int getSenderType() {
        return senderType;
    }

    public String getAudioLength() {
        return audioLength;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
