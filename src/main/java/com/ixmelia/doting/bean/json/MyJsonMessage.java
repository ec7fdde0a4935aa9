/*
 * Generic envelope for a server reply, with a status, a token, a message and a payload of type T;
 * it exposes getters only.
 */
package com.ixmelia.doting.bean.json;

/**
 * 服务器返回的统一格式：status 0 为成功，data 为数据
 */
public class MyJsonMessage<T> {
    private int status;//状态码
    private String token;//登录后的token
    private String msg;
    private T data;

    public int getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
