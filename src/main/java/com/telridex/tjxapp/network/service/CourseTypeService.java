/*
 * Retrofit endpoints to add, page, edit and delete course categories; edit and delete name the
 * category by courseCid.
 */
package com.telridex.tjxapp.network.service;

import com.telridex.tjxapp.base.BaseList;
import com.telridex.tjxapp.base.BaseResponse;
import com.telridex.tjxapp.mvp.model.CourseType;
import com.telridex.tjxapp.mvp.model.Null;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface CourseTypeService {

    /**
     * The payload type is plain Object, so callers get whatever structure the converter produces
     * and must inspect it themselves.
     */
    @FormUrlEncoded
    @POST("course/addCategory")
    Observable<BaseResponse<Object>> addCourseType(@Field("name") String name, @Field("intro") String intro);

    @FormUrlEncoded
    @POST("course/categoryList")
    Observable<BaseResponse<BaseList<CourseType>>> getCourseTypeList(@Field("pageIndex") int pageIndex, @Field("pageSize") int pageSize);

    /**
     * courseCid, name and intro go as form fields; a null name or intro is left out of the form by
     * Retrofit.
     */
    @FormUrlEncoded
    @POST("course/editCategory")
    Observable<BaseResponse<Null>> editCourseType(@Field("courseCid") String courseCid, @Field("name") String name, @Field("intro") String intro);

    /**
     * A POST with courseCid in the query string and no form body.
     */
    @POST("course/delCourseCategory")
    Observable<BaseResponse<Null>> delCourseCategory(@Query("courseCid") String courseCid);

}
