/*
 * Retrofit CallAdapter that exposes a Call<R> as LiveData<ApiResponse<R>>. responseType tells
 * Retrofit which body type to convert to. adapt wraps the call in a LiveDataCall, which enqueues
 * it the first time an observer becomes active.
 */
package com.zennobex.common.api;

import androidx.lifecycle.LiveData;

import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;

public class LiveDataCallAdapter<R> implements CallAdapter<R, LiveData<ApiResponse<R>>> {

    private final Type responseType;

    public LiveDataCallAdapter(Type responseType) {
        this.responseType = responseType;
    }

    @Override
    public Type responseType() {
        return responseType;
    }

    @Override
    public LiveData<ApiResponse<R>> adapt(Call<R> call) {
        return new LiveDataCall(this, call);
    }

}
