/*
 * Tests the keyboard's usage tracing. Events are stored encrypted in TraceDb as tesseract rows,
 * and typing sessions fill the total and today rows of local actions. Timings go out once as a
 * "perform" event. The WorkManager jobs started with the application fetch an AES key and an
 * upload strategy, snapshot listed preferences as aether data, and post encrypted packages to the
 * local server. Stored rows are checked by decrypting them with the app's own keys; posted forms
 * are checked with the key the server handed out. The tracing singletons persist between tests, so
 * tests record baselines or flush leftovers first, and a trampoline I/O scheduler makes a
 * session's writes finish before assertions.
 */
package com.zennobex.keyboardtrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.ThemeServer.waitFor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.crypto.Md5Util;
import app.ime.common.util.Prefs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zennobex.common.api.ApiServiceManager;
import com.zennobex.keyboardtrace.trace.TraceSuggestedWords;
import com.zennobex.keyboardtrace.trace.aether.AetherEventDbItem;
import com.zennobex.keyboardtrace.trace.dao.LocalActionDbItem;
import com.zennobex.keyboardtrace.trace.db.TraceDb;
import com.zennobex.keyboardtrace.trace.tesseract.TesseractDbItem;
import com.zennobex.keyboardtrace.trace.tesseract.TesseractEvent;
import com.zennobex.keyboardtrace.trace.upload.TraceUploadStrategy;
import com.zennobex.keyboardtrace.trace.upload.worker.GetUploadStrategyWorker;
import com.zennobex.keyboardview.keyboard.emoji.EmojiPanelTest;

import io.megaapp.keyboard.ledrgb.pro.R;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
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
import testing.ImeWindow;
import testing.LocalServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EmojiPanelTest.PlatformTabHost.class, EmojiPanelTest.PlatformTabSpec.class})
public class KeyboardTraceTest {

    // "server-key" is the AES key the server hands out; uploadedData decrypts posted packages with
    // it.
    private static final String KEY_REPLY = "{\"error_code\":0,\"data\":{\"aes_key\":\"server-key\"}}";

