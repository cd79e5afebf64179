/*
 * Delivers a CoursePlan on success, or a tips string on failure.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseView;
import com.telridex.tjxapp.mvp.model.CoursePlan;

public interface CoursePlanDetailsView extends BaseView {
    void getSuccess(CoursePlan coursePlan);

    void getFail(String tips);
}
