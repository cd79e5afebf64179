/*
 * Holds one dated record whose data is an untyped map, so callers pick the keys and cast the
 * values according to dataType.
 */
package com.telridex.tjxapp.mvp.model;

import java.util.Map;

/**
 * 学员的体测/FMS记录, dataType 为 "bodytest" 或 "fms"
 */
public class BodyTestAndFMS {

    private String dataType;
    private String createDate;
    private Map<String, Object> data;

    public String getDataType() {
        return dataType;
    }

    public String getCreateDate() {
        return createDate;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
