/*
 * Turns named trace events into TesseractEvent objects of type 0 (recorded), 1 (reported
 * immediately) or 2 (reported, merged by name). Events are built on the Android main thread and
 * passed to one shared observer on a single background thread, which stores each as encrypted JSON
 * in the trace database. A type 2 event whose name is already stored updates that row with an
 * incremented event_count instead of adding a row. A type 1 event makes TraceManager flush after
 * it is saved. recordEvent and recordAccumulateEvent switch to type 2 while uploadEnabled is set
 * or the name is listed for accumulation.
 */
package com.zennobex.keyboardtrace;

import com.zennobex.common.api.ApiServiceManager;
import com.zennobex.keyboardtrace.trace.db.TraceDb;
import com.zennobex.keyboardtrace.trace.tesseract.TesseractDbItem;
import com.zennobex.keyboardtrace.trace.tesseract.TesseractEvent;
import com.zennobex.keyboardtrace.trace.upload.TraceUploadStrategy;

import com.google.gson.Gson;

import lib.base.common.crypto.CryptoUtil;
import app.crypto.Md5Util;
import app.util.AppLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

class TraceEventDispatcher {
    private static final TraceEventDispatcher INSTANCE = new TraceEventDispatcher();
    private Observer<TesseractEvent> eventObserver;
    private Scheduler scheduler;
    private boolean uploadEnabled = false;

    private TraceEventDispatcher() {
        // A single-thread scheduler runs each saveEvent in arrival order, so the read-then-update
        // that merges type 2 events never overlaps another save from this dispatcher.
        scheduler = Schedulers.single();
        eventObserver = createObserver();
    }

    static TraceEventDispatcher getInstance() {
        return INSTANCE;
    }

    private TesseractDbItem saveEvent(TesseractEvent event) {
        // The database of the running application (each Application gets its own).
        TraceDb traceDb = ApiServiceManager.getInstance().create(TraceDb.class);

        // The same key encrypts new content and decrypts stored rows for name matching.
        String key = CryptoKeyProvider.getKeyHolder().getKey();
        Gson gson = new Gson();
        int eventType = event.getType();
        // Types 0 and 1 skip matching and always insert a new row.
        if (eventType == 2) {

            List<TesseractDbItem> items = traceDb.getTesseractDao().getByType(2);
            for (TesseractDbItem item : items) {
                String decrypt = CryptoUtil.decrypt(item.content, key);
                TesseractEvent tesseractEvent = gson.fromJson(decrypt, TesseractEvent.class);
                // Rows whose content decodes to no event are skipped.
                if (tesseractEvent == null) continue;
                if (event.getName().equals(tesseractEvent.getName())) {

                    // A match makes this at least the second occurrence, so the count starts at 2,
                    // or continues from the stored value. Example: the first "x" is inserted
                    // without a count, the second writes 2, and the third reads 2 and writes 3.
                    // The stored content is replaced by this event, so its extras supersede those
                    // of earlier occurrences.
                    int eventCount = 2;
                    //继续积累
                    if (tesseractEvent.getExtra().containsKey("event_count")) {
                        String value = tesseractEvent.getExtra().get("event_count");
                        eventCount = Integer.parseInt(Objects.requireNonNull(value)) + 1;
                    }
                    event.getExtra().put("event_count", String.valueOf(eventCount));
                    //加密字段
                    String encrypt = CryptoUtil.encrypt(gson.toJson(event), key);
                    //更新积累次数
                    traceDb.getTesseractDao().updateContent(item.id, encrypt);
                    AppLog.log("xthtrace", "TraceManager.insertOrUpdateItem() Update, eventCount=" + eventCount);
                    // Only the first row with the same name is updated.
                    return item;
                }
            }
        }
        //加密字段
        String encrypt = CryptoUtil.encrypt(gson.toJson(event), key);

        TesseractDbItem item = new TesseractDbItem(event.getType(), encrypt);
        item.id = traceDb.getTesseractDao().insertAll(new TesseractDbItem[]{item})[0];
        AppLog.log("xthtrace", "TraceManager.insertOrUpdateItem() Insert");
        return item;
    }

    private synchronized Observable<TesseractEvent> createEvent(final int type, final String name, final HashMap<String, String> extra) {
        return Observable.create(new ObservableOnSubscribe<TesseractEvent>() {
            @Override
            public void subscribe(ObservableEmitter<TesseractEvent> emitter) {
                // Each call builds a one-shot source that emits one event and never completes; the
                // shared observer ignores subscription, errors and completion.
                emitter.onNext(new TesseractEvent(type, name, extra));
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(this.scheduler);
    }

    private Observer<TesseractEvent> createObserver() {
        return new Observer<TesseractEvent>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(TesseractEvent tesseractEvent) {
                saveEvent(tesseractEvent);
                //立即上报需要尝试提交
                if (tesseractEvent.getType() == 1) {
                    // Runs after saveEvent has written the row, on the same background thread.
                    TraceManager.getInstance().flush();
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };
    }

    /**
     * 记录事件，不带参数
     */
    void recordAccumulateEvent(String eventName) {
        // The name's MD5 hash is compared with the strategy's accumulate list, and with no
        // strategy the event never counts as accumulating. A match or uploadEnabled sends the
        // event as type 2; otherwise it is recorded as type 0.
        boolean isAccumulateEvent = false;
        TraceUploadStrategy strategy = TraceManager.getInstance().getStrategy();
        if (strategy != null) {
            String md5 = Md5Util.hashString(eventName);
            for (String item : strategy.getData().getTesseract().getAccumulate()) {
                if (item.equals(md5)) {
                    isAccumulateEvent = true;
                    break;
                }
            }
        }
        if (uploadEnabled || isAccumulateEvent) {
            reportEventWithExtras(eventName, null);
            return;
        }
        recordEvent(eventName, null);
    }

    /**
     * 记录事件，带参数
     */
    void recordEvent(String eventName, HashMap<String, String> args) {
        // While uploadEnabled is set, recorded events are stored as type 2 and so are merged by
        // name.
        if (uploadEnabled) {
            reportEventWithExtras(eventName, args);
            return;
        }
        createEvent(0, eventName, args).subscribe(eventObserver);
    }

    /**
     * 直接上报事件，不带参数
     */
    void reportEvent(String eventName) {
        reportEventWithExtras(eventName, null);
    }

    void reportEventWithExtras(String eventName, HashMap<String, String> args) {
        createEvent(2, eventName, args).subscribe(eventObserver);
    }

    void reportImmediateEvent(String eventName) {
        reportImmediateEventWithExtras(eventName, null);
    }

    void reportImmediateEventWithExtras(String eventName, HashMap<String, String> args) {
        createEvent(1, eventName, args).subscribe(eventObserver);
    }

}
