/*
 * Retrofit endpoints for measurement data: upload body tests, FMS results and heart-rate samples,
 * fetch them by id, attach remarks, bind a scanned QR code, and compare or dump records. Uploads
 * post whole maps or lists as the body, while lookups use a path id or form fields. Several
 * replies are loose maps, so callers read the results by key.
 */
package com.telridex.tjxapp.network.service;

import com.telridex.tjxapp.base.BaseResponse;
import com.telridex.tjxapp.mvp.model.BodyTest;
import com.telridex.tjxapp.mvp.model.BodyTestContrast;
import com.telridex.tjxapp.mvp.model.FMS;
import com.telridex.tjxapp.mvp.model.Null;
import com.telridex.tjxapp.mvp.model.PostDataModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface DataService {

    /**
     * Map values are Object, so nested or numeric values reach the converter unchanged; the reply
     * is a string-to-string HashMap.
     */
    @POST("data/upBodyTest")
    Observable<BaseResponse<HashMap<String, String>>> upBodyTest(@Body Map<String, Object> bodyTestMap);

    /**
     * Unlike upBodyTest, this map holds only strings, so every value must already be text.
     */
    @POST("data/addFMS")
    Observable<BaseResponse<HashMap<String, String>>> addFMS(@Body Map<String, String> fmsMap);

    /**
     * fmsId fills the path, and the reply is the typed FMS model; remarkFMS writes to the same id.
     */
    @GET("data/getFms/{fmsId}")
    Observable<BaseResponse<FMS>> getFMS(@Path("fmsId") String fmsId);

    /**
     * dataId is the same key remarkBodyTest uses; a null value makes Retrofit throw while it
     * builds the path.
     */
    @GET("data/getBodyTest/{dataId}")
    Observable<BaseResponse<BodyTest>> getBodyTest(@Path("dataId") String dataId);

    /**
     * 获取体测对比数据
     */
    @FormUrlEncoded
    @POST("data/getBodyTestContrast")
    Observable<BaseResponse<BodyTestContrast>> getBodyTestContrast(@Field("recordId") String recordId);

    /**
     * Posts the whole list of PostDataModel items in one request; the reply is a list of loosely
     * typed maps.
     */
    @POST("data/upHeart")
    Observable<BaseResponse<List<Map<String, Object>>>> postDatas(@Body List<PostDataModel> dataList);

    /**
     * 扫描二维码绑定体测数据
     */
    @FormUrlEncoded
    @POST("data/scanBodyTest")
    Observable<BaseResponse<HashMap<String, Object>>> scanBodyTest(@Field("studentId") String studentId, @Field("qrCode") String qrCode);

    /**
     * 获取该课程附近同学的体测数据
     */
    @FormUrlEncoded
    @POST("data/getNearByBodyTestData")
    Observable<BaseResponse<Object>> getNearByBodyTestData(@Field("recordId") String recordId);

    /**
     * FMS备注
     */
    @FormUrlEncoded
    @POST("data/remarkFms")
    Observable<BaseResponse<Null>> remarkFMS(@Field("fmsId") String fmsId, @Field("remark") String remark);

    /**
     * 体测数据备注
     */
    @FormUrlEncoded
    @POST("data/remarkBodyTest")
    Observable<BaseResponse<Null>> remarkBodyTest(@Field("dataId") String dataId, @Field("remark") String remark);

    /**
     * 心率数据转储
     */
    @POST("data/getHeartRateDump")
    Observable<BaseResponse<Map<String, Object>>> getHeartRateDump(@Query("recordId") String recordId,
                                                                   @Query("studentId") String studentId);
}
