/*
 * Runs as a WorkManager job that calls the trace manager's flush on a background thread. It
 * reports success whenever flush returns normally.
 */
package com.zennobex.keyboardtrace.trace.upload.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zennobex.keyboardtrace.TraceManager;

/**
 * Packs and uploads the stored trace (TraceManager.flush); TraceManager schedules it.
 */
public class TraceUploadWorker extends Worker {

    public TraceUploadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        TraceManager.getInstance().flush();
        // Success is returned whenever flush returns, so WorkManager does not retry this run.
        return Result.success();
    }
}
