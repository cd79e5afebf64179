/*
 * Retrofit endpoints that run a class: read the current one, start, fast-start, restart or end it,
 * swap a device, add a student to a batch, and page through records. Most calls send form fields,
 * while start and restart post a whole map as the body. Each returns a cold Observable, so a
 * request fires only when something subscribes.
 */
package com.telridex.tjxapp.network.service;

import com.telridex.tjxapp.base.BaseList;
import com.telridex.tjxapp.base.BaseResponse;
import com.telridex.tjxapp.mvp.model.ClassRecord;
import com.telridex.tjxapp.mvp.model.Null;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface ClassService {

    /**
     * A GET with no parameters; the payload is a loose string-to-string map, read by key.
     */
    @GET("class/nowClass")
    Observable<BaseResponse<Map<String, String>>> getNowClass();

    /**
     * The whole params map becomes the body, and the reply is a string map, unlike fastStart,
     * which returns a ClassRecord.
     */
    @POST("class/start")
    Observable<BaseResponse<Map<String, String>>> start(@Body Map<String, Object> params);

    /**
     * Sends position, studentId, serialNumber and venusId as form fields; the reply is a single
     * ClassRecord.
     */
    @FormUrlEncoded
    @POST("class/fastStart")
    Observable<BaseResponse<ClassRecord>> fastStart(@Field("position") String position, @Field("studentId") String studentId,
                                                    @Field("serialNumber") String serialNumber, @Field("venusId") String venusId);

    /**
     * recordIds is one form string, not a repeated field, so any joining of ids has to happen
     * before this call.
     */
    @FormUrlEncoded
    @POST("class/endClass")
    Observable<BaseResponse<Null>> endClass(@Field("recordIds") String recordIds);

    /**
     * Posts the params map as the body, the same way start does, but the reply has no data (Null).
     */
    @POST("class/restart")
    Observable<BaseResponse<Null>> restart(@Body Map<String, Object> params);

    /**
     * Sends recordId and serialNumber as form fields; nothing comes back but the status wrapper.
     */
    @FormUrlEncoded
    @POST("class/changeDevice")
    Observable<BaseResponse<Null>> changeDevice(@Field("recordId") String recordId, @Field("serialNumber") String serialNumber);

    /**
     * batchId, studentId and serialNumber go as form fields, and the reply carries one
     * ClassRecord.
     */
    @FormUrlEncoded
    @POST("class/addStudent")
    Observable<BaseResponse<ClassRecord>> addStudent(@Field("batchId") String batchId, @Field("studentId") String studentId,
                                                     @Field("serialNumber") String serialNumber);

    /**
     * Paged by studentId, with the same three fields as ClassRecordService.list but a different
     * path.
     */
    @FormUrlEncoded
    @POST("class/freshClassRecord")
    Observable<BaseResponse<BaseList<ClassRecord>>> freshClassRecord(@Field("studentId") String studentId, @Field("pageIndex") int pageIndex,
                                                                     @Field("pageSize") int pageSize);

    /**
     * Paged by batchId, not by studentId; the page size and index are ints, so they are always
     * sent.
     */
    @FormUrlEncoded
    @POST("class/processList")
    Observable<BaseResponse<BaseList<ClassRecord>>> getClassRecordList(@Field("batchId") String batchId, @Field("pageIndex") int pageIndex,
                                                                       @Field("pageSize") int pageSize);

    /**
     * Shares its path with ClassRecordService.getClassRecord but decodes into Map<String, Object>,
     * so callers read fields by key and cast the values themselves.
     */
    @GET("class/record/{recordId}")
    Observable<BaseResponse<Map<String, Object>>> getClassRecord(@Path("recordId") String recordId);
}
