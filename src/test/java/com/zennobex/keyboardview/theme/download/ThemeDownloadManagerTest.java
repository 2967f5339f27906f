/*
 * Checks theme syncing against the ThemeServer test server under Robolectric. Each sync test
 * writes an installed-theme bundle as JSON into the download directory, creates one folder per
 * installed id, calls ThemeDownloadManager.syncAsync, and then waits with ThemeServer.waitFor
 * until a broadcast or a downloaded file shows the work has finished. The first test reads the
 * rewritten bundle back with Gson and checks three things: the variants of one theme name point at
 * each other through their switched ids, the installed theme in use is kept, and only the right
 * folders survive. The second checks that a listed newer version lands in the existing folder, and
 * the third fetches the list through ThemeListFetcher alone.
 */
package com.zennobex.keyboardview.theme.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testing.ThemeServer.waitFor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.ime.common.util.Prefs;
import app.theme.download.ThemeListFetcher;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import testing.ThemeServer;

@RunWith(RobolectricTestRunner.class)
public class ThemeDownloadManagerTest {

    /**
     * The Robolectric application, through which the download directory, the preferences and the
     * receiver registration all go.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by the broadcast receiver and polled by waitFor. Nothing sets it back to false, and
     * JUnit makes a fresh instance for each test, so every test starts with it false.
     */
    private boolean synced;

    /**
     * Builds a bundle entry for a theme installed earlier, with theme id "old"+id, name "Old"+id
     * and the numeric id. After the sync, the entry for 124 is found under "Old1240": its name
     * followed by mode 0.
     */
    private static ThemeDownloadInfo installed(int id) {
        ThemeDownloadInfo info = new ThemeDownloadInfo();
        info.setThemeId("old" + id);
        info.setThemeName("Old" + id);
        info.setId(id);
        return info;
    }

    @Test
    public void syncPairsTheVariantsKeepsTheListAndDropsStaleFolders() throws Exception {
        ThemeServer.start();
        // an expired list with two installed themes the server no longer lists; 124 is in use
        File dir = new File(ThemeDownloadTask.getDownloadDir(app));
        ThemeDownloadInfoBundle old = new ThemeDownloadInfoBundle();
        old.setThemeDownloadInfos(new ArrayList<>(Arrays.asList(installed(123), installed(124))));
        // The sync reads and rewrites this same file, which the assertions at the end parse again.
        Files.write(new File(dir, "download_theme_item_bundle").toPath(), new Gson().toJson(old).getBytes());
        // One folder per installed id, so the test can see which of them the sync removes.
        assertTrue(new File(dir, "123").mkdir() && new File(dir, "124").mkdir());
        // Marks theme 124 as the current keyboard theme, which is what keeps its entry and folder
        // through the sync.
        Prefs.putString(app, "pref_keyboard_theme_20140509", "124");
        // The sync announces its end with this broadcast. The receiver is registered as not
        // exported, so only broadcasts from within the app reach it.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synced = true;
            }
        }, new IntentFilter("com.zennobex.keyboardview.DownloadThemeReceiver"), Context.RECEIVER_NOT_EXPORTED);

        ThemeDownloadManager.getInstance().syncAsync(app);
        // syncAsync returns before the work is done, and waiting for the broadcast keeps the file
        // reads below from racing it.
        waitFor(() -> synced);

        String json = new String(Files.readAllBytes(new File(dir, "download_theme_item_bundle").toPath()), StandardCharsets.UTF_8);
        Map<String, ThemeDownloadInfo> byName = new HashMap<>();
        for (ThemeDownloadInfo info : new Gson().fromJson(json, ThemeDownloadInfoBundle.class).getThemeDownloadInfos()) {
            // Keys join the name and the mode, so "Neon0" and "Neon1" are the two variants of one
            // theme name.
            byName.put(info.getThemeName() + info.getMode(), info);
        }
        // Each Neon variant's switched id is the other variant's id, so the pair point at each
        // other.
        assertEquals(byName.get("Neon1").getId(), byName.get("Neon0").getSwitchedId());
        assertEquals(byName.get("Neon0").getId(), byName.get("Neon1").getSwitchedId());
        assertEquals(-777, byName.get("Ocean Pro0").getSwitchedId());
        // Old124 stays in the bundle although the server does not list it, because it is in use;
        // of the two old folders, only 123 is removed.
        assertEquals(124, byName.get("Old1240").getId());
        assertFalse(new File(dir, "123").exists());
        assertTrue(new File(dir, "124").exists());
    }

    @Test
    public void anInstalledThemeTheServerUpdatesComesFromItsNewAddress() throws Exception {
        MockWebServer server = ThemeServer.start();
        // Ocean Pro at version 0, from an address the server no longer serves; it lists version 1
        File dir = new File(ThemeDownloadTask.getDownloadDir(app));
        ThemeDownloadInfo ocean = installed(123);
        ocean.setThemeId("ocean");
        ocean.setThemeName("Ocean Pro");
        // The installed copy points at a path the server no longer serves, so only the newly
        // listed address can deliver the file.
        ocean.setThemeUrl("http://127.0.0.1:" + server.getPort() + "/gone");
        ThemeDownloadInfoBundle old = new ThemeDownloadInfoBundle();
        old.setThemeDownloadInfos(new ArrayList<>(Arrays.asList(ocean)));
        Files.write(new File(dir, "download_theme_item_bundle").toPath(), new Gson().toJson(old).getBytes());
        assertTrue(new File(dir, "123").mkdir());

        // the device has room for the download
        ShadowStatFs.registerStats(app.getFilesDir(), 1000, 1000, 1000);
        ThemeDownloadManager.getInstance().syncAsync(app);
        // Success means background.png appears inside the existing folder 123, so the new version
        // replaces the old one in place.
        waitFor(() -> new File(dir, "123/background.png").exists());
    }

    @Test
    public void theOtherListEndpointGivesTheSameThemes() throws Exception {
        ThemeServer.start();
        // Fetches the list without the manager. The three themes, the second with mode 1 and the
        // third Ocean Pro, are the same ones the sync test pairs.
        List<ThemeDownloadInfo> themes = new ThemeListFetcher().fetchThemes();
        assertEquals(3, themes.size());
        assertEquals("Ocean Pro", themes.get(2).getThemeName());
        assertEquals(1, themes.get(1).getMode());
    }
}
