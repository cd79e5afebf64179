/*
 * Retrofit endpoints for a hub monitor: create one, add to it, remove devices, fetch its data and
 * check hubs. Most calls return Observables, but getData returns a Call, which the caller must run
 * itself.
 */
package com.telridex.tjxapp.network.service;

import com.telridex.tjxapp.base.BaseResponse;
import com.telridex.tjxapp.mvp.model.Data;
import com.telridex.tjxapp.mvp.model.Null;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface HubService {

    /**
     * The body is the caller's map, and the reply is a string map read by key.
     */
    @POST("tt/hub/moniter")
    Observable<BaseResponse<Map<String, String>>> moniter(@Body Map<String, Object> params);

    @POST("tt/hub/addMoniter")
    Observable<BaseResponse<Null>> addMoniter(@Body Map<String, Object> params);

    /**
     * moniterId and devices go as form fields; devices is one string, not a list.
     */
    @FormUrlEncoded
    @POST("tt/hub/removeMoniter")
    Observable<BaseResponse<Null>> removeMoniter(@Field("moniterId") String moniterId, @Field("devices") String devices);

    /**
     * Returns a Call, not an Observable, so the caller runs it with execute() or enqueue(); each
     * Call runs only once and must be cloned to repeat.
     */
    @FormUrlEncoded
    @POST("tt/hub/getData")
    Call<BaseResponse<Data<List<Data.DataBean>>>> getData(@Field("moniterId") String moniterId, @Field("lastTime") String lastTime);

    /**
     * devices goes in the query string, and the reply payload is a single String.
     */
    @POST("tt/hub/checkHub")
    Observable<BaseResponse<String>> checkHub(@Query("devices") String devices);
}
