/*
 * Fetches files through Glide from URIs, copies each one to its paired target path on a background
 * thread, and delivers the array of copied files to a weakly held callback on the main thread.
 * Results keep the order of the argument pairs.
 */
package com.lantavel.features.download.task;

import android.net.Uri;
import android.os.AsyncTask;

import com.android.inputmethod.LEDKeyboardApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import prefs.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;

public class DownloadTask extends AsyncTask<String, Void, File[]> {

    private WeakReference<Callback> listener;

    public DownloadTask(Callback listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    protected void onPostExecute(File[] files) {
        super.onPostExecute(files);
        Callback listener = this.listener.get();
        if (listener != null)
            listener.onDownloaded(files);
    }

    @Override
    protected File[] doInBackground(String... strings) {
        // One slot per pair: four arguments give two slots, pair zero filling index 0 and pair one
        // index 1.
        File[] files = new File[strings.length / 2];
        int fileIndex = 0;
        // Arguments come in pairs: source URI followed by target path.
        for (int i = 0; i < strings.length; i+=2) {
            Uri source = Uri.parse(strings[i]);
            File targetFile = new File(strings[i + 1]);
            try {
                // Uses the application instance, so the load is not tied to any screen's
                // lifecycle.
                RequestBuilder<File> request = Glide.with(LEDKeyboardApplication.getInstance()).asFile();
                request.load(source);
                // Only a fetched and copied file is returned; a failed pair leaves its slot null.
                if (FileUtils.copyFile(request.submit().get(), targetFile)) {
                    files[fileIndex] = targetFile;
                }
            } catch (ExecutionException executionException) {
                executionException.printStackTrace();
            } catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
            }
            // Advanced after failures too, so later slots still match their pair positions.
            fileIndex++;
        }

        return files;
    }

    public interface Callback {
        void onDownloaded(File[] files);
    }
}
