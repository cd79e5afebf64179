/*
 * These are the callbacks CoachCoverPresenter calls: fetching and saving the cover report success
 * or failure, while an upload reports only success.
 */
package com.telridex.tjxapp.mvp.view

import com.telridex.tjxapp.base.BaseView
import com.telridex.tjxapp.mvp.model.TeacherCover

interface CoachCoverView: BaseView {
    fun getTeacherCoverSuccess(t: TeacherCover?)
    fun getTeacherCoverFail(e: Throwable)
    fun uploadImgSuccess(path: String)
    fun setTeacherCoverSuccess(t: TeacherCover?)
    fun setTeacherCoverFail(e: Throwable)
}
