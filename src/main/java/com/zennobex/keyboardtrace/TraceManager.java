/*
 * Handles the upload side of the trace. init schedules WorkManager works: the server key followed
 * by an upload, the daily strategy fetch, and the hourly upload. flush moves stored events and
 * state snapshots out of TraceDb into packages encrypted with the server key, then sends every
 * queued package and counts failed tries. The strategy is kept as JSON in private preferences, and
 * storing it starts the daily snapshot work. prefs needs PerformanceTracer's context set first.
 */
package com.zennobex.keyboardtrace;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.zennobex.common.api.ApiServiceManager;
import com.zennobex.common.api.ResultData;
import com.zennobex.keyboardtrace.trace.aether.AetherEventDbItem;
import com.zennobex.keyboardtrace.trace.aether.CreateAetherEventWorker;
import com.zennobex.keyboardtrace.trace.db.TraceDb;
import com.zennobex.keyboardtrace.trace.tesseract.TesseractDbItem;
import com.zennobex.keyboardtrace.trace.upload.TraceUploadApi;
import com.zennobex.keyboardtrace.trace.upload.TraceUploadStrategy;
import com.zennobex.keyboardtrace.trace.upload.database.TracePackageDbItem;
import com.zennobex.keyboardtrace.trace.upload.worker.GetAESKeyWorker;
import com.zennobex.keyboardtrace.trace.upload.worker.GetUploadStrategyWorker;
import com.zennobex.keyboardtrace.trace.upload.worker.TraceUploadWorker;

import app.util.AppLog;
import lib.base.common.crypto.CryptoUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

/**
 * The upload side of the trace: schedules its works, keeps the upload strategy (private preferences
 * "keyboard_trace", not the default ones the state snapshot reads), and flushes, i.e. packs the
 * stored rows and sends the packages to the trace server.
 */
public final class TraceManager {

    private static final String TAG = "xthtrace";
    private static final String PREFS = "keyboard_trace";
    private static final String KEY_STRATEGY = "trace_upload_strategy";
    private static final String KEY_STRATEGY_TIME = "trace_strategy_update_time";
    /**
     * A package whose upload failed this many times is dropped.
     */
    private static final int MAX_TRIES = 3;

    private static final TraceManager INSTANCE = new TraceManager();

    private TraceManager() {
    }

    public static TraceManager getInstance() {
        return INSTANCE;
    }

