/*
 * CourseType list view plus deleteSuccess carrying an id string.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseListView;
import com.telridex.tjxapp.mvp.model.CourseType;

public interface CourseTypeView extends BaseListView<CourseType> {
    void deleteSuccess(String id);
}
