/*
 * A student list view that adds a delete-success callback to the BaseListView callbacks.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseListView;
import com.telridex.tjxapp.mvp.model.Student;

public interface StudentView extends BaseListView<Student> {

    void deleteSuccess();

}
