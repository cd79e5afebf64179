/*
 * An entry of the action library: a category id, a name and a numeric user id, exposed through
 * getters only.
 */
package com.telridex.tjxapp.mvp.model;

/**
 * 动作库的分类或动作
 */
public class Project {

    private String actionCid;
    private String name;
    private int userId;

    public String getActionCid() {
        return actionCid;
    }

    public String getName() {
        return name;
    }

    public int getUserId() {
        return userId;
    }
}
