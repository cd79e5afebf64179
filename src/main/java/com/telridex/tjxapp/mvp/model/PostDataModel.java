/*
 * One heart-rate sample for upload, filled field by field through setters: the record it belongs
 * to, the rate, its time and its zone.
 */
package com.telridex.tjxapp.mvp.model;

/**
 * 上传的一次心率
 */
public class PostDataModel {

    private String recordId;
    private int rate;
    private String time;
    private String zone;

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }
}
