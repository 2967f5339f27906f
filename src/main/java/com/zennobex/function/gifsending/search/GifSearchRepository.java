/*
 * Runs one synchronous GIF search through GifApi on the default Retrofit from
 * RequestManagerInternal, asking for 50 results from a given offset. Because call.execute blocks,
 * callers run it off the main thread, as the paging data source does. The single instance is
 * created eagerly in a static field, and Companion.getInstance returns that same object.
 */
package com.zennobex.function.gifsending.search;

import com.android.inputmethod.LEDKeyboardApplication;
import com.zennobex.function.gifsending.dataclass.RequestManagerInternal;

import app.gif.api.GifApi;

import kotlin.jvm.internal.DefaultConstructorMarker;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class GifSearchRepository {
    public static final GifSearchRepository.Companion Companion = new GifSearchRepository.Companion(null);
    private static final GifSearchRepository instance = new GifSearchRepository();

    /**
     * Blocks on the network. Returns null for an empty keyword, an unsuccessful response, a
     * missing body, or any exception.
     */
    public final GifSearchResult search(String keyword, int offset) {
        if (keyword.equals("")) {
            return null;
        } else {
            // Calling init before each request keeps getInstance from throwing; it refreshes the
            // stored context, but the singleton is built only once.
            RequestManagerInternal.init(LEDKeyboardApplication.getInstance());
            RequestManagerInternal requestManager = RequestManagerInternal.getInstance();
            Retrofit retrofit = requestManager.obtainRetrofit();
            GifApi gifApi = retrofit.create(GifApi.class);

            // Page size requested per call; the server's next offset then decides where the
            // following page starts.
            final int GET_NUM = 50;

            Call<GifSearchResult> call = gifApi.searchGifs(keyword, GET_NUM, offset);

            try {
                Response<GifSearchResult> response = call.execute();

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // Marks that a real response body arrived, unlike a locally created result
                        // whose flag starts true.
                        response.body().setNoResult(false);

                        if (response.body().getGifs() != null) {
                            return response.body();
                        }
                        // A body without a results list becomes an empty result whose noResult
                        // flag is still true.
                        return new GifSearchResult();
                    }
                }
                return null;

            } catch (Exception e) {
                return null;
            }
        }
    }

    public static final GifSearchRepository getInstance() {
        return instance;
    }

    public static final class Companion {
        public final GifSearchRepository getInstance() {
            return GifSearchRepository.getInstance();
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
