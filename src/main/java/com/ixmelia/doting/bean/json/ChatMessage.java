/*
 * Holds one message shown in a chat screen, covering both server messages and local voice messages
 * still being sent. Identity, sender and content are fixed at construction. Only the id, send
 * time, play state and send state can change afterwards.
 */
package com.ixmelia.doting.bean.json;

/**
 * 聊天界面中的一条消息
 */
public class ChatMessage {
    /**
     * setId is the only way to replace the 0 of a pending local message.
     */
    private long id;//消息id，本地待发送的为0
    private int groupId;
    private int sendId;
    private String senderName;
    private String sendTime;//yyyy-MM-dd HH:mm:ss
    private String content;
    private int senderType;
    private int type;//0 文字 1 语音 2 无气泡
    private String audioLength;
    private int isPlay;//0 未播放 1 已播放
    private boolean isSend;//true 自己发的
    private boolean isFromServer;//false 本地待发送的语音
    /**
     * Starts wherever the constructor puts it; setState moves it between sending, succeeded and
     * failed.
     */
    private int state;//0 发送中 1 成功 2 失败
    private String fileUrl;

    /**
     * Takes all fourteen fields positionally, and several neighbours share a type (ints, Strings,
     * booleans), so a swapped argument compiles silently. Argument order must match the
     * declaration order exactly.
     */
    public ChatMessage(long id, int groupId, int sendId, String senderName, String sendTime, String content,
                       int senderType, int type, String audioLength, int isPlay, boolean isSend, boolean isFromServer,
                       int state, String fileUrl) {
        this.id = id;
        this.groupId = groupId;
        this.sendId = sendId;
        this.senderName = senderName;
        this.sendTime = sendTime;
        this.content = content;
        this.senderType = senderType;
        this.type = type;
        this.audioLength = audioLength;
        this.isPlay = isPlay;
        this.isSend = isSend;
        this.isFromServer = isFromServer;
        this.state = state;
        this.fileUrl = fileUrl;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getSendId() {
        return sendId;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getContent() {
        return content;
    }

    public int getSenderType() {
        return senderType;
    }

    public int getType() {
        return type;
    }

    public String getAudioLength() {
        return audioLength;
    }

    public int getIsPlay() {
        return isPlay;
    }

    /**
     * Uses the 0 and 1 values of the field comment; any other int is stored unchanged.
     */
    public void setIsPlay(int isPlay) {
        this.isPlay = isPlay;
    }

    public boolean getIsSend() {
        return isSend;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
