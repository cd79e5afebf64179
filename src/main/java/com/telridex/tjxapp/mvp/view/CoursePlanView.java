package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseListView;
import com.telridex.tjxapp.mvp.model.CoursePlan;

/**
 * deleteSuccess receives a message string rather than an id.
 */
public interface CoursePlanView extends BaseListView<CoursePlan> {
    void deleteSuccess(String message);
}
