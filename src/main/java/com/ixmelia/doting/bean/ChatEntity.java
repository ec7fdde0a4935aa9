/*
 * Holds one voice chat entry: whether it was received, and the address of its audio file.
 */
package com.ixmelia.doting.bean;

/**
 * 语音聊天条目（ChatRoomAdapter 用）
 */
public class ChatEntity {
    private boolean isCome;//true 收到的消息（左边）
    private String url;//语音文件地址

    public boolean getIsCome() {
        return isCome;
    }

    public String getUrl() {
        return url;
    }
}
