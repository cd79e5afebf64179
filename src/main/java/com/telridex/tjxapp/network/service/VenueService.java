/*
 * Retrofit declarations for the coach's venues: listing, adding, editing, deleting, the default
 * venue and venues near a point. Each call returns an rx Observable of the server's BaseResponse
 * envelope.
 */
package com.telridex.tjxapp.network.service;

import com.telridex.tjxapp.base.BaseResponse;
import com.telridex.tjxapp.mvp.model.Null;
import com.telridex.tjxapp.mvp.model.Venue;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 场馆. defaultVenue is 1 for the coach's default venue, else 0.
 */
public interface VenueService {

    @GET("venue/list")
    Observable<BaseResponse<List<Venue>>> list();

    @FormUrlEncoded
    @POST("venue/add")
    Observable<BaseResponse<Venue>> add(@Field("name") String name, @Field("address") String address,
                                        @Field("province") String province, @Field("city") String city,
                                        @Field("district") String district, @Field("latitude") String latitude,
                                        @Field("longitude") String longitude, @Field("defaultVenue") Integer defaultVenue);

    /**
     * Takes the same fields as add, plus the venueId of the row to change.
     */
    @FormUrlEncoded
    @POST("venue/update")
    Observable<BaseResponse<Venue>> update(@Field("venueId") String venueId, @Field("name") String name,
                                           @Field("address") String address, @Field("province") String province,
                                           @Field("city") String city, @Field("district") String district,
                                           @Field("latitude") String latitude, @Field("longitude") String longitude,
                                           @Field("defaultVenue") Integer defaultVenue);

    /**
     * The content type is Null, so only the response's outcome carries meaning.
     */
    @FormUrlEncoded
    @POST("venue/del")
    Observable<BaseResponse<Null>> delete(@Field("venueId") String venueId);

    // 默认场馆, 没有时 content 为 null
    @GET("venue/default")
    Observable<BaseResponse<Venue>> getDefault();

    // 附近的场馆
    @FormUrlEncoded
    @POST("venue/nearBy")
    Observable<BaseResponse<Venue>> nearBy(@Field("latitude") String latitude, @Field("longitude") String longitude);

}
