/*
 * An uploaded picture: a numeric file id plus a url, and only the url has a setter.
 */
package com.telridex.tjxapp.mvp.model;

/**
 * 上传的图片
 */
public class Image {

    private int fileId;
    private String url;

    public int getFileId() {
        return fileId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