    private final Context app = RuntimeEnvironment.getApplication();
    private MockWebServer server;
    private TraceDb db;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.get();
        // Tests read this TraceDb directly through its DAOs.
        db = ApiServiceManager.getInstance().create(TraceDb.class);
    }

    @After
    public void tearDown() {
        // enqueue() only takes effect with a QueueDispatcher, so tests that set their own
        // dispatcher must not leave it behind.
        server.setDispatcher(new QueueDispatcher());
    }

    /** The device's network comes up (validated), as WorkManager's network constraint wants it. */
    private void networkUp() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        // A validated network is what WorkManager's connected constraint waits for.
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // Every registered callback is told about the change; setting the capabilities alone would
        // not notify the constraint tracker.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(connectivity.getActiveNetwork(), capabilities);
        }
    }

    private List<WorkInfo> works(String name) {
        try {
            // get() blocks on WorkManager's future, and any checked exception becomes a test
            // failure.
            return WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs what the trace posted to the main thread, then what it queued on its own thread. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        Completable.complete().observeOn(Schedulers.single()).blockingAwait();
    }

    private List<TesseractEvent> events(int type) {
        // settle() first, so events still being written are in the table before it is read.
        settle();
        List<TesseractEvent> events = new ArrayList<>();
        for (TesseractDbItem item : db.getTesseractDao().getByType(type)) {
            // A row encrypted with another key gives a null entry, which keeps its position in the
            // list.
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
        // A zero timeout returns null once nothing is waiting, so the loop drains exactly what has
        // arrived.
        for (RecordedRequest r; (r = server.takeRequest(0, TimeUnit.SECONDS)) != null; ) {
            paths.add(r.getPath());
        }
        // Sorted, so the order in which parallel works ran does not matter.
        Collections.sort(paths);
        return paths;
    }

    private static TraceUploadStrategy strategy(String data) {
        // Wraps data in the server's response envelope so Gson parses it as a fetched strategy.
        return new Gson().fromJson("{\"error_code\":0,\"data\":" + data + "}", TraceUploadStrategy.class);
    }

    @Test
    public void anEventIsStoredEncryptedAndReadsBack() {
        KeyboardTrace.onAttributeChangeEvent(7, true);

        settle();
        // The raw column must not show the event name, which proves the content is encrypted.
        assertFalse(db.getTesseractDao().getAll().get(0).content.contains("attribute_change"));
        TesseractEvent event = events(0).get(0);
        assertEquals("attribute_change", event.getName());
        // Extras are stored as strings, so 7 reads back as "7".
        assertEquals("7", event.getExtra().get("attribute"));
        assertEquals("true", event.getExtra().get("enabled"));
    }

    @Test
    public void anEventTheStrategyAccumulatesCountsUpInOneRow() {
        // The accumulate list holds md5 hashes of event names, not the names themselves.
        TraceManager.getInstance().setUploadStrategy(strategy(
                "{\"tesseract\":{\"accumulate\":[\"" + Md5Util.hashString("emoji_delete") + "\"]}}"));
        // a row that no longer decrypts (another key) is passed over
        db.getTesseractDao().insertAll(new TesseractDbItem(2, CryptoUtil.encrypt("{}", "old key")));

        KeyboardTrace.onEmojiDeleteEntrance();
        KeyboardTrace.onEmojiDeleteEntrance();
        KeyboardTrace.onEmojiDeleteEntrance();

        // Three entrances become one row with event_count 3. The test expects the row that no
        // longer decrypts to come first.
        List<TesseractEvent> accumulated = events(2);
        assertEquals(2, accumulated.size());
        assertNull(accumulated.get(0));
        assertEquals("emoji_delete", accumulated.get(1).getName());
        assertEquals("3", accumulated.get(1).getExtra().get("event_count"));
    }

    /**
     * A session on a text field: the letters, the app restarting the input, an emoji from the
     * panel, back to the letters.
     */
    private static void session(ImeWindow window, String letters) {
        window.startInput(InputType.TYPE_CLASS_TEXT);
        ImeWindow.type(letters);
        // restarting = true, as when an app restarts input on the same field.
        window.ime.onStartInputView(window.ime.getCurrentInputEditorInfo(), true);
        // -11 is the emoji key, which opens the emoji panel.
        ImeWindow.tap(-11);
        shadowOf(Looper.getMainLooper()).idle();
        View panel = window.inputView.findViewById(R.id.emoji_palettes_view);
        ViewPager pager = panel.findViewById(R.id.emoji_keyboard_pager);
        // Each pager page is a RecyclerView tagged with its position; its first child is an emoji.
        View emoji = ((RecyclerView) pager.findViewWithTag(pager.getCurrentItem())).getChildAt(0);
        emoji.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        emoji.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // The ABC button returns to the letters, and that return is what the perform event times.
        panel.findViewById(R.id.emoji_keyboard_alphabet_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Finishing the input view ends the session, which is where its counts are written.
        window.ime.onFinishInputView(true);
    }

    @Test
    public void typedSessionsAddUpInTheTotalAndTodaysRowsAndTimeTheWayBackToTheLetters() {
        ImeWindow window = new ImeWindow();
        // Trampoline runs I/O work inline, so each session's rows are written before the next
        // step. It is reset in finally so a failure cannot leave it set.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            // 5 letters, the emoji key, an emoji, ABC; then 4 letters and the same
            session(window, "hello");
            session(window, "keys");
        } finally {
            RxJavaPlugins.reset();
        }

        List<LocalActionDbItem> rows = db.getTraceDao().getAll();
        assertEquals(2, rows.size());
        for (LocalActionDbItem row : rows) {
            assertTrue(row.isToday());
            // Each row sums both sessions. The first session has 5 letters, the emoji key, an
            // emoji and ABC, which is 8; the second has 4 + 3 = 7; 15 in total. Each session sends
            // one emoji, so the emoji count is 2.
            assertEquals(15, row.keyTapCount);
            assertEquals(2, row.sentEmojiCount);
        }
        List<TesseractEvent> events = events(0);
        TesseractEvent perform = events.get(events.size() - 1);
        assertEquals("perform", perform.getName());
        // Counts of 1 show that the last perform event covers a single session's entries, not the
        // sum of both.
        assertEquals("1", perform.getExtra().get("main_enter_count"));
        assertEquals("1", perform.getExtra().get("emoji_enter_count"));
    }

    @Test
    public void aPickedSuggestionAndASentImageAreCounted() {
        KeyboardTrace.onImageSent();
        // typed "hel", picked the completion "hello": 2 characters completed
        KeyboardTrace.onSuggestionPicked(new TraceSuggestedWords("hel", Collections.singletonList(
                new TraceSuggestedWords.SuggestedWordInfo("hello", 2))), 0);
        // onFinishInput writes the rows, so its I/O work runs inline here.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            KeyboardTrace.onFinishInput();
        } finally {
            RxJavaPlugins.reset();
        }

        // Both the total row and the today row must hold the same counts.
        for (LocalActionDbItem row : db.getTraceDao().getAll()) {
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
        // The second endKeyInput has no matching begin and must not be counted, so key_input_count
        // is 1.
        PerformanceTracer.endKeyInput();
        PerformanceTracer.endKeyInput();

        KeyboardTrace.onFinishInput();
        // The second finish finds nothing new to report: only one event is added to the baseline.
        KeyboardTrace.onFinishInput();

        List<TesseractEvent> events = events(0);
        assertEquals(before + 1, events.size());
        TesseractEvent perform = events.get(events.size() - 1);
        assertEquals("perform", perform.getName());
        assertEquals("1", perform.getExtra().get("key_input_count"));
    }

    @Test
    public void theStartUpWorksFetchTheKeyAndTheStrategyThenSnapshotTheListedPreferences() throws Exception {
        // The fetched strategy lists show_suggestions for the snapshot and "a1" for accumulation.
        String fetched = "{\"aether\":{\"state_map_keys\":[\"show_suggestions\"]},\"tesseract\":{\"accumulate\":[\"a1\"]},\"scepter\":{}}";
        List<String> uploads = Collections.synchronizedList(new ArrayList<>());
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/phoenix/trace/upload")) {
                    uploads.add(request.getBody().readUtf8());
                    return json("{\"error_code\":0}");
                }
                // The key path gets KEY_REPLY; any other path is answered with the fetched
                // strategy.
                return json(request.getPath().equals("/phoenix/trace/key") ? KEY_REPLY : "{\"error_code\":0,\"data\":" + fetched + "}");
            }
        });
        // Stored as false, so the snapshot must record the string "false".
        Prefs.putBoolean(app, "show_suggestions", false);
        // the application's start scheduled the works; the snapshot waits for a strategy
        for (String work : Arrays.asList("trace_aes_key", "trace_strategy", "trace_upload")) {
            assertFalse(works(work).isEmpty());
        }
        // The aether work is only enqueued once a strategy is known.
        assertTrue(works("trace_aether").isEmpty());

        networkUp();
        // the snapshot is stored, or already uploaded where the key came after it
        String[] snapshot = new String[1];
        // The array holds the snapshot, because a lambda cannot assign a local variable.
        waitFor(() -> CryptoKeyProvider.getInstance().getAesKey() != null && (snapshot[0] = snapshot(uploads)) != null);

        List<String> paths = requests();
        // Uploads may or may not have happened by now, depending on timing, so they are left out
        // of the check.
        paths.removeIf("/phoenix/trace/upload"::equals);
        // Exactly one key request and one strategy request; sorting puts "key" before "strategy".
        assertEquals(Arrays.asList("/phoenix/trace/key", "/phoenix/trace/strategy"), paths);
        assertEquals("server-key", CryptoKeyProvider.getInstance().getAesKey());
        assertEquals(Collections.singletonList("a1"),
                TraceManager.getInstance().getStrategy().getData().getTesseract().getAccumulate());
        JSONObject state = new JSONObject(snapshot[0]);
        assertEquals("daily_active", state.getString("aether_type"));
        // status_map is itself a JSON string, with every value stored as a string.
        assertEquals("{\"show_suggestions\":\"false\"}", state.getString("status_map"));
    }

    /** The state snapshot, from the stored row or from an aether upload; null while there is none. */
    private String snapshot(List<String> uploads) {
        List<AetherEventDbItem> rows = db.getAetherDao().getAll();
        if (!rows.isEmpty()) {
            // A stored snapshot is encrypted with the aether key, not the tesseract key.
            return CryptoUtil.decrypt(rows.get(0).aetherEventDataJson, CryptoKeyProvider.getInstance().getAetherKey());
        }
        // Iterating a synchronizedList needs its lock, since the dispatcher thread may be adding
        // to it.
        synchronized (uploads) {
            for (String form : uploads) {
                if (form.startsWith("type=aether")) {
                    // The snapshot is the first element of the decrypted aether package.
                    return uploadedData(form).getAsJsonArray().get(0).toString();
                }
            }
        }
        return null;
    }

    @Test
    public void aFailedFetchKeepsNoKeyStoresTheDefaultStrategyAndWaitsADay() throws Exception {
        // One failure each for the key fetch and the strategy fetch.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setResponseCode(500));

        networkUp();
        // The update time is set even after the failed fetch, and the key work ends as succeeded
        // rather than retrying.
        waitFor(() -> TraceManager.getInstance().getLastStrategyUpdateTime() > 0
                && works("trace_aes_key").stream().allMatch(work -> work.getState() == WorkInfo.State.SUCCEEDED));
        assertEquals(2, requests().size());
        // A second strategy work, started by hand, sends no request because the last update is
        // less than a day old.
        OneTimeWorkRequest again = OneTimeWorkRequest.from(GetUploadStrategyWorker.class);
        WorkManager.getInstance(app).enqueueUniqueWork("again", ExistingWorkPolicy.KEEP, again);
        waitFor(() -> works("again").get(0).getState() == WorkInfo.State.SUCCEEDED);

        assertTrue(requests().isEmpty());
        assertNull(CryptoKeyProvider.getInstance().getAesKey());
        TraceUploadStrategy strategy = TraceManager.getInstance().getStrategy();
        // The default strategy accumulates nothing and snapshots no preferences.
        assertTrue(strategy.getData().getTesseract().getAccumulate().isEmpty());
        assertTrue(strategy.getData().getAether().getState_map_keys().isEmpty());
    }

    @Test
    public void aTypedSessionIsUploadedOnceTheKeyIsThereAndAFailedUploadIsRetried() throws Exception {
        List<String> uploads = Collections.synchronizedList(new ArrayList<>());
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String body = request.getBody().readUtf8();
                // Only tesseract uploads are recorded. Key requests get KEY_REPLY, and all other
                // requests get a plain success.
                if (!body.startsWith("type=tesseract")) {
                    return json(request.getPath().equals("/phoenix/trace/key") ? KEY_REPLY : "{\"error_code\":0}");
                }
                uploads.add(body);
                // The first tesseract upload fails with a 500 and every later one succeeds, which
                // forces a retry.
                return uploads.size() == 1 ? new MockResponse().setResponseCode(500) : json("{\"error_code\":0}");
            }
        });
        // The session happens before the network is up, so its package waits for the key.
        session(new ImeWindow(), "hi");

        networkUp();
        waitFor(() -> !uploads.isEmpty());
        // An immediate event is sent as its own upload, separate from the session's package.
        TraceEventDispatcher.getInstance().reportImmediateEvent("share");
        settle();

        // Three uploads: the failed one, its retry, and "share".
        assertEquals(3, uploads.size());
        // The retry posts exactly the same form as the failed upload.
        assertEquals(uploads.get(0), uploads.get(1));
        assertTrue(uploaded(uploads.get(1)).contains("perform"));
        assertEquals(Collections.singletonList("share"), uploaded(uploads.get(2)));
        // No tesseract package is left pending once its retry succeeds.
        assertTrue(db.getTracePackageDao().getTesseractPackages().isEmpty());
    }

    /** The names of the events an upload's form holds, decrypted with the server's key. */
    private static List<String> uploaded(String form) {
        List<String> names = new ArrayList<>();
        for (JsonElement event : uploadedData(form).getAsJsonArray()) {
            names.add(event.getAsJsonObject().get("name").getAsString());
        }
        return names;
    }

    /** An upload form's package, decrypted with the server's key. */
    private static JsonElement uploadedData(String form) {
        // Everything after "&data=" is URL-decoded and then decrypted with the key the server
        // handed out.
        String data = URLDecoder.decode(form.substring(form.indexOf("&data=") + "&data=".length()), StandardCharsets.UTF_8);
        return JsonParser.parseString(CryptoUtil.decrypt(data, "server-key"));
    }
}
