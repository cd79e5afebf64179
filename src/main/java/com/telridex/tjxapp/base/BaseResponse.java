/*
 * Generic envelope of a server reply: a status code, a message and a typed payload, where only
 * code 200 counts as success.
 */
package com.telridex.tjxapp.base;

/**
 * 服务端返回的统一外层: {code, message, content}
 */
public class BaseResponse<T> {

    private int code;
    private String message;
    private T content;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getContent() {
        return content;
    }

    public boolean isSuccess() {
        return code == 200;
    }
}
