/*
 * A read-only message record: id, integer type, title, content and an extra params string.
 */
package com.telridex.tjxapp.mvp.model;

/**
 * 消息
 */
public class Message {

    private String msgId;
    private int msgType;
    private String title;
    private String content;
    private String params;

    public String getMsgId() {
        return msgId;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getParams() {
        return params;
    }
}
