package com.telridex.tjxapp.network.service;

import com.telridex.tjxapp.base.BaseResponse;
import com.telridex.tjxapp.mvp.model.ValidCode;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * key: register, bindMobile, checkMobile, resetPassword, updateMobile. ticket is null except for
 * updateMobile, where it is the accessKey of the checkMobile step.
 */
public interface ValidCodeService {

    @FormUrlEncoded
    @POST("validCode/send")
    Observable<BaseResponse<ValidCode>> sendCode(@Field("mobile") String mobile, @Field("key") String key,
                                                 @Field("ticket") String ticket);

    // 成功时返回 {"accessKey": ...}
    @FormUrlEncoded
    @POST("validCode/check")
    Observable<BaseResponse<Map<String, String>>> checkCode(@Field("mobile") String mobile, @Field("code") String code,
                                                            @Field("key") String key);

}
