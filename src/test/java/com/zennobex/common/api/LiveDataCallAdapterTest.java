/*
 * Checks that a Retrofit interface declared to return LiveData of ApiResponse, built from the
 * shared ApiServiceManager Retrofit, delivers one response per call. A 200 carries the parsed body
 * and the links from the Link header; a 500 carries a null body and an empty link map. Each test
 * queues its reply on the shared local server before calling, and observe attaches a forever
 * observer, polls for the value and detaches.
 */
package com.zennobex.common.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import retrofit2.http.GET;
import testing.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class LiveDataCallAdapterTest {

    interface Items {
        @GET("items")
        LiveData<ApiResponse<ResultData<String>>> items();
    }

    private static ApiResponse<ResultData<String>> observe(LiveData<ApiResponse<ResultData<String>>> data)
            throws InterruptedException {
        // Holds the first response the observer receives; the polling loop reads it.
        AtomicReference<ApiResponse<ResultData<String>>> value = new AtomicReference<>();
        Observer<ApiResponse<ResultData<String>>> observer = value::set;
        data.observeForever(observer);
        // Polls at most 250 times 20 ms, about five seconds, idling the main looper each round so
        // a value posted from the network thread is delivered. The loop stops as soon as a
        // response arrives; a timeout returns null.
        for (int i = 0; i < 250 && value.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Detaching keeps the LiveData from holding this observer after the helper returns.
        data.removeObserver(observer);
        return value.get();
    }

    @Test
    public void aSuccessfulCallDeliversTheBodyAndTheLinks() throws Exception {
        LocalServer.get().enqueue(new MockResponse()
                .setHeader("Link", "<http://127.0.0.1/items?page=2>; rel=\"next\"")
                .setBody("{\"error_code\":0,\"data\":\"first page\"}"));
        Items items = ApiServiceManager.getInstance().getRetrofit().create(Items.class);

        ApiResponse<ResultData<String>> response = observe(items.items());

        assertEquals("first page", response.body.data);
        // Links are keyed by the rel value, here next, and map to the URL inside the angle
        // brackets.
        assertEquals("http://127.0.0.1/items?page=2", response.links.get("next"));
    }

    @Test
    public void aFailedCallDeliversNoBodyAndNoLinks() throws Exception {
        LocalServer.get().enqueue(new MockResponse().setResponseCode(500).setBody("server down"));
        Items items = ApiServiceManager.getInstance().getRetrofit().create(Items.class);

        ApiResponse<ResultData<String>> response = observe(items.items());

        assertNull(response.body);
        // A failed call still yields a response object, so links is an empty map rather than null.
        assertTrue(response.links.isEmpty());
    }
}
