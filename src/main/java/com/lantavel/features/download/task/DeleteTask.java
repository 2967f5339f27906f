/*
 * Deletes each given theme's directory on a background thread, then tells a weakly held callback,
 * if it is still reachable, that the work ended.
 */
package com.lantavel.features.download.task;

import android.os.AsyncTask;

import com.zennobex.keyboardview.theme.custom.CustomTheme;

import prefs.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class DeleteTask extends AsyncTask<CustomTheme, Void, Boolean> {
    private WeakReference<Callback> listener;

    public DeleteTask(Callback listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    protected Boolean doInBackground(CustomTheme... themes) {
        // Null entries are skipped rather than failing the whole batch.
        for (CustomTheme theme : themes) {
            if (theme != null) {
                String directory = theme.getDirectoryPath();

                FileUtils.delete(new File(directory));
            }
        }

        // Returns true whatever happened, and onPostExecute does not pass the value on.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        Callback listener = this.listener.get();
        if (listener != null)
            listener.onDeleted();
    }

    public interface Callback {
        void onDeleted();
    }
}
