/*
 * Reads, saves and uploads images for a coach's cover through TeacherService. Each request is
 * switched with RetrofitUtils.thread2Main and subscribed with a ResponseSubscriber built on
 * mViewRef. Results are reported back to the CoachCoverView through mViewRef. The view reference
 * can be empty by the time a response arrives, so every callback reaches the view through safe
 * calls. The three methods share no state and can be called in any order.
 */
package com.telridex.tjxapp.mvp.presenter

import com.telridex.tjxapp.base.BasePresenter
import com.telridex.tjxapp.mvp.model.TeacherCover
import com.telridex.tjxapp.mvp.view.CoachCoverView
import com.telridex.tjxapp.network.service.TeacherService
import com.telridex.tjxapp.utils.ResponseSubscriber
import com.telridex.tjxapp.utils.RetrofitUtils
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class CoachCoverPresenter : BasePresenter<CoachCoverView>() {

    fun getCover() {
        val service = RetrofitUtils.getInstance().getService(TeacherService::class.java)
        service.teacherCover.compose(RetrofitUtils.thread2Main())
                .subscribe(object : ResponseSubscriber<TeacherCover>(mViewRef, false) {
                    override fun onSuccess(t: TeacherCover?) {
                        mViewRef?.get()?.getTeacherCoverSuccess(t)
                    }

                    override fun onError(e: Throwable) {
                        // The base error handling runs before the view is told, so both run on a
                        // failed fetch.
                        super.onError(e)
                        mViewRef?.get()?.getTeacherCoverFail(e)
                    }
                })
    }

    fun uploadImg(path: String) {
        val file = File(path)
        val body = RequestBody.create(MediaType.parse("image/*"), file)
        // The server receives the image under the form field named file, with the file's own name
        // as the filename.
        val part = MultipartBody.Part.createFormData("file", file.name, body)

        RetrofitUtils.getInstance().getService(TeacherService::class.java)
                .uploadPic(part).compose(RetrofitUtils.thread2Main())
                .subscribe(object : ResponseSubscriber<String>(mViewRef) {
                    override fun onSuccess(path: String) {
                        // This checks the view once more before delivering the path the server
                        // returned.
                        if (viewIsNotNull()) {
                            mViewRef?.get()?.uploadImgSuccess(path)
                        }
                    }
                })
    }

    fun setCover(list: MutableList<String>, content: String) {
        // userId keeps its default of 0 because only pictures and brief are set here.
        val teacherCover = TeacherCover(pictures = list, brief = content)

        RetrofitUtils.getInstance().getService(TeacherService::class.java)
                .setTeacherCover(teacherCover).compose(RetrofitUtils.thread2Main())
                .subscribe(object : ResponseSubscriber<TeacherCover>(mViewRef) {
                    override fun onSuccess(t: TeacherCover?) {
                        mViewRef?.get()?.setTeacherCoverSuccess(t)
                    }

                    // super.onError is not called here, unlike in getCover, so a failed save only
                    // reaches the view.
                    override fun onError(e: Throwable) {
                        mViewRef?.get()?.setTeacherCoverFail(e)
                    }
                })
    }
}
