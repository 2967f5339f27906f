/*
 * Checks that Robolectric's start-up creates LEDKeyboardApplication as the running application
 * returned by getInstance, and that ApiServiceManager already holds a Retrofit instance without
 * any further call.
 */
package com.android.inputmethod;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.zennobex.common.api.ApiServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LEDKeyboardApplicationTest {

    @Test
    public void startUpMakesTheApplicationAndItsServicesAvailable() {
        assertSame(RuntimeEnvironment.getApplication(), LEDKeyboardApplication.getInstance());
        assertNotNull(ApiServiceManager.getInstance().getRetrofit());
    }
}
