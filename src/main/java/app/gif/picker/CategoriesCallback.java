/*
 * Passes the result of a Retrofit category request to a CategoriesListener. A response with a body
 * goes to onLoaded, while a failure or a missing body both go to onEmpty, so the listener cannot
 * tell the two apart.
 */
package app.gif.picker;

import com.zennobex.function.gifsending.send.gif.GifCategoryItems;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback de Retrofit para la carga de categorías de gifs.
 */
public final class CategoriesCallback implements Callback<GifCategoryItems> {
    final GifRepository.CategoriesListener listener;

    CategoriesCallback(GifRepository.CategoriesListener categoriesListener) {
        listener = categoriesListener;
    }

    @Override
    public void onFailure(Call<GifCategoryItems> call, Throwable th) {
        Intrinsics.checkParameterIsNotNull(call, "call");
        Intrinsics.checkParameterIsNotNull(th, "t");
        listener.onEmpty();
    }

    @Override
    public void onResponse(Call<GifCategoryItems> call, Response<GifCategoryItems> response) {
        Intrinsics.checkParameterIsNotNull(call, "call");
        Intrinsics.checkParameterIsNotNull(response, "response");
        // body() is also null for non-2xx responses, so HTTP errors end in onEmpty as well.
        if (response.body() != null) {
            listener.onLoaded(response.body());
        } else {
            listener.onEmpty();
        }
    }
}
