/*
 * Retrofit interface for a GET request that asks the server for dictionary upgrades, passing
 * locale, engine and dictionary list as query parameters.
 */
package app.dictionary;

import com.zennobex.common.api.ResultData;
import com.zennobex.common.domain.DictionaryItems;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface DictionaryUpgradeApi {
    @GET("phoenix/lm/upgrade")
    Call<ResultData<DictionaryItems>> checkUpgrade(
            @Query("locale") String locale,
            @Query("engine") String engine,
            @Query("dict") String dicts
    );
}
