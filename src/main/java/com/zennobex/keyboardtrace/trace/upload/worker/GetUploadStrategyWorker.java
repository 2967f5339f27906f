package com.zennobex.keyboardtrace.trace.upload.worker;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zennobex.common.api.ApiServiceManager;
import com.zennobex.keyboardtrace.TraceManager;
import com.zennobex.keyboardtrace.trace.upload.TraceUploadApi;
import com.zennobex.keyboardtrace.trace.upload.TraceUploadStrategy;

import app.util.AppLog;
import base.common.core.util.RequestUtils;

import retrofit2.Call;

/**
 * 该类的功能: 更新行为数据上传策略
 */
public class GetUploadStrategyWorker extends Worker {

    public GetUploadStrategyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams)
    {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {

        // 每天更新 1 次行為資料上傳的配置數據
        long lastSuccessTime = TraceManager.getInstance().getLastStrategyUpdateTime();

        // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. A more recent success skips the fetch. A
        // clock set earlier than the last update gives a negative difference and also skips.
        if( (System.currentTimeMillis() - lastSuccessTime) < (24 * 60 * 60 * 1000)) {
            AppLog.log("xthtrace", "GetUploadStrategyWorker.doWork() \u4e0d\u9700\u8981\u66f4\u65b0\u4e0a\u50b3\u7b56\u7565\u6578\u64da");
            return Result.success();
        }

        AppLog.log("xthtrace", "GetUploadStrategyWorker.doWork() 更新上傳策略數據");

        String requestBody = RequestUtils.buildRequestBody(getApplicationContext());

        TraceUploadApi uploadApi = ApiServiceManager.getInstance().getRetrofit().create(TraceUploadApi.class);
        Call<TraceUploadStrategy> result = uploadApi.fetchUploadStrategy(requestBody);
        TraceUploadStrategy uploadStrategy;
        try {
            uploadStrategy = result.execute().body();
            AppLog.log("xthtrace", "GetUploadStrategyWorker.doWork(), uploadStrategy:" + uploadStrategy);
            // A null body or a missing section throws here and falls back to DEFAULT. Types 0, 1
            // and 2 must match TracePackageDao's queries.
            uploadStrategy.getData().getAether().setStrategyType(0);
            uploadStrategy.getData().getTesseract().setStrategyType(1);
            uploadStrategy.getData().getScepter().setStrategyType(2);
        } catch(Exception e) {
            Log.e( "GetUploadStrategyWorker", "Exception:" + e.toString());
            uploadStrategy = TraceUploadStrategy.DEFAULT;
        }

        // The update time is recorded below even when DEFAULT is used, so a failed fetch waits a
        // full day before the next attempt.
        if(uploadStrategy == null){
            uploadStrategy = TraceUploadStrategy.DEFAULT;
        }

        // 保存 uploadStrategy
        TraceManager.getInstance().setUploadStrategy(uploadStrategy);

        // 记录:最后一次获取上传策略的时间
        TraceManager.getInstance().setLastStrategyUpdateTime(System.currentTimeMillis());
        return Result.success();
    }
}
