/*
 * Stores one chat message as a LitePal model, since it extends DataSupport. It holds text or a
 * media path, the time, sender and type codes, send and playback state, and the group it belongs
 * to. Every field is read and written through plain accessors with no validation, so the integer
 * codes stay whatever callers set.
 */
package com.ixmelia.doting.bean.db;

import org.litepal.crud.DataSupport;

/**
 * 存储聊天的消息的bean对象
 */


public class ChatMessageDB extends DataSupport {
    private String icon;//头像地址 聊天用
    private String smsContent;//聊天内容
    private String smsTime;//聊天时间
    private int smsSenderId;//发送对象 0系统  1 自己
    private int smsType;//聊天 信息的类型0 文字 1音频 2图片
    private int chatType;//分组 还是 个聊
    /**
     * A new object starts with isSend at 0, which by these codes already reads as sent, so a
     * pending message needs isSend set to 1 explicitly.
     */
    private int isSend;//是否发送成功的标记 1正在发送 0发送成功 2发送失败
    private int isPlay;//是否有音频播放过的记录
    /**
     * Held as a long rather than an int, unlike the other numeric fields here.
     */
    private long chatMessageId;//聊天信息的序号本地库当前的的存储
    private int senderType;//发送给谁 0你自己，  2 家长

    /**
     * Links back to GroupInfoDB, whose msgList holds ChatMessageDB entries, so the two classes
     * form a group-to-messages relation.
     */
    private GroupInfoDB groupChat;//群组
    /**
     * The audio length is text, so callers parse it before using it as a number.
     */
    private String audioLength;//音频的时长
    private String file;//音频文件或者图片的路径0为文字

    public long getChatMessageId() {
        return chatMessageId;
    }

    public void setChatMessageId(long chatMessageId) {
        this.chatMessageId = chatMessageId;
    }

    public int getSenderType() {
        return senderType;
    }

    public void setSenderType(int senderType) {
        this.senderType = senderType;
    }

    public int getIsSend() {
        return isSend;
    }

    public void setIsSend(int isSend) {
        this.isSend = isSend;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getAudioLength() {
        return audioLength;
    }

    public void setAudioLength(String audioLength) {
        this.audioLength = audioLength;
    }

    public int getIsPlay() {
        return isPlay;
    }

    public void setIsPlay(int isPlay) {
        this.isPlay = isPlay;
    }

    public GroupInfoDB getGroupChat() {
        return groupChat;
    }

    public void setGroupChat(GroupInfoDB groupChat) {
        this.groupChat = groupChat;
    }

    public int getSmsSenderId() {
        return smsSenderId;
    }

    public void setSmsSenderId(int smsSenderId) {
        this.smsSenderId = smsSenderId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSmsContent() {
        return smsContent;
    }

    public void setSmsContent(String smsContent) {
        this.smsContent = smsContent;
    }

    public String getSmsTime() {
        return smsTime;
    }

    public void setSmsTime(String smsTime) {
        this.smsTime = smsTime;
    }

    public int getSmsType() {
        return smsType;
    }

    public void setSmsType(int smsType) {
        this.smsType = smsType;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

}
