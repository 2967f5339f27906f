package com.android.inputmethod;

import android.app.Application;

import com.zennobex.common.api.ApiServiceManager;
import com.zennobex.keyboardtrace.KeyboardTrace;

/**
 * The application: holds the process-wide instance and runs the start-up of the singletons that
 * need a Context ("Agent.init()") before any screen or the keyboard service asks for them.
 */
public class LEDKeyboardApplication extends Application {

    private static LEDKeyboardApplication instance;

    public static LEDKeyboardApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ApiServiceManager.init(this);
        KeyboardTrace.init(this);
    }
}
