/*
 * Retrofit endpoints to page through messages filtered by an int status, and to mark one message
 * read by its id.
 */
package com.telridex.tjxapp.network.service;

import com.telridex.tjxapp.base.BaseList;
import com.telridex.tjxapp.base.BaseResponse;
import com.telridex.tjxapp.mvp.model.Message;
import com.telridex.tjxapp.mvp.model.Null;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface MessageService {

    /**
     * All three fields are primitive ints, so each is always sent, including a status of 0.
     */
    @FormUrlEncoded
    @POST("message/list")
    Observable<BaseResponse<BaseList<Message>>> getList(@Field("pageIndex") int pageIndex,
                                                        @Field("pageSize") int pageSize,
                                                        @Field("status") int status);

    /**
     * messageId fills the path, and the reply has no data (Null).
     */
    @GET("message/read/{messageId}")
    Observable<BaseResponse<Null>> read(@Path("messageId") String messageId);

}
