/*
 * Declares the three Retrofit POST endpoints for the strategy, the AES key and the upload. Each
 * one sends form-encoded fields.
 */
package com.zennobex.keyboardtrace.trace.upload;

import com.zennobex.common.api.ResultData;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The trace server (main API). Each request is a form; data is RequestUtils' body, or a package.
 */
public interface TraceUploadApi {

    /**
     * The strategy comes back as the whole response body; unlike the other two endpoints, it is
     * not wrapped in ResultData.
     */
    @FormUrlEncoded
    @POST("phoenix/trace/strategy")
    Call<TraceUploadStrategy> fetchUploadStrategy(@Field("data") String data);

    /**
     * The reply's data holds the key under "aes_key".
     */
    @FormUrlEncoded
    @POST("phoenix/trace/key")
    Call<ResultData<Map<String, String>>> fetchAesKey(@Field("data") String data);

    /**
     * type: aether, tesseract or scepter; data: the package, encrypted with the server's key.
     */
    @FormUrlEncoded
    @POST("phoenix/trace/upload")
    Call<ResultData<Object>> upload(@Field("type") String type, @Field("data") String data);
}
