package com.zennobex.keyboardtrace;

import com.zennobex.common.api.ApiServiceManager;
import com.zennobex.keyboardtrace.trace.db.TraceDb;
import com.zennobex.keyboardtrace.trace.tesseract.TesseractDbItem;
import com.zennobex.keyboardtrace.trace.tesseract.TesseractEvent;
import com.zennobex.keyboardtrace.trace.upload.TraceUploadStrategy;

import e.d.d.f_2;

import lib.base.common.crypto.CryptoUtil;
import app.crypto.Md5Util;
import lib.base.common.util.AppLog;

import h.a.h_2;
import h.a.i_2;
import h.a.j_2;
import h.a.l_2;
import h.a.m_2;
import h.a.r.b;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Stores events as encrypted rows in TraceDb. Type 0 is recorded, type 1 is immediate and triggers
 * a flush, and type 2 is accumulated and merged by name.
 */
class TraceEventDispatcher {
    private static final TraceEventDispatcher INSTANCE = new TraceEventDispatcher();
    private l_2<TesseractEvent> eventObserver;
    private TraceDb traceDb;
    private m_2 scheduler;
    private boolean uploadEnabled = false;

    private TraceEventDispatcher() {
        scheduler = h.a.w.a.c();
        eventObserver = createObserver();
        traceDb = ApiServiceManager.getInstance().create(TraceDb.class);
    }

    static TraceEventDispatcher getInstance() {
        return INSTANCE;
    }

    private TesseractDbItem saveEvent(TesseractEvent event) {

        // Each row holds the event as JSON encrypted with this key, so stored rows can only be
        // read back with the same key.
        String key = CryptoKeyProvider.getKeyHolder().getKey();
        f_2 gson = new f_2();
        int eventType = event.getType();
        if (eventType == 2) {

            // For type 2, an existing row with the same name is updated instead of inserting a new
            // one. Its content becomes the new event, carrying only event_count over.
            List<TesseractDbItem> items = traceDb.getTesseractDao().getByType(2);
            for (TesseractDbItem item : items) {
                String decrypt = CryptoUtil.decrypt(item.content, key);
                TesseractEvent tesseractEvent = gson.a(decrypt, TesseractEvent.class);
                if (event.getName().equals(tesseractEvent.getName())) {

                    TesseractDbItem dbItem = item;
                    // The second occurrence stores 2, and each later one adds 1 to the stored
                    // value.
                    int eventCount = 2;
                    //继续积累
                    if (tesseractEvent.getExtra().containsKey("event_count")) {
                        String value = (String) tesseractEvent.getExtra().get("event_count");
                        // A stored value that is not a number makes parseInt throw.
                        eventCount = Integer.parseInt(Objects.requireNonNull(value)) + 1;
                    }
                    event.getExtra().put("event_count", String.valueOf(eventCount));
                    //加密字段
                    String encrypt = CryptoUtil.encrypt(gson.a(event), key);
                    //更新积累次数
                    traceDb.getTesseractDao().updateContent(dbItem.id, encrypt);
                    AppLog.log("xthtrace", "TraceManager.insertOrUpdateItem() Update, eventCount=" + eventCount);
                    return dbItem;
                }
            }
        }
        //加密字段
        String encrypt = CryptoUtil.encrypt(gson.a(event), key);

        TesseractDbItem item = new TesseractDbItem(event.getType(), encrypt);
        item.id = traceDb.getTesseractDao().insertAll(new TesseractDbItem[]{item})[0];
        AppLog.log("xthtrace", "TraceManager.insertOrUpdateItem() Insert");
        return item;
    }

    private synchronized h_2<TesseractEvent> createEvent(final int type, final String name, final HashMap<String, String> extra) {
        return h_2.a(new j_2<TesseractEvent>() {
            @Override
            public void a(i_2<TesseractEvent> emitter) {
                emitter.a(new TesseractEvent(type, name, extra));
            }
        }).b(h.a.q.b.a.a()).a(this.scheduler);
    }

    private l_2<TesseractEvent> createObserver() {
        return new l_2<TesseractEvent>() {
            @Override
            public void a(b d) {
            }

            @Override
            public void a(TesseractEvent tesseractEvent) {
                saveEvent(tesseractEvent);
                //立即上报需要尝试提交
                if (tesseractEvent.getType() == 1) {
                    TraceManager.getInstance().flush();
                }
            }

            @Override
            public void a(Throwable e) {
            }

            @Override
            public void a() {
            }
        };
    }

    /**
     * 记录事件，不带参数
     */
    void recordAccumulateEvent(String eventName) {
        boolean isAccumulateEvent = false;
        TraceUploadStrategy strategy = TraceManager.getInstance().getStrategy();
        if (strategy != null) {
            // The accumulate list holds MD5 hashes of event names, so the name is hashed before
            // comparing.
            String md5 = Md5Util.hashString(eventName);
            for (String item : strategy.getData().getTesseract().getAccumulate()) {
                if (item.equals(md5)) {
                    isAccumulateEvent = true;
                    break;
                }
            }
        }
        // Listed names, or any name while upload is enabled, are stored as type 2. Everything else
        // is stored as type 0.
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
        // With upload enabled the args are kept, but the event becomes accumulated (type 2).
        if (uploadEnabled) {
            reportEventWithExtras(eventName, args);
            return;
        }
        createEvent(0, eventName, args).a(eventObserver);
    }

    /**
     * 直接上报事件，不带参数
     */
    void reportEvent(String eventName) {
        reportEventWithExtras(eventName, null);
    }

    void reportEventWithExtras(String eventName, HashMap<String, String> args) {
        createEvent(2, eventName, args).a(eventObserver);
    }

    void reportImmediateEvent(String eventName) {
        reportImmediateEventWithExtras(eventName, null);
    }

    void reportImmediateEventWithExtras(String eventName, HashMap<String, String> args) {
        createEvent(1, eventName, args).a(eventObserver);
    }

}
