/*
 * Retrofit endpoints for students: page and search, add by form or by QR code, update, delete, and
 * page through their body-test and FMS data. addStudent is overloaded, and the two overloads reach
 * different paths: the six-field one posts to student/add and the one-argument one to
 * student/codeAdd.
 */
package com.telridex.tjxapp.network.service;

import com.telridex.tjxapp.base.BaseList;
import com.telridex.tjxapp.base.BaseResponse;
import com.telridex.tjxapp.mvp.model.BodyTestAndFMS;
import com.telridex.tjxapp.mvp.model.Null;
import com.telridex.tjxapp.mvp.model.Student;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface StudentService {

    /**
     * A null keyword is left out of the form by Retrofit, while the two paging ints are always
     * sent.
     */
    @FormUrlEncoded
    @POST("student/list")
    Observable<BaseResponse<BaseList<Student>>> getList(@Field("pageIndex") int pageIndex, @Field("pageSize") int pageSize,
                                                        @Field("keyword") String keyword);

    /**
     * Every field, height and birth date included, is a string, so the caller must do any
     * formatting before the call.
     */
    @FormUrlEncoded
    @POST("student/add")
    Observable<BaseResponse<Student>> addStudent(@Field("mobile") String mobile, @Field("realName") String realName,
                                                 @Field("lastHeight") String lastHeight, @Field("address") String address,
                                                 @Field("birthDate") String birthDate, @Field("sex") String sex);

    /**
     * Chosen when a single String is passed, and that string goes out only as qrCode.
     */
    @FormUrlEncoded
    @POST("student/codeAdd")
    Observable<BaseResponse<Student>> addStudent(@Field("qrCode") String qrCode);

    /**
     * studentId goes in the query string of a POST with no form body.
     */
    @POST("student/del")
    Observable<BaseResponse<Null>> delStudent(@Query("studentId") String studentId);

    /**
     * Same fields as addStudent plus studentId, but in a different order: lastHeight comes last
     * here and third in addStudent, so check argument positions.
     */
    @FormUrlEncoded
    @POST("student/update")
    Observable<BaseResponse<Student>> updateStudent(@Field("studentId") String studentId, @Field("mobile") String mobile,
                                                    @Field("realName") String realName, @Field("address") String address,
                                                    @Field("birthDate") String birthDate, @Field("sex") String sex,
                                                    @Field("lastHeight") String lastHeight);

    /**
     * Pages one student's entries, each one decoded as a BodyTestAndFMS.
     */
    @FormUrlEncoded
    @POST("student/data")
    Observable<BaseResponse<BaseList<BodyTestAndFMS>>> getDataList(@Field("studentId") String studentId, @Field("pageIndex") int pageIndex,
                                                                   @Field("pageSize") int pageSize);

}
