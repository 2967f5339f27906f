/*
 * Process-wide application object that stores itself for static access and starts the shared
 * services in a fixed order in onCreate. The context-dependent managers come first, so languages
 * are loaded before the download, trace and language detection services start. It also supplies
 * WorkManager's configuration itself, with all defaults.
 */
package com.android.inputmethod;

import android.app.Application;

import androidx.work.Configuration;

import com.liulishuo.okdownload.OkDownload;
import com.zennobex.common.api.ApiServiceManager;
import com.zennobex.function.langdetect.LangDetector;
import com.zennobex.keyboardtrace.KeyboardTrace;
import com.zennobex.keyboardview.theme.download.ThemeDownloadManager;

import app.dictionary.DictionaryManager;
import app.ime.language.LanguageManager;

/**
 * The application: holds the process-wide instance and runs the start-up of the singletons that
 * need a Context ("Agent.init()") before any screen or the keyboard service asks for them.
 */
public class LEDKeyboardApplication extends Application implements Configuration.Provider {

    /**
     * Set in onCreate and never cleared; null until the application has been created.
     */
    private static LEDKeyboardApplication instance;

    public static LEDKeyboardApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ApiServiceManager.init(this);
        DictionaryManager.init(this);
        LanguageManager.setContext(this);
        LanguageManager.load(); // this application's languages, not an earlier one's (Robolectric tests)
        // setSingletonInstance throws IllegalArgumentException when an instance is already set, so
        // only the first call in a process takes effect.
        try {
            // okdownload's provider is not merged: it gets its context here, once per process
            OkDownload.setSingletonInstance(new OkDownload.Builder(this).build());
        } catch (IllegalArgumentException alreadySet) {
            // a later Application of the same process (a Robolectric test) keeps the first one
        }
        ThemeDownloadManager.getInstance().createNotificationChannel(this);
        KeyboardTrace.init(this);
        LangDetector.Companion.getInstance().init(this);
    }

    /** WorkManager starts on demand with this (its start-up provider is not merged in this build). */
    @Override
    public Configuration getWorkManagerConfiguration() {
        // All defaults: no custom executor or worker factory.
        return new Configuration.Builder().build();
    }
}
