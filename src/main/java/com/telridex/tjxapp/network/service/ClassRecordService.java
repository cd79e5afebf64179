/*
 * Retrofit endpoints that read class records: a paged form-encoded list for one student, and a
 * single record fetched by the id in its path.
 */
package com.telridex.tjxapp.network.service;

import com.telridex.tjxapp.base.BaseList;
import com.telridex.tjxapp.base.BaseResponse;
import com.telridex.tjxapp.mvp.model.ClassRecord;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface ClassRecordService {

    @FormUrlEncoded
    @POST("class/classRecordList")
    Observable<BaseResponse<BaseList<ClassRecord>>> list(@Field("studentId") String studentId, @Field("pageIndex") int pageIndex,
                                                         @Field("pageSize") int pageSize);

    /**
     * Same class/record/{recordId} path as ClassService.getClassRecord, but here the payload is
     * bound to the ClassRecord model, not to a raw map.
     */
    @GET("class/record/{recordId}")
    Observable<BaseResponse<ClassRecord>> getClassRecord(@Path("recordId") String recordId);

}
