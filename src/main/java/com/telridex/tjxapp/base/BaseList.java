/*
 * Wraps one page of rows; getList returns the field as it is, so it is null until something fills
 * it.
 */
package com.telridex.tjxapp.base;

import java.util.ArrayList;

/**
 * 分页列表
 */
public class BaseList<T> {

    private ArrayList<T> list;

    public ArrayList<T> getList() {
        return list;
    }
}
