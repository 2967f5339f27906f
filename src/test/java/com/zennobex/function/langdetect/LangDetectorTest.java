/*
 * Runs the keyboard service under Robolectric against a local mock server to test the language
 * detector. Words typed into a field that no installed dictionary knows are counted in the
 * detector's Room database. A detector file fetched through the platform download manager is used
 * only when its md5 matches the server's info. Once a language has been typed often enough, the
 * result prompt opens, and its buttons either enable the locale or close it. setUp puts an
 * EditText and the keyboard's input view in one activity window; startInput binds the field to the
 * service, type feeds key codes, and settle drains both the main looper and the single Rx thread
 * before any assertion runs.
 */
package com.zennobex.function.langdetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.room.Room;

import com.android.inputmethod.latin.LatinIME;
import com.zennobex.function.langdetect.domain.LangDetectorDbItem;
import com.zennobex.function.langdetect.domain.LocaleItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import app.crypto.Md5Util;
import app.ime.language.LanguageManager;
import io.megaapp.keyboard.ledrgb.pro.R;
import io.reactivex.Completable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import testing.LocalServer;
import testing.TestDictionary;

@RunWith(RobolectricTestRunner.class)
public class LangDetectorTest {
    /** French passes at half of the typed words once 3 words are counted. */
    private static final String DETECTOR = "{\"interval\":0,\"levels\":[3],\"locales\":[{\"locale\":\"fr\","
            + "\"name\":\"French\",\"locales\":[\"fr\"],\"thresholds\":[0.5],\"words\":[\"merci\",\"oui\"]}]}";

