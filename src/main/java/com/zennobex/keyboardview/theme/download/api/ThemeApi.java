/*
 * Retrofit interface with one GET request that returns the downloadable theme list wrapped in
 * ResultData.
 */
package com.zennobex.keyboardview.theme.download.api;

import com.zennobex.common.api.ResultData;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.Call;

public interface ThemeApi {

    @GET("theme/list/get")
    Call<ResultData<List<DownloadThemeApiItem>>> fetchThemeList();
}
