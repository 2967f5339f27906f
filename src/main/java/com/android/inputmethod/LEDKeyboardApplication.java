package com.android.inputmethod;

import android.app.Application;

import com.liulishuo.okdownload.OkDownload;
import com.zennobex.common.api.ApiServiceManager;
import com.zennobex.keyboardview.theme.download.ThemeDownloadManager;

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
        initDownloads();
        ThemeDownloadManager.getInstance().createNotificationChannel2(this);
    }

    /** okdownload's own start-up provider is not merged into this app's manifest. */
    private void initDownloads() {
        try {
            OkDownload.setSingletonInstance(new OkDownload.Builder(this).build());
        } catch (IllegalArgumentException alreadySet) {
            // one per process: an Application created again in the same process (tests) keeps it
        }
    }
}
