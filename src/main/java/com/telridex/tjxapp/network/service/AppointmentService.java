/*
 * Retrofit endpoints for appointments: calendar and course queries over an order date range,
 * lookup by id, and add, cancel, transfer and settings changes. Calls marked FormUrlEncoded send
 * their @Field arguments as a form body. add and set send a whole map through the configured
 * converter, and cancel puts its id in the query string. Each call returns a cold Observable, and
 * the write calls use the Null model as their payload type.
 */
package com.telridex.tjxapp.network.service;

import com.telridex.tjxapp.base.BaseList;
import com.telridex.tjxapp.base.BaseResponse;
import com.telridex.tjxapp.mvp.model.Appointment;
import com.telridex.tjxapp.mvp.model.AppointmentCalendar;
import com.telridex.tjxapp.mvp.model.CourseToday;
import com.telridex.tjxapp.mvp.model.Null;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface AppointmentService {

    /**
     * Sends the begin and end date strings as form fields and gets back a list wrapper of calendar
     * entries.
     */
    @FormUrlEncoded
    @POST("appointment/calendar")
    Observable<BaseResponse<BaseList<AppointmentCalendar>>> getCalendar(@Field("orderBeginDate") String orderBeginDate, @Field("orderEndDate") String orderEndDate);

    /**
     * appointmentId fills the {appointmentId} path segment; if it is null, Retrofit throws while
     * it builds the request.
     */
    @GET("appointment/get/{appointmentId}")
    Observable<BaseResponse<Appointment>> get(@Path("appointmentId") String appointmentId);

    /**
     * Same date range as courseList, but it adds pageIndex and pageSize form fields, which
     * courseList does not send.
     */
    @FormUrlEncoded
    @POST("appointment/course")
    Observable<BaseResponse<BaseList<Appointment>>> course(@Field("orderBeginDate") String orderBeginDate, @Field("orderEndDate") String orderEndDate,
                                                           @Field("pageIndex") int pageIndex, @Field("pageSize") int pageSize);

    @FormUrlEncoded
    @POST("appointment/courseList")
    Observable<BaseResponse<BaseList<CourseToday>>> courseList(@Field("orderBeginDate") String orderBeginDate, @Field("orderEndDate") String orderEndDate);

    /**
     * The whole map is converted into the request body, so the caller picks every field name and
     * value type.
     */
    @POST("appointment/add")
    Observable<BaseResponse<Null>> appointment(@Body Map<String, Object> params);

    /**
     * The id goes in the query string, so this PUT carries no form or map payload.
     */
    @PUT("appointment/cancel")
    Observable<BaseResponse<Null>> cancel(@Query("appointmentId") String appointmentId);

    @FormUrlEncoded
    @PUT("appointment/transfer")
    Observable<BaseResponse<Null>> transfer(@Field("appointmentId") String appointmentId, @Field("orderBeginDate") String orderBeginDate,
                                      @Field("orderEndDate") String orderEndDate, @Field("remark") String remark);

    /**
     * PUT counterpart of add; the map's keys become the body's field names, so callers must use
     * the names the server reads.
     */
    @PUT("appointment/set")
    Observable<BaseResponse<Null>> setAppointment(@Body Map<String, Object> params);

    /**
     * status is an int form field, so it is always sent; the page fields and the two date strings
     * go beside it.
     */
    @FormUrlEncoded
    @POST("appointment/list")
    Observable<BaseResponse<BaseList<Appointment>>> getList(@Field("status") int status, @Field("pageIndex") int pageIndex, @Field("pageSize") int pageSize,
                                                            @Field("orderBeginDate") String orderBeginDate, @Field("orderEndDate") String orderEndDate);

}
