/*
 * Drives a dictionary sync for en_US against the shared local mock server. The server answers the
 * upgrade query with a one-entry list and serves a zip built from test resources, while the
 * manager's listener records what it reports. The success case seeds a stale dictionary in the
 * database and on disk, then expects the listed one to replace it, unpacked, with the temporary
 * download gone. The failure case lists a non-matching digest and expects only the failure code.
 * serve must run after setUp, because the list embeds the zip's length.
 */
package app.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.crypto.Md5Util;
import app.dict.storage.DictPaths;

import com.zennobex.common.api.ApiServiceManager;
import com.zennobex.common.domain.DictionaryItem;
import com.zennobex.function.dictionary.db.DictionaryDb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import testing.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class DictionarySyncTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /** what the listener heard: "changed" or the failure code */
    private final List<Object> heard = Collections.synchronizedList(new ArrayList<>());
    /**
     * The shared server outlives each test, so its dispatcher is replaced here and reset in
     * tearDown.
     */
    private MockWebServer server;
    private byte[] zip;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.get();
        // the device has room for the downloads (Robolectric reports no free space by default)
        ShadowStatFs.registerStats(context.getExternalFilesDir(null), 1000, 1000, 1000);
        DictionaryManager.getInstance().setListener(new DictionaryListener() {
            @Override
            public void onDictionariesChanged() {
                heard.add("changed");
            }

            @Override
            public void onDictionaryDownloadFailed(int errorCode) {
                heard.add(errorCode);
            }
        });
        // an engine-2 dictionary: the keycode predictor's four files
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Entries are named after the bare file names, so the archive unpacks flat into the
        // dictionary folder where decoder_model is later looked for.
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (File file : new File(getClass().getResource("/dict/kc").toURI()).listFiles()) {
                out.putNextEntry(new ZipEntry(file.getName()));
                out.write(Files.readAllBytes(file.toPath()));
            }
        }
        zip = bytes.toByteArray();
    }

    @After
    public void tearDown() {
        // the other tests of this JVM enqueue their answers
        server.setDispatcher(new QueueDispatcher());
    }

    /** The server lists dictionary 7 (engine 2, en_US) with the given md5 and serves its zip. */
    private void serve(final String md5) {
        // size is the zip's real length and download_url points back at this server, so the
        // download is answered by the same dispatcher.
        final String list = "{\"error_code\":0,\"data\":{\"request_locale\":\"en_US\",\"fuel_list\":[{\"id\":7,\"engine\":2,"
                + "\"locale_list\":[\"en_US\"],\"version\":2,\"size\":" + zip.length + ",\"md5\":\"" + md5
                + "\",\"download_url\":\"" + server.url("/dict/7.zip") + "\"}]}}";
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the upgrade query gets the list; any other path, the zip's requests
                // included, gets the archive.
                if (request.getPath().startsWith("/phoenix/lm/upgrade")) {
                    return new MockResponse().setBody(list);
                }
                // a new connection each time: the answer to okdownload's HEAD trial carries the body too
                return new MockResponse().setHeader("Connection", "close").setBody(new Buffer().write(zip));
            }
        });
    }

    private void sync() throws InterruptedException {
        DictionaryManager.getInstance().downloadDictionary("en_US");
        // Pumps the main looper so posted listener calls run, up to 500 rounds at 20 ms, about ten
        // seconds, stopping once the listener hears anything.
        for (int i = 0; i < 500 && heard.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void syncInstallsTheListedDictionaryAndDropsTheStaleOne() throws Exception {
        DictionaryItem stale = new DictionaryItem();
        stale.id = 5;
        stale.locales = Collections.singletonList("en_US");
        // The stale item exists both in the database and as a folder, so the query reports it and
        // its removal can be seen on disk.
        ApiServiceManager.getInstance().create(DictionaryDb.class).getDictionaryDao().insert(stale);
        File staleDir = DictPaths.downloadFileById(context, 5);
        assertTrue(new File(staleDir, "words").mkdirs());
        File zipFile = File.createTempFile("dict", ".zip");
        Files.write(zipFile.toPath(), zip);
        // The digest comes from the same bytes the server sends, so the md5 check after download
        // matches.
        serve(Md5Util.hashFile(zipFile));

        sync();

        assertEquals(Collections.singletonList("changed"), heard);
        // The first recorded request is the upgrade query, carrying the locale, engine 1 and the
        // installed dictionary id 5.
        assertEquals("/phoenix/lm/upgrade?locale=en_US&engine=1&dict=5", server.takeRequest().getPath());
        List<DictionaryItem> items = DictionaryManager.getInstance().getItems().dictionaryItemList;
        assertEquals(1, items.size());
        assertEquals(7, items.get(0).id);
        assertEquals(DictPaths.downloadFileById(context, 7).getAbsolutePath(), items.get(0).path);
        assertTrue(new File(items.get(0).path, "decoder_model").isFile());
        assertFalse(staleDir.exists());
        // The temporary download for id 7 is gone once the dictionary is installed.
        assertFalse(DictPaths.tempFileById(context, 7).exists());
    }

    @Test
    public void aWrongMd5FailsTheSyncWithItsCode() throws Exception {
        serve("00000000000000000000000000000000");

        sync();

        // A failed check reports only the code, with no change event before it.
        assertEquals(Arrays.<Object>asList(104), heard);
        assertTrue(DictionaryManager.getInstance().getItems().dictionaryItemList.isEmpty());
    }
}
