/*
 * Copies custom themes to their own file paths on a background thread and passes the resulting
 * files to a callback on the main thread.
 */
package com.lantavel.features.download.task;

import android.os.AsyncTask;

import com.zennobex.keyboardview.theme.custom.CustomTheme;

import prefs.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class CopyFilesTask extends AsyncTask<CustomTheme, Void, File[]> {
    /**
     * Held weakly so a pending task does not keep its callback alive; if it has been collected,
     * the results are dropped.
     */
    private WeakReference<Callback> listener;

    public CopyFilesTask(Callback listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    protected void onPostExecute(File[] files) {
        super.onPostExecute(files);
        Callback listener = this.listener.get();
        if (listener != null)
            listener.onCopied(files);
    }

    @Override
    protected File[] doInBackground(CustomTheme... themes) {
        // Result slots line up with the input themes; a null theme leaves null at its index, so
        // themes {a, null} give {fileA, null}.
        File[] files = new File[themes.length];
        for (int i = 0; i < themes.length; i++) {
            CustomTheme theme = themes[i];
            if (theme != null) {
                String toPath = theme.getFilePath();
                File destFile = new File(toPath);

                FileUtils.copyTheme(theme, destFile);

                files[i] = destFile;
            }
        }
        return files;
    }

    public interface Callback {
        void onCopied(File[] files);
    }
}
