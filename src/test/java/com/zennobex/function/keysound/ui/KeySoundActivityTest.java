/*
 * Exercises the key sound screen against the shared local server. It covers listing the served
 * sounds, downloading the one with a file into key_sounds, selecting it, the toolbar sound switch,
 * offline starts with and without a cached list, and a failed list load. serve installs a
 * dispatcher that answers the list path with the caller's status, serves the click file and
 * returns 404 for any other path. Every started activity is recorded so the after-hook can take it
 * down, and rows turns the list into text for comparisons.
 */
package com.zennobex.function.keysound.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.ThemeServer.waitFor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennobex.inputmethod.latin.settings.PreferenceUtils;

import io.megaapp.keyboard.ledrgb.pro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import prefs.KeySoundPrefs;
import testing.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class KeySoundActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of every activity started in a test, in start order.
     */
    private final List<ActivityController<KeySoundActivity>> started = new ArrayList<>();

    /** The sound list: "click" with its file on the server, and an entry without a download URL. */
    private static void serve(MockWebServer server, int listStatus) {
        // base carries the server's port, so the served downloadUrl points back at this server.
        String base = "http://127.0.0.1:" + server.getPort() + "/";
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/demo-user/demo/keySound")) {
                    // The list body is sent with whatever status is given, so a 500 reply still
                    // has a body; the broken entry has no downloadUrl.
                    return new MockResponse().setResponseCode(listStatus).setBody("{\"sounds\":["
                            + "{\"id\":\"broken\",\"name\":\"Broken\",\"isPremium\":\"false\"},"
                            + "{\"id\":\"click\",\"name\":\"Click\",\"downloadUrl\":\"" + base + "sounds/click.ogg\",\"isPremium\":\"false\"}]}");
                }
                return request.getPath().equals("/sounds/click.ogg")
                        ? new MockResponse().setBody("ogg") : new MockResponse().setResponseCode(404);
            }
        });
    }

    private KeySoundActivity start() {
        ActivityController<KeySoundActivity> controller = Robolectric.buildActivity(KeySoundActivity.class).setup();
        started.add(controller);
        return controller.get();
    }

    @After
    public void destroy() {
        // the activities leave the event bus
        for (ActivityController<KeySoundActivity> controller : started) {
            // Runs pause, stop and destroy in lifecycle order so each activity's stop and destroy
            // callbacks run.
            controller.pause().stop().destroy();
        }
    }

    private static List<String> rows(KeySoundActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_sound_list);
        // Measuring and laying out in a 1000 by 2000 box makes the RecyclerView bind its rows;
        // without it there would be no children to read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            boolean chosen = row.findViewById(R.id.iv_key_sound_choose).getVisibility() == View.VISIBLE;
            // A row reads as its name, plus a star when its chosen mark is visible and "
            // (disabled)" when the row is disabled, for example Click* for the selected click
            // sound.
            rows.add(((TextView) row.findViewById(R.id.tv_key_sound_name)).getText() + (chosen ? "*" : "")
                    + (row.isEnabled() ? "" : " (disabled)"));
        }
        return rows;
    }

    private static boolean loading(KeySoundActivity activity) {
        return activity.findViewById(R.id.rl_key_sound_loading).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listsDownloadsAndSelectsServedSounds() throws Exception {
        serve(LocalServer.get(), 200);
        KeySoundActivity activity = start();
        // the entry without a URL is left out, the others still listed
        waitFor(() -> rows(activity).size() == 2);
        assertFalse(loading(activity));
        File sound = new File(app.getFilesDir(), "key_sounds/click.ogg");
        // The download runs in the background, so waitFor polls until the file appears.
        waitFor(sound::exists);
        // Pausing and resuming refreshes the rows, after which Default is chosen and Click is
        // listed.
        started.get(0).pause().resume();
        waitFor(() -> rows(activity).equals(List.of("Default*", "Click")));

        RecyclerView list = activity.findViewById(R.id.rv_sound_list);
        // Row 1 is Click, below Default at row 0; clicking it selects it and stores its id.
        list.getChildAt(1).performClick();
        waitFor(() -> rows(activity).equals(List.of("Default", "Click*")));
        assertEquals("click", KeySoundPrefs.getString(app, "pref_selected_key_sound_id"));

        // the switch turns key sounds on and off for the keyboard
        activity.findViewById(R.id.sw_toolbar_key_sound).performClick();
        // The keyboard reads the sound setting from the default shared preferences, which the
        // switch writes.
        assertTrue(PreferenceUtils.isSoundOn(PreferenceManager.getDefaultSharedPreferences(app), app.getResources()));
    }

    @Test
    public void offlineShowsTheCachedListOrSaysSo() throws Exception {
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info so it can be restored; setting null makes the device look
        // offline.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        KeySoundActivity empty = start();
        // Offline with nothing cached, the screen shows the unavailable toast and no loading
        // cover.
        assertEquals(app.getString(R.string.all_network_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(loading(empty));

        shadowOf(network).setActiveNetworkInfo(online);
        serve(LocalServer.get(), 200);
        // This online start downloads the click file and leaves the list cached for the offline
        // start below.
        start();
        waitFor(new File(app.getFilesDir(), "key_sounds/click.ogg")::exists);

        shadowOf(network).setActiveNetworkInfo(null);
        KeySoundActivity cached = start();
        // Offline, the cached rows are there as soon as the activity is set up, so no waiting is
        // needed.
        assertEquals(List.of("Default*", "Click"), rows(cached));
    }

    @Test
    public void aFailedLoadClearsTheLoadingCover() throws Exception {
        serve(LocalServer.get(), 500);
        KeySoundActivity activity = start();
        // With a 500 list reply the loading cover must go away and the list stays empty.
        waitFor(() -> !loading(activity));
        assertEquals(List.of(), rows(activity));
    }
}
