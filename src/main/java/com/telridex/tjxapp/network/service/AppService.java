/*
 * Retrofit endpoints for app-level lookups, each returning an RxJava Observable of BaseResponse,
 * so no request is sent until a subscriber subscribes. checkVersion is a POST, but its version and
 * platform go in the URL query string, not in a body.
 */
package com.telridex.tjxapp.network.service;

import com.telridex.tjxapp.base.BaseResponse;
import com.telridex.tjxapp.mvp.model.City;
import com.telridex.tjxapp.mvp.model.Version;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface AppService {

    // 检查版本更新
    @POST("app/checkVersion")
    Observable<BaseResponse<Version>> checkVersion(@Query("version") String version, @Query("platform") String platform);

    // 获取html文件地址
    @POST("app/htmlfile")
    Observable<BaseResponse<Map<String, String>>> getHtmlFile();

    // 获取地址列表
    @GET("app/region")
    Observable<BaseResponse<ArrayList<City>>> getRegion();

}
