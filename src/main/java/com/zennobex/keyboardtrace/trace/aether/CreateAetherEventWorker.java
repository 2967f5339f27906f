/*
 * Runs as a WorkManager job that builds one event from the device's Android ID, the requested
 * event type and a JSON snapshot of selected preferences. The event is serialized with Gson and
 * encrypted with a key from CryptoKeyProvider. The ciphertext is then inserted as a row through
 * the database's event DAO. The constructor prepares the API manager and the tracer context first,
 * because the database comes from the API manager and the helpers read the context from
 * PerformanceTracer.
 */
package com.zennobex.keyboardtrace.trace.aether;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.zennobex.common.api.ApiServiceManager;
import com.zennobex.keyboardtrace.PerformanceTracer;
import com.zennobex.keyboardtrace.CryptoKeyProvider;
import com.zennobex.keyboardtrace.TraceManager;
import com.zennobex.keyboardtrace.trace.db.TraceDb;
import com.zennobex.keyboardtrace.trace.upload.TraceUploadStrategy;

import lib.base.common.crypto.CryptoUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * 在后台Worker中生成Aether事件并写入数据库
 */
public class CreateAetherEventWorker extends Worker {
    public static final String TAG = "CreateAetherEventWorker";
    private TraceDb traceDb;

    public CreateAetherEventWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        // These two calls come before create() below and before any helper in doWork reads
        // PerformanceTracer.getContext().
        ApiServiceManager.init(context.getApplicationContext());
        PerformanceTracer.setContext(context.getApplicationContext());

        traceDb = ApiServiceManager.getInstance().create(TraceDb.class);
    }

    private AetherEventDbItem insertEvent(AetherEvent aetherEvent) {
        String aetherKey = CryptoKeyProvider.getInstance().getAetherKey();
        String jsonStr = new Gson().toJson(aetherEvent);
        // Only the encrypted string is stored, so the data column never holds the plain JSON.
        String cipherStr = CryptoUtil.encrypt(jsonStr, aetherKey);
        AetherEventDbItem dbItem = new AetherEventDbItem(cipherStr);

        // The insert returns one id per item. With a single item, index 0 is the assigned key,
        // which is copied back onto the object.
        long[] insertResult = traceDb.getAetherDao().insertAll(dbItem);
        dbItem.id = insertResult[0];
        return dbItem;
    }

    @SuppressLint("HardwareIds")
    private String getAndroidId() {
        return Settings.Secure.getString(PerformanceTracer.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private String buildStatusMap() {
        JSONObject jStatusMapData = new JSONObject();

        //需要采集的key来自上传策略
        TraceUploadStrategy strategy = TraceManager.getInstance().getStrategy();
        // With no strategy there are no keys to collect, so the method returns an empty JSON
        // object, "{}".
        if (strategy == null) {
            return jStatusMapData.toString();
        }

        //只针对指定的应用包名采集
        if (!PerformanceTracer.getContext().getPackageName().equals("io.megaapp.keyboard.ledrgb.pro")) {
            return jStatusMapData.toString();
        }

        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PerformanceTracer.getContext());
            Map<String, ?> allMap = pref.getAll();

            // Compares every preference key with every configured key. For example, prefs {a=1,
            // b=true} with keys [b] give {"b":"true"}, since each value is stored through
            // toString().
            for (Map.Entry<String, ?> entry : allMap.entrySet()) {
                for (String keyName : strategy.getData().getAether().getState_map_keys()) {
                    if (entry.getKey().equals(keyName)) {
                        jStatusMapData.put(keyName, entry.getValue().toString());
                    }
                }
            }
        } catch (Exception exception) {
            // An exception, such as a null preference value, is only logged, and any keys added
            // before it are still returned.
            Log.e(TAG, "getStatusMap Exception:" + exception.toString());
        }

        return jStatusMapData.toString();
    }

    @Override
    public ListenableWorker.Result doWork() {
        //这里获取传递给Worker的InputData
        String aetherType = getInputData().getString("aether_type");
        String userId = this.getAndroidId();
        String mapString = this.buildStatusMap();
        AetherEvent aetherEvent = new AetherEvent(userId, aetherType, mapString);
        this.insertEvent(aetherEvent);
        traceDb.getAetherDao().getAll();

        // Success is returned once the insert completes. An exception thrown by the insert
        // propagates out of doWork instead.
        return ListenableWorker.Result.success();
    }
}
