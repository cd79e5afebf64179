/*
 * Retrofit endpoints for course plans. Listing and adding use the course/ prefix, while delete,
 * edit and get use plan/, so a path change must touch the right group. add and edit send the same
 * category, counts and remark; add names its target with a studentId and edit with a planId.
 */
package com.telridex.tjxapp.network.service;

import com.telridex.tjxapp.base.BaseList;
import com.telridex.tjxapp.base.BaseResponse;
import com.telridex.tjxapp.mvp.model.CoursePlan;
import com.telridex.tjxapp.mvp.model.Null;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface CoursePlanService {

    /**
     * Pages one student's plans; pageIndex and pageSize go as form ints.
     */
    @FormUrlEncoded
    @POST("course/planList")
    Observable<BaseResponse<BaseList<CoursePlan>>> getList(@Field("studentId") String studentId, @Field("pageIndex") int pageIndex,
                                                           @Field("pageSize") int pageSize);

    /**
     * personalNum and groupusculeNum are primitive ints, so they are always sent, with 0 going out
     * as "0"; only the string fields can be left out by passing null.
     */
    @FormUrlEncoded
    @POST("course/addPlan")
    Observable<BaseResponse<CoursePlan>> add(@Field("studentId") String studentId, @Field("courseCid") String courseCid,
                                             @Field("personalNum") int personalNum, @Field("groupusculeNum") int groupusculeNum,
                                             @Field("remark") String remark);

    /**
     * A DELETE with planId in the query string; Retrofit skips a null query value, so a null id
     * sends the request without that parameter.
     */
    @DELETE("plan/delPlan")
    Observable<BaseResponse<Null>> delete(@Query("planId") String planId);

    /**
     * Same fields as add, but planId takes the place of studentId; the reply has no data (Null).
     */
    @FormUrlEncoded
    @POST("plan/editPlan")
    Observable<BaseResponse<Null>> edit(@Field("planId") String planId, @Field("courseCid") String courseCid,
                                        @Field("personalNum") int personalNum, @Field("groupusculeNum") int groupusculeNum,
                                        @Field("remark") String remark);

    /**
     * planId fills the path, and the reply is one CoursePlan.
     */
    @GET("plan/get/{planId}")
    Observable<BaseResponse<CoursePlan>> get(@Path("planId") String planId);
}
