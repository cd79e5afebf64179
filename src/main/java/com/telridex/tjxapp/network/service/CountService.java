/*
 * Two count lookups: an overall count by GET, and a per-student count by POST with studentId in
 * the query string.
 */
package com.telridex.tjxapp.network.service;

import com.telridex.tjxapp.base.BaseResponse;
import com.telridex.tjxapp.mvp.model.Count;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface CountService {

    @GET("count/index")
    Observable<BaseResponse<Count>> getCount();

    @POST("count/studentCount")
    Observable<BaseResponse<Count>> getStudentCount(@Query("studentId") String studentId);

}
