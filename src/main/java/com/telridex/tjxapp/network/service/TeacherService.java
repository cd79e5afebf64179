/*
 * Declares the Retrofit calls for a coach's profile, the skill and label choices, profile edits
 * and the cover. Each returns an RxJava Observable of a BaseResponse. With Retrofit's Rx adapter,
 * the request is sent only when that Observable is subscribed to.
 */
package com.telridex.tjxapp.network.service;

import com.telridex.tjxapp.base.BaseResponse;
import com.telridex.tjxapp.mvp.model.Null;
import com.telridex.tjxapp.mvp.model.Teacher;
import com.telridex.tjxapp.mvp.model.TeacherCover;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

/**
 * 教练的展示资料和封面
 */
public interface TeacherService {

    @GET("teacher/info")
    Observable<BaseResponse<Teacher>> getTeacherInfo();

    @GET("teacher/skillList")
    Observable<BaseResponse<List<String>>> getSkillList();

    @GET("teacher/labelList")
    Observable<BaseResponse<List<String>>> getLabelList();

    /**
     * key: intro, skills, labels (comma-joined), or case, authentication, gyms, whose value is the
     * JSON text of the whole list.
     */
    @FormUrlEncoded
    @POST("teacher/edit")
    Observable<BaseResponse<Null>> edit(@Field("key") String key, @Field("value") String value);

    @GET("teacher/cover")
    Observable<BaseResponse<TeacherCover>> getTeacherCover();

    // 返回图片地址
    @Multipart
    @POST("teacher/uploadPic")
    Observable<BaseResponse<String>> uploadPic(@Part MultipartBody.Part file);

    /**
     * Sends the cover object as the request body, serialized by the converter Retrofit is
     * configured with, unlike the form-encoded edit.
     */
    @POST("teacher/setCover")
    Observable<BaseResponse<TeacherCover>> setTeacherCover(@Body TeacherCover cover);

}
