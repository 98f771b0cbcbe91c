package com.bramerel.animation.video.editor.effects.api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The app's API. Every reply is a plain body: the update info is JSON, the others are JSON
 * encrypted with crypto.Encode.
 */
public interface ApiService {

    @GET("update")
    Call<ResponseBody> getUpdateInfo();

    @FormUrlEncoded
    @POST("token")
    Call<ResponseBody> getToken(@Field("device_id") String deviceId, @Field("referral_code") String referralCode);

    @FormUrlEncoded
    @POST("operations")
    Call<ResponseBody> getOperations(@Field("token") String token);

    @FormUrlEncoded
    @POST("download")
    Call<ResponseBody> recordDownload(@Field("token") String token, @Field("id") String operationId);

    @FormUrlEncoded
    @POST("melodies")
    Call<ResponseBody> getMelodies(@Field("token") String token);
}