    private final Application app = RuntimeEnvironment.getApplication();
    private MockWebServer server;
    private ServiceController<LatinIME> controller;
    private LatinIME ime;
    private EditText field;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.get();
        // the detector's background work runs in call order on one thread
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.single());
        // the detector outlives the test's application: no download of an earlier test is pending
        ReflectionHelpers.setField(LangDetector.Companion.getInstance(), "downloading", false);
        // The activity hosts the field, so the field can hand the service a real input connection.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout window = new LinearLayout(activity);
        field = new EditText(activity);
        window.addView(field);
        activity.setContentView(window);
        // The service is only created. Its input view is added to the same window as the field so
        // that both get laid out.
        controller = Robolectric.buildService(LatinIME.class).create();
        ime = controller.get();
        window.addView(ime.onCreateInputView());
    }

    @After
    public void tearDown() {
        // Destroying the service and resetting Rx keeps the single-thread I/O handler and this
        // service out of later tests.
        controller.destroy();
        RxJavaPlugins.reset();
    }

    /** The server's detector info for the md5 given; other paths are not found. */
    private void serveDetectorInfo(String md5) {
        // Only the en_US latin info request gets an answer; every other path gets a 404 but is
        // still recorded. The download_url is never fetched, because the shadow DownloadManager
        // only records requests and completeDownload writes the file itself.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // A prefix match, so any query parameters after the engine still match.
                return request.getPath().startsWith("/phoenix/ld/get?char_set=latin&engine=en_US")
                        ? new MockResponse().setBody("{\"error_code\":0,\"data\":{\"content\":{\"version\":2,\"md5\":\""
                        + md5 + "\",\"download_url\":\"" + server.url("/langDetector") + "\"}}}")
                        : new MockResponse().setResponseCode(404);
            }
        });
    }

    private static void settle() {
        // Three rounds, because main-thread work may queue work on the single thread that then
        // posts back to the main thread. Each blockingAwait returns only after everything queued
        // earlier on that one ordered thread has run.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Completable.complete().observeOn(Schedulers.single()).blockingAwait();
        }
        // A last idle runs whatever the final round posted back to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void startInput(int inputType) {
        field.setInputType(inputType);
        EditorInfo info = new EditorInfo();
        // No input method manager binds the service here, so the connection is set directly.
        // onCreateInputConnection fills info with the field's input type, and that is how a
        // password type reaches the service.
        ReflectionHelpers.setField(ime, "mStartedInputConnection", field.onCreateInputConnection(info));
        ime.onStartInputView(info, false);
        settle();
    }

    private void type(String text) {
        for (char c : text.toCharArray()) {
            // Each character is sent as its own key code.
            ime.onCodeInput(c, 0, 0, false);
        }
        settle();
    }

    private Map<String, Integer> counts() {
        // Opens the same "detector_db" file the detector writes to. Main-thread queries are
        // allowed because the test runs on the main thread, and the database is closed afterwards
        // so it does not keep holding the file.
        LangDetectorDb db = Room.databaseBuilder(app, LangDetectorDb.class, "detector_db").allowMainThreadQueries().build();
        // A TreeMap sorts by word, so toString gives a stable order such as {merci=2, oui=1}.
        Map<String, Integer> counts = new TreeMap<>();
        for (LangDetectorDbItem item : db.getDao().getAll()) {
            counts.put(item.getWord(), item.getCount());
        }
        db.close();
        return counts;
    }

    /** Completes the detector download as the platform does: the file where asked, then the broadcast. */
    private void completeDownload(String body) throws Exception {
        // The detector keeps the id of the download it enqueued. The shadow request for that id
        // records the destination the file must be written to before the completion broadcast is
        // sent.
        long id = ReflectionHelpers.getField(LangDetector.Companion.getInstance(), "downloadId");
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        Files.write(Paths.get(shadowOf(shadowOf(manager).getRequest(id)).getDestination().getPath()), body.getBytes());
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        settle();
    }

    private int downloads() {
        // Counts every request ever enqueued on the shadow DownloadManager, not only pending ones.
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount();
    }

    @Test
    public void typedWordsTheDictionariesDoNotKnowAreCounted() throws Exception {
        // an en_US dictionary that knows "hello"
        TestDictionary.installEnglish(ime);
        // The info is answered so startInput's request succeeds; this test checks counting only.
        serveDetectorInfo("");
        startInput(InputType.TYPE_CLASS_TEXT);

        // "Merci" and "merci" count as one word, giving 2. "hello" is known to the English
        // dictionary and is not counted.
        type("Merci hello merci, oui.");
        // Words typed into a password field must leave the counts unchanged.
        startInput(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        type("secret ");
        assertEquals("{merci=2, oui=1}", counts().toString());
    }

    @Test
    public void aDownloadedDetectorOffersALanguageTypedEnough() throws Exception {
        // The served md5 matches DETECTOR, so the downloaded file is accepted.
        serveDetectorInfo(Md5Util.hashString(DETECTOR));
        startInput(InputType.TYPE_CLASS_TEXT);
        // The request count is recorded here so the test can later show that nothing else was
        // fetched.
        int requests = server.getRequestCount();
        assertEquals(1, downloads());
        completeDownload(DETECTOR);

        // Three words are counted, two of them French: 2/3 ≈ 0.67 ≥ 0.5 at level 3, so French
        // passes.
        type("merci oui hello ");
        // The result is checked at the next start of input, which launches the prompt activity.
        startInput(InputType.TYPE_CLASS_TEXT);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LangDetectResultDialogActivity.class.getName(), started.getComponent().getClassName());
        ArrayList<LocaleItem> items = started.getParcelableArrayListExtra("locale_items");
        assertEquals("fr", items.get(0).locale);
        // the info and the detector are up to date: neither is fetched again
        assertEquals(1, downloads());
        assertEquals(requests, server.getRequestCount());
    }

    @Test
    public void aDetectorWhoseMd5DiffersIsNotUsedAndIsFetchedAgain() throws Exception {
        // An md5 that differs from DETECTOR's, so the completed file must be rejected.
        serveDetectorInfo("0123456789abcdef0123456789abcdef");
        startInput(InputType.TYPE_CLASS_TEXT);
        completeDownload(DETECTOR);

        type("merci oui hello ");
        startInput(InputType.TYPE_CLASS_TEXT);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        // The rejected detector leads to a second download being enqueued at the next start of
        // input.
        assertEquals(2, downloads());
    }

    /** The prompt as LangDetector opens it, for the locales given. */
    private ActivityController<LangDetectResultDialogActivity> prompt(String... locales) {
        // A dispatcher is set so that requests made from the prompt are answered and recorded.
        serveDetectorInfo("");
        ArrayList<LocaleItem> items = new ArrayList<>();
        for (String locale : locales) {
            LocaleItem item = new LocaleItem();
            item.locales.add(locale);
            items.add(item);
        }
        // Builds the activity from the intent that start() actually sent, so its extras are the
        // ones under test.
        LangDetectResultDialogActivity.start(app, items);
        return Robolectric.buildActivity(LangDetectResultDialogActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    @Test
    public void addEnablesTheDetectedLanguageAndAsksForItsDictionary() throws Exception {
        // With a single language, the add button works without any box being ticked by hand.
        ActivityController<LangDetectResultDialogActivity> prompt = prompt("fr");
        assertFalse(LanguageManager.getInstance().containsLocale("fr"));

        ShadowDialog.getLatestDialog().findViewById(R.id.add).performClick();
        settle();
        assertTrue(LanguageManager.getInstance().containsLocale("fr"));
        assertTrue(prompt.get().isFinishing());
        // The dictionary request is recorded even though the dispatcher answers it with a 404.
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().contains("phoenix/lm/upgrade?locale=fr"));
    }

    @Test
    public void withNothingCheckedAddWaitsAndCancelCloses() {
        ActivityController<LangDetectResultDialogActivity> prompt = prompt("fr", "de");
        Dialog dialog = ShadowDialog.getLatestDialog();

        // of two languages none starts checked
        dialog.findViewById(R.id.add).performClick();
        settle();
        // Add does nothing while no language is checked; the prompt stays open.
        assertFalse(prompt.get().isFinishing());
        dialog.findViewById(R.id.cancel).performClick();
        settle();
        assertTrue(prompt.get().isFinishing());
        assertFalse(LanguageManager.getInstance().containsLocale("fr"));
    }
}