    static SharedPreferences prefs() {
        // Separate from the default shared preferences.
        return PerformanceTracer.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Schedules the server key (while there is none, then an upload), the daily upload strategy
     * and the hourly upload of what is stored, each once the network is up.
     */
    public void init(Context context) {
        WorkManager workManager = WorkManager.getInstance(context);
        Constraints online = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        // Only while no server key is stored. KEEP leaves a pending chain in place on later
        // starts. WorkManager starts the upload only after the key worker succeeds.
        if (CryptoKeyProvider.getInstance().getAesKey() == null) {
            // what waited for the key is uploaded as soon as it is there
            workManager.beginUniqueWork("trace_aes_key", ExistingWorkPolicy.KEEP,
                    new OneTimeWorkRequest.Builder(GetAESKeyWorker.class).setConstraints(online).build())
                    .then(new OneTimeWorkRequest.Builder(TraceUploadWorker.class).setConstraints(online).build())
                    .enqueue();
        }
        // KEEP keeps an existing schedule, so restarting the app does not reset the period.
        workManager.enqueueUniquePeriodicWork("trace_strategy", ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(GetUploadStrategyWorker.class, 1, TimeUnit.DAYS)
                        .setConstraints(online).build());
        workManager.enqueueUniquePeriodicWork("trace_upload", ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(TraceUploadWorker.class, 1, TimeUnit.HOURS)
                        .setConstraints(online).build());
    }

    /**
     * The last strategy stored, or null before the first fetch.
     */
    public TraceUploadStrategy getStrategy() {
        // Gson returns null for a null string, which is the case before the first fetch.
        return new Gson().fromJson(prefs().getString(KEY_STRATEGY, null), TraceUploadStrategy.class);
    }

    /**
     * Stores the strategy; the daily state snapshot, which collects the preferences it lists,
     * starts once there is one.
     */
    public void setUploadStrategy(TraceUploadStrategy strategy) {
        prefs().edit().putString(KEY_STRATEGY, new Gson().toJson(strategy)).apply();
        // KEEP means only the first stored strategy schedules this work; later ones do not
        // reschedule it.
        WorkManager.getInstance(PerformanceTracer.getContext()).enqueueUniquePeriodicWork("trace_aether",
                ExistingPeriodicWorkPolicy.KEEP, new PeriodicWorkRequest.Builder(CreateAetherEventWorker.class, 1, TimeUnit.DAYS)
                        .setInputData(new Data.Builder().putString("aether_type", "daily_active").build()).build());
    }

    public long getLastStrategyUpdateTime() {
        // 0 when never set.
        return prefs().getLong(KEY_STRATEGY_TIME, 0);
    }

    public void setLastStrategyUpdateTime(long time) {
        prefs().edit().putLong(KEY_STRATEGY_TIME, time).apply();
    }

    /**
     * Packs the stored events and state snapshots (one package each, encrypted with the server's
     * key) and uploads every queued package. Without the server's key everything waits. Blocks:
     * runs on a background thread.
     */
    public synchronized void flush() {
        // Without the key, nothing is packed or deleted; the rows wait under the local key.
        String serverKey = CryptoKeyProvider.getInstance().getAesKey();
        if (serverKey == null) {
            return;
        }
        TraceDb db = ApiServiceManager.getInstance().create(TraceDb.class);
        String localKey = CryptoKeyProvider.getKeyHolder().getKey();
        // Read before the transaction. Only the rows read here are deleted, so rows stored
        // meanwhile wait for the next flush. Synchronized so two flushes cannot pack the same rows
        // twice.
        List<TesseractDbItem> events = db.getTesseractDao().getAll();
        List<AetherEventDbItem> states = db.getAetherDao().getAll();
        // The package inserts and the row deletions commit together.
        db.runInTransaction(() -> {
            List<String> rows = new ArrayList<>();
            for (TesseractDbItem event : events) {
                rows.add(event.content);
            }
            pack(db, rows, 1, localKey, serverKey);
            // Rows that did not decrypt are deleted too, since they were in the list read.
            db.getTesseractDao().delete(events.toArray(new TesseractDbItem[0]));
            rows.clear();
            for (AetherEventDbItem state : states) {
                rows.add(state.aetherEventDataJson);
                db.getAetherDao().delete(state);
            }
            pack(db, rows, 0, localKey, serverKey);
        });

        TraceUploadApi api = ApiServiceManager.getInstance().getRetrofit().create(TraceUploadApi.class);
        // Queued state packages come first, then event packages, including those left by earlier
        // flushes.
        List<TracePackageDbItem> packages = db.getTracePackageDao().getAetherPackages();
        packages.addAll(db.getTracePackageDao().getTesseractPackages());
        for (TracePackageDbItem item : packages) {
            // retry counts earlier failures. A package failing at retry 0 becomes 1, at 1 becomes
            // 2, and at 2 reaches 3 and is deleted.
            if (upload(api, item) || item.retry + 1 >= MAX_TRIES) {
                db.getTracePackageDao().delete(item);
            } else {
                db.getTracePackageDao().updateRetry(item.id, item.retry + 1);
            }
        }
    }

    /**
     * Queues the rows that decrypt with the local key as one package: their JSON array, encrypted
     * with the server's key.
     */
    private static void pack(TraceDb db, List<String> rows, int strategyType, String localKey, String serverKey) {
        // Rows that do not decrypt are skipped, and no package is made when none remain. Example:
        // three rows, one failing, give a package of two.
        JsonArray array = new JsonArray();
        for (String row : rows) {
            String json = CryptoUtil.decrypt(row, localKey);
            if (json != null) {
                array.add(JsonParser.parseString(json));
            }
        }
        if (array.size() > 0) {
            db.getTracePackageDao().insert(new TracePackageDbItem(CryptoUtil.encrypt(array.toString(), serverKey), strategyType));
        }
    }

    private static boolean upload(TraceUploadApi api, TracePackageDbItem item) {
        try {
            // A synchronous call on the calling thread.
            Response<ResultData<Object>> response = api.upload(item.strategyTypeName, item.tracePackage).execute();
            AppLog.log(TAG, "TraceManager.upload() " + item.strategyTypeName + ": " + response.code());
            // Success needs a 2xx status, a body and errorCode 0; anything else counts as a failed
            // try.
            return response.isSuccessful() && response.body() != null && response.body().errorCode == 0;
        } catch (IOException e) {
            AppLog.log(TAG, "TraceManager.upload() " + e);
            return false;
        }
    }
}
