package com.telridex.tjxapp.network.service;

import com.telridex.tjxapp.base.BaseList;
import com.telridex.tjxapp.base.BaseResponse;
import com.telridex.tjxapp.mvp.model.Device;
import com.telridex.tjxapp.mvp.model.Null;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * delete sends deviceId as a query parameter, since Retrofit forbids form fields on DELETE. In
 * add, a null argument drops that key from the form.
 */
public interface DeviceService {

    /**
     * 设备列表
     *
     * @param pageIndex 页码
     * @param pageSize 页面大小
     * @return 设备列表
     */
    @FormUrlEncoded
    @POST("device/list")
    Observable<BaseResponse<BaseList<Device>>> getList(@Field("pageIndex") int pageIndex,
                                                       @Field("pageSize") int pageSize);

    /**
     * 添加设备
     *
     * @param deviceType 设备类型
     * @param serialNumber 设备编号
     * @return null
     */
    @FormUrlEncoded
    @POST("device/add")
    Observable<BaseResponse<Null>> add(@Field("deviceType") String deviceType,
                                       @Field("serialNumber") String serialNumber);

    /**
     * 删除设备
     *
     * @param deviceId 设备id
     * @return null
     */
    @DELETE("device/del")
    Observable<BaseResponse<Null>> delete(@Query("deviceId") String deviceId);

}
