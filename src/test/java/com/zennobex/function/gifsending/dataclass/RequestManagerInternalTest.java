/*
 * Checks that RequestManagerInternal, once initialised with the application, hands out a Retrofit
 * for the SOUND type whose calls reach the shared local server under the /demo-user/demo/ prefix.
 * Those calls must also carry the expected User-Agent prefix and use a 60000 ms read timeout. init
 * must run before getInstance, and the queued JSON is parsed into ResultData.
 */
package com.zennobex.function.gifsending.dataclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zennobex.common.api.ResultData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import testing.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerInternalTest {

    interface Sounds {
        @GET("sounds")
        Call<ResultData<String>> sounds();
    }

    @Test
    public void theServerSettingSendsTheCallToTheLocalServer() throws Exception {
        MockWebServer server = LocalServer.get();
        server.enqueue(new MockResponse().setBody("{\"error_code\":0,\"data\":\"click\"}"));
        RequestManagerInternal.init(RuntimeEnvironment.getApplication());
        Retrofit retrofit = RequestManagerInternal.getInstance()
                .obtainRetrofit(RequestManagerInternal.RetrofitType.SOUND);

        // execute() runs the call synchronously on the test thread.
        ResultData<String> result = retrofit.create(Sounds.class).sounds().execute().body();

        assertEquals("click", result.data);
        // takeRequest returns the request this call made, so its path and headers can be checked.
        RecordedRequest request = server.takeRequest();
        assertEquals("/demo-user/demo/sounds", request.getPath());
        assertTrue(request.getHeader("User-Agent").startsWith("io.megaapp.keyboard.ledrgb.pro/"));
        // callFactory is cast to OkHttpClient to read the read timeout the manager configured.
        assertEquals(60000, ((OkHttpClient) retrofit.callFactory()).readTimeoutMillis());
    }
}
