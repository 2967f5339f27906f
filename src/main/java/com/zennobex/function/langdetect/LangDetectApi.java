/*
 * Retrofit GET call to phoenix/ld/get that sends char_set and engine as query parameters and emits
 * the wrapped detection response through an Observable.
 */
package com.zennobex.function.langdetect;

import com.zennobex.common.api.ResultData;
import com.zennobex.function.langdetect.domain.LangDetectResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface LangDetectApi {

    @GET("phoenix/ld/get")
    Observable<ResultData<LangDetectResponse>> getLangDetectResult(@Query("char_set") String char_set, @Query("engine") String engine);

}
