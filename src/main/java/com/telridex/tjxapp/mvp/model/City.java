/*
 * Forms a recursive tree: each node has a name and a list of child nodes of the same type.
 */
package com.telridex.tjxapp.mvp.model;

import java.util.List;

/**
 * 省市区
 */
public class City {

    private String name;
    private List<City> children;

    public String getName() {
        return name;
    }

    public List<City> getChildren() {
        return children;
    }
}
