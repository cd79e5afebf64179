package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseListView;
import com.telridex.tjxapp.mvp.model.CoursePlan;

/**
 * deleteSuccess receives the id of the deleted plan.
 */
public interface CoursePlanView extends BaseListView<CoursePlan> {
    void deleteSuccess(String planId);
}
