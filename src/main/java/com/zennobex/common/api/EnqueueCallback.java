/*
 * Retrofit callback owned by one LiveDataCall. It wraps both outcomes, a response or a thrown
 * error, in an ApiResponse and hands it over with postValue, which may be called from the thread
 * Retrofit runs callbacks on.
 */
package com.zennobex.common.api;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class EnqueueCallback implements Callback {
    final LiveDataCall liveDataCall;

    EnqueueCallback(LiveDataCall liveDataCall) {
        this.liveDataCall = liveDataCall;
    }

    @Override
    public void onFailure(Call call, Throwable error) {
        liveDataCall.postValue(new ApiResponse(error));
    }

    @Override
    public void onResponse(Call call, Response response) {
        liveDataCall.postValue(new ApiResponse(response));
    }

}
