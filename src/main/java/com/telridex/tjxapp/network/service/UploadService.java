package com.telridex.tjxapp.network.service;

import com.telridex.tjxapp.base.BaseResponse;
import com.telridex.tjxapp.mvp.model.Image;

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

/**
 * Uploads go as the multipart field "file". The files are served back at the returned url.
 */
public interface UploadService {

    // 头像, 返回 {"url": ...}
    @Multipart
    @POST("upload/headImg")
    Observable<BaseResponse<Map<String, String>>> uploadHeadImg(@Part MultipartBody.Part file);

    // 展示墙图片
    @Multipart
    @POST("upload/teacherShow")
    Observable<BaseResponse<Image>> uploadteacherShow(@Part MultipartBody.Part file);

    // 删除展示墙图片
    @FormUrlEncoded
    @POST("upload/del")
    Observable<BaseResponse<Map<String, String>>> del(@Field("fileId") String fileId);

    @Multipart
    @POST("upload/pic")
    Observable<BaseResponse<Image>> uploadPic(@Part MultipartBody.Part file);

}
