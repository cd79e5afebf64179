/*
 * Adds nothing to BaseListView's callbacks; it only fixes the item type to Student.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseListView;
import com.telridex.tjxapp.mvp.model.Student;

public interface SelectStudentView extends BaseListView<Student> {
}
