/*
 * Declares the Retrofit calls for the coach's account: sign-in by password or by a third-party
 * account, registration, mobile binding, password reset, profile update, logout and the settings
 * switches. Form-encoded methods send each argument as a named field. update and setting take a
 * FieldMap, so whatever keys the map holds are sent.
 */
package com.telridex.tjxapp.network.service;

import com.telridex.tjxapp.base.BaseResponse;
import com.telridex.tjxapp.mvp.model.Null;
import com.telridex.tjxapp.mvp.model.Setting;
import com.telridex.tjxapp.mvp.model.User;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

/**
 * The sign-in calls (login, otherLogin, bindMobile) answer with the session token in the
 * response header "token". accessKey is what ValidCodeService.checkCode gave for the mobile.
 */
public interface UserService {

    /**
     * The Observable here emits only the parsed body, so the token header is not visible through
     * this return value.
     */
    @FormUrlEncoded
    @POST("user/login")
    Observable<BaseResponse<User>> login(@Field("mobile") String mobile, @Field("password") String password);

    // 第三方登录, type 为 sina/qq/wechat, data 为平台返回的原始数据
    @FormUrlEncoded
    @POST("user/otherLogin")
    Observable<BaseResponse<User>> otherLogin(@Field("openId") String openId, @Field("nickName") String nickName,
                                              @Field("gender") String gender, @Field("avatar") String avatar,
                                              @Field("type") String type, @Field("data") String data);

    @GET("user/get")
    Observable<BaseResponse<User>> get();

    @FormUrlEncoded
    @POST("user/register")
    Observable<BaseResponse<Object>> register(@Field("realName") String realName, @Field("password") String password,
                                              @Field("sex") String sex, @Field("accessKey") String accessKey);

    @FormUrlEncoded
    @POST("user/bindMobile")
    Observable<BaseResponse<User>> bindMobile(@Field("accessKey") String accessKey, @Field("sex") String sex,
                                              @Field("realName") String realName);

    @FormUrlEncoded
    @POST("user/resetPassword")
    Observable<BaseResponse<Null>> resetPassword(@Field("accessKey") String accessKey, @Field("password") String password);

    // realName, birthDate, address, sex 或换绑手机的 accessKey
    @FormUrlEncoded
    @POST("user/update")
    Observable<BaseResponse<Null>> update(@FieldMap Map<String, String> params);

    /**
     * A bare POST that sends no parameters.
     */
    @POST("user/logout")
    Observable<BaseResponse<Null>> logout();

    @GET("user/setting")
    Observable<BaseResponse<Setting>> getSetting();

    /**
     * Each entry of params becomes its own form field, so one call can change a single switch or
     * several. The values are strings, matching Setting's map.
     */
    @FormUrlEncoded
    @POST("user/setting")
    Observable<BaseResponse<Null>> setting(@FieldMap Map<String, String> params);

}
