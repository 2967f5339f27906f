/*
 * Retrofit adapter factory for service methods declared as LiveData<ApiResponse<X>>. It checks the
 * declared type and creates a LiveDataCallAdapter for X.
 */
package com.zennobex.common.api;

import androidx.lifecycle.LiveData;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;

public class LiveDataCallAdapterFactory extends CallAdapter.Factory {

    @Override
    public CallAdapter<?, ?> get(
            Type type,
            Annotation[] annotationArray,
            Retrofit retrofit
    ) {
        // Returning null lets Retrofit try the other registered adapter factories for non-LiveData
        // return types.
        if (CallAdapter.Factory.getRawType(type) != LiveData.class) {
            return null;
        }

        // For LiveData<ApiResponse<User>>, observableType is ApiResponse<User>. A raw LiveData
        // without a type argument would fail this cast.
        Type observableType = CallAdapter.Factory.getParameterUpperBound(0, (ParameterizedType) type);
        Class rawObservableType = CallAdapter.Factory.getRawType(observableType);
        if (rawObservableType != ApiResponse.class) {
            throw new IllegalArgumentException("type must be a resource");
        }
        // A raw ApiResponse gives no body type, so it is rejected here.
        if (!(observableType instanceof ParameterizedType)) {
            throw new IllegalArgumentException("resource must be parameterized");
        }
        // Extracts User from ApiResponse<User>; that is the type the converter decodes into.
        Type bodyType = CallAdapter.Factory.getParameterUpperBound(0, (ParameterizedType) observableType);
        return new LiveDataCallAdapter<>(bodyType);
    }

}
