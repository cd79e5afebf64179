/*
 * Retrofit endpoints for action items grouped under a parentId: page through them with a keyword,
 * or add a named one.
 */
package com.telridex.tjxapp.network.service;

import com.telridex.tjxapp.base.BaseList;
import com.telridex.tjxapp.base.BaseResponse;
import com.telridex.tjxapp.mvp.model.Project;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface ProjectService {

    /**
     * Retrofit leaves a null keyword or parentId out of the form, so either can be dropped by
     * passing null.
     */
    @FormUrlEncoded
    @POST("action/list")
    Observable<BaseResponse<BaseList<Project>>> getList(@Field("parentId") String parentId,
                                                        @Field("pageIndex") int pageIndex,
                                                        @Field("pageSize") int pageSize,
                                                        @Field("keyword") String keyword);

    /**
     * Sends parentId and name as form fields, and the reply carries one Project.
     */
    @FormUrlEncoded
    @POST("action/add")
    Observable<BaseResponse<Project>> add(@Field("parentId") String parentId,
                                          @Field("name") String name);
}
