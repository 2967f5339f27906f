package com.zennobex.keyboardtrace.trace.upload.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zennobex.keyboardtrace.CryptoKeyProvider;

/**
 * 该类的功能: 获取 AES Key
 */
public class GetAESKeyWorker extends Worker {

    public GetAESKeyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams)
    {
        super(context, workerParams);
    }

    /**
     * Reports success whatever fetchAesKey does, so WorkManager never schedules a retry of this
     * work from here.
     */
    @NonNull
    @Override
    public Result doWork() {
        CryptoKeyProvider.getInstance().fetchAesKey();
        return Result.success();
    }
}
