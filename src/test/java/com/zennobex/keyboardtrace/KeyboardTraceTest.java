package com.zennobex.keyboardtrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import app.crypto.Md5Util;
import app.ime.common.util.Prefs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.zennobex.common.api.ApiServiceManager;
import com.zennobex.keyboardtrace.trace.TraceSuggestedWords;
import com.zennobex.keyboardtrace.trace.dao.LocalActionDbItem;
import com.zennobex.keyboardtrace.trace.db.TraceDb;
import com.zennobex.keyboardtrace.trace.tesseract.TesseractDbItem;
import com.zennobex.keyboardtrace.trace.tesseract.TesseractEvent;
import com.zennobex.keyboardtrace.trace.upload.TraceUploadStrategy;
import com.zennobex.keyboardtrace.trace.upload.database.TracePackageDbItem;
import com.zennobex.keyboardtrace.trace.upload.worker.GetUploadStrategyWorker;

import io.reactivex.Completable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import lib.base.common.crypto.CryptoUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;
import testing.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTraceTest {

    private static final String KEY_REPLY = "{\"error_code\":0,\"data\":{\"aes_key\":\"server-key\"}}";

    private final Context app = RuntimeEnvironment.getApplication();
    private MockWebServer server;
    private TraceDb db;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.get();
        db = ApiServiceManager.getInstance().create(TraceDb.class);
        // a WorkManager that runs each work on the calling thread (the app's start-up found none)
        Trackers.setInstance(null);
        Configuration config = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
    }

    @After
    public void tearDown() {
        // later tests start with no WorkManager, as the app does here
        WorkManagerImpl.setDelegate(null);
        server.setDispatcher(new QueueDispatcher());
    }

    /** The application's start-up schedules the works; they run once the network is up. */
    private void startTheWorks() {
        TraceManager.getInstance().init(app);
        Trackers.getInstance(app, null).getNetworkStateTracker().setState(new NetworkState(true, true, false, true));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what the trace posted to the main thread, then what it queued on its own thread. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        Completable.complete().observeOn(Schedulers.single()).blockingAwait();
    }

    private List<TesseractEvent> events(int type) {
        settle();
        List<TesseractEvent> events = new ArrayList<>();
        for (TesseractDbItem item : db.getTesseractDao().getByType(type)) {
            String json = CryptoUtil.decrypt(item.content, CryptoKeyProvider.getKeyHolder().getKey());
            events.add(new Gson().fromJson(json, TesseractEvent.class));
        }
        return events;
    }

    private static MockResponse json(String body) {
        return new MockResponse().setBody(body);
    }

    /** The paths requested since the last call, sorted. */
    private List<String> requests() throws InterruptedException {
        List<String> paths = new ArrayList<>();
        for (RecordedRequest r; (r = server.takeRequest(0, TimeUnit.SECONDS)) != null; ) {
            paths.add(r.getPath());
        }
        Collections.sort(paths);
        return paths;
    }

    private static TraceUploadStrategy strategy(String data) {
        return new Gson().fromJson("{\"error_code\":0,\"data\":" + data + "}", TraceUploadStrategy.class);
    }

    @Test
    public void anEventIsStoredEncryptedAndReadsBack() {
        KeyboardTrace.onAttributeChangeEvent(7, true);

        settle();
        assertFalse(db.getTesseractDao().getAll().get(0).content.contains("attribute_change"));
        TesseractEvent event = events(0).get(0);
        assertEquals("attribute_change", event.getName());
        assertEquals("7", event.getExtra().get("attribute"));
        assertEquals("true", event.getExtra().get("enabled"));
    }

    @Test
    public void anEventTheStrategyAccumulatesCountsUpInOneRow() {
        TraceManager.getInstance().setUploadStrategy(strategy(
                "{\"tesseract\":{\"accumulate\":[\"" + Md5Util.hashString("emoji_delete") + "\"]}}"));
        // a row that no longer decrypts (another key) is passed over
        db.getTesseractDao().insertAll(new TesseractDbItem(2, CryptoUtil.encrypt("{}", "old key")));

        KeyboardTrace.onEmojiDeleteEntrance();
        KeyboardTrace.onEmojiDeleteEntrance();
        KeyboardTrace.onEmojiDeleteEntrance();

        List<TesseractEvent> accumulated = events(2);
        assertEquals(2, accumulated.size());
        assertNull(accumulated.get(0));
        assertEquals("emoji_delete", accumulated.get(1).getName());
        assertEquals("3", accumulated.get(1).getExtra().get("event_count"));
    }

    @Test
    public void typingCountsAreStoredInTheTotalAndTodaysRows() {
        KeyboardTrace.onKeyDown();
        KeyboardTrace.onKeyUp();
        KeyboardTrace.onEmojiKeyEntrance();
        KeyboardTrace.onImageSent();
        // typed "hel", picked the completion "hello": 2 characters completed
        KeyboardTrace.onSuggestionPicked(new TraceSuggestedWords("hel", Collections.singletonList(
                new TraceSuggestedWords.SuggestedWordInfo("hello", 2))), 0);
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            KeyboardTrace.onFinishInput();
        } finally {
            RxJavaPlugins.reset();
        }

        List<LocalActionDbItem> rows = db.getTraceDao().getAll();
        assertEquals(2, rows.size());
        for (LocalActionDbItem row : rows) {
            assertTrue(row.isToday());
            assertEquals(1, row.keyTapCount);
            assertEquals(1, row.sentEmojiCount);
            assertEquals(1, row.sentImageCount);
            assertEquals(1, row.commitCompletedSuggestionCount);
            assertEquals(2, row.completedSuggestionCharCount);
        }
    }

    @Test
    public void finishedTimingsAreReportedOnceAsAnEvent() {
        PerformanceTracer.reportPerformance(); // sends what earlier tests timed
        int before = events(0).size();
        PerformanceTracer.beginKeyInput();
        PerformanceTracer.endKeyInput();
        PerformanceTracer.endKeyInput();

        KeyboardTrace.onFinishInput();
        KeyboardTrace.onFinishInput();

        List<TesseractEvent> events = events(0);
        assertEquals(before + 1, events.size());
        TesseractEvent perform = events.get(events.size() - 1);
        assertEquals("perform", perform.getName());
        assertEquals("1", perform.getExtra().get("key_input_count"));
    }

    @Test
    public void theStartUpWorksFetchTheKeyAndTheStrategyAndStoreAStateSnapshot() throws Exception {
        String fetched = "{\"aether\":{\"state_map_keys\":[\"show_suggestions\"]},\"tesseract\":{\"accumulate\":[\"a1\"]},\"scepter\":{}}";
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return json(request.getPath().equals("/phoenix/trace/key") ? KEY_REPLY : "{\"error_code\":0,\"data\":" + fetched + "}");
            }
        });
        // the snapshot may run before the fetch: it reads the strategy stored before
        TraceManager.getInstance().setUploadStrategy(strategy("{\"aether\":{\"state_map_keys\":[\"show_suggestions\"]}}"));
        Prefs.putBoolean(app, "show_suggestions", false);

        startTheWorks();

        assertEquals(Arrays.asList("/phoenix/trace/key", "/phoenix/trace/strategy"), requests());
        assertEquals("server-key", CryptoKeyProvider.getInstance().getAesKey());
        assertEquals(Collections.singletonList("a1"),
                TraceManager.getInstance().getStrategy().getData().getTesseract().getAccumulate());
        JSONObject state = new JSONObject(CryptoUtil.decrypt(db.getAetherDao().getAll().get(0).aetherEventDataJson,
                CryptoKeyProvider.getInstance().getAetherKey()));
        assertEquals("daily_active", state.getString("aether_type"));
        assertEquals("{\"show_suggestions\":\"false\"}", state.getString("status_map"));
    }

    @Test
    public void aFailedFetchKeepsNoKeyStoresTheDefaultStrategyAndWaitsADay() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setResponseCode(500));

        startTheWorks();
        assertEquals(2, requests().size());
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(GetUploadStrategyWorker.class));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(requests().isEmpty());
        assertNull(CryptoKeyProvider.getInstance().getAesKey());
        TraceUploadStrategy strategy = TraceManager.getInstance().getStrategy();
        assertTrue(strategy.getData().getTesseract().getAccumulate().isEmpty());
        assertTrue(strategy.getData().getAether().getState_map_keys().isEmpty());
        assertTrue(TraceManager.getInstance().getLastStrategyUpdateTime() > 0);
    }

    @Test
    public void anImmediateEventUploadsTheStoredEventsAndAFailedUploadIsRetried() throws Exception {
        server.enqueue(json(KEY_REPLY));
        CryptoKeyProvider.getInstance().fetchAesKey();
        requests();
        server.enqueue(new MockResponse().setResponseCode(500));

        KeyboardTrace.onAttributeChangeEvent(6, false);
        TraceEventDispatcher.getInstance().reportImmediateEvent("share");
        settle();

        assertEquals(Collections.singletonList("/phoenix/trace/upload"), requests());
        assertTrue(db.getTesseractDao().getAll().isEmpty());
        assertEquals(1, db.getTracePackageDao().getTesseractPackages().get(0).retry);
        server.enqueue(json("{\"error_code\":0}"));
        TraceManager.getInstance().flush();

        assertTrue(db.getTracePackageDao().getTesseractPackages().isEmpty());
        RecordedRequest upload = server.takeRequest(0, TimeUnit.SECONDS);
        assertEquals("/phoenix/trace/upload", upload.getPath());
        String[] form = upload.getBody().readUtf8().split("&");
        assertEquals("type=tesseract", form[0]);
        JsonArray events = JsonParser.parseString(CryptoUtil.decrypt(
                URLDecoder.decode(form[1].substring("data=".length()), "UTF-8"), "server-key")).getAsJsonArray();
        assertEquals("attribute_change", events.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("share", events.get(1).getAsJsonObject().get("name").getAsString());
    }
}
