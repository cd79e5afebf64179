/*
 * Callbacks for a presenter to report an uploaded Image, a fetched Teacher, or a completed add
 * with no payload.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseView;
import com.telridex.tjxapp.mvp.model.Image;
import com.telridex.tjxapp.mvp.model.Teacher;

public interface RelatedCertificationView extends BaseView {

    void uploadSuccess(Image image);

    void getTeacherSuccess(Teacher teacher);

    void addSuccess();

}
