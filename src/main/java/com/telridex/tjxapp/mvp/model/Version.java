/*
 * Describes the newest release as read-only fields: an int version code, a version name, a
 * description, a url and a force flag.
 */
package com.telridex.tjxapp.mvp.model;

/**
 * 版本更新信息
 */
public class Version {

    private int lastVersionCode;
    private String lastVersion;
    private String description;
    private String url;
    private boolean force;

    public int getLastVersionCode() {
        return lastVersionCode;
    }

    public String getLastVersion() {
        return lastVersion;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public boolean isForce() {
        return force;
    }
}
