/*
 * Runs the keyboard on a text field with a local GIF server and works the GIF panel through its
 * views. It covers opening the panel from the extra strip, the category and recent tabs, tapping a
 * GIF into the field, the search overlay taking the keys, the offline notices, and sending GIFs as
 * rich content. Each test starts a fresh server and keyboard window, then destroys the window's
 * controller. Clicks idle the main looper so posted work runs, and waitFor polls for results that
 * arrive from background loading.
 */
package app.gif.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.ThemeServer.waitFor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;
import android.widget.TextView;

import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.zennobex.function.gifsending.dataclass.GifItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.keyboard.feature.gif.sender.GifSender;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.megaapp.keyboard.ledrgb.pro.R;
import testing.GifServer;
import testing.ImeWindow;

/**
 * The GIF panel and the GIF search over the keyboard started on a text field, with a GIF server.
 */
@RunWith(RobolectricTestRunner.class)
public class GifPanelTest {
    private String base;
    private ImeWindow window;

    @Before
    public void startTheKeyboard() throws IOException {
        // base is the server's address prefix, used to build the expected GIF links.
        base = GifServer.base(GifServer.start());
        window = new ImeWindow();
        window.startInput(InputType.TYPE_CLASS_TEXT);
    }

    @After
    public void stop() {
        // Destroying the controller tears down the input method service so the next test starts
        // from a fresh window.
        window.controller.destroy();
    }

    private View view(int id) {
        return window.inputView.findViewById(id);
    }

    private void click(View view) {
        // performClick returns true only when a click listener ran, so the assert catches a view
        // that ignored the click.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(String text) {
        for (char c : text.toCharArray()) {
            // Each character goes through onCodeInput like a key press, so it lands wherever the
            // keyboard sends input, either the search box or the app's field.
            window.ime.onCodeInput(c, 0, 0, false);
        }
    }

    /** The grid of the pager's page of this class that was made first. */
    private RecyclerView grid(Class<? extends GifPickerView> page) {
        ViewGroup pager = (ViewGroup) view(R.id.gif_view_pager);
        // Walks the pager's children in order and returns the first of the given class; it returns
        // null while the pager hasn't made that page.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (page.isInstance(pager.getChildAt(i))) {
                return ((GifPickerView) pager.getChildAt(i)).getRecyclerView();
            }
        }
        return null;
    }

    private static boolean shows(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    @Test
    public void thePanelShowsTheCategoriesAndATappedGifGoesToTheFieldAndTheRecents() throws IOException {
        click(window.inputView.findViewWithTag("extra_strip_item_gif"));
        TabLayout tabs = (TabLayout) view(R.id.tab_layout);
        // The categories load from the server into tabs, with Recent fixed first.
        waitFor(() -> tabs.getTabCount() == 3);
        assertEquals("Recent", tabs.getTabAt(0).getText().toString());
        assertEquals("#cat", tabs.getTabAt(1).getText().toString());
        assertEquals(View.GONE, view(R.id.network_unavailable).getVisibility());

        RecyclerView cats = grid(com.zennobex.function.gifsending.send.gif.GifRecyclerViewLayout.class);
        // The category grid fills from the server; its second cell is GIF 1.
        waitFor(() -> cats.getChildCount() == 2);
        click(cats.getChildAt(1));
        // With a plain text editor the GIF goes in as its link.
        assertEquals(base + "/gif/1.gif", window.field.getText().toString());

        ((ViewPager) view(R.id.gif_view_pager)).setCurrentItem(0);
        RecyclerView recent = grid(com.zennobex.function.gifsending.send.recent.RecentPage.class);
        waitFor(() -> recent.getChildCount() == 1);
        File saved = new File(window.ime.getFilesDir(), ".recent_gif_list");
        // The recents are written to a hidden file in the background, so the test waits until it
        // holds the sent GIF's title.
        waitFor(() -> saved.exists() && new String(readAll(saved)).contains("\"title\":\"sad cat\""));
    }

    @Test
    public void recentsThatCannotBeOpenedLeaveThePanelWorking() {
        // a folder stands where the recents' file goes, so reading and writing it fail
        assertTrue(new File(window.ime.getFilesDir(), ".recent_gif_list").mkdirs());
        List<Throwable> unhandled = new ArrayList<>();
        // Unhandled Rx errors are collected instead of crashing, and IO work runs in line, so any
        // failure on the recents' file surfaces before the assert.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            click(window.inputView.findViewWithTag("extra_strip_item_gif"));
            RecyclerView cats = grid(com.zennobex.function.gifsending.send.gif.GifRecyclerViewLayout.class);
            waitFor(() -> cats.getChildCount() == 2);
            click(cats.getChildAt(1));
            assertEquals(base + "/gif/1.gif", window.field.getText().toString());
            assertEquals(List.of(), unhandled);
        } finally {
            // reset removes the global Rx hooks so later tests run with normal schedulers.
            RxJavaPlugins.reset();
        }
    }

    private static byte[] readAll(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            // An unreadable or missing file reads as empty, so polling conditions just stay false.
            return new byte[0];
        }
    }

    @Test
    public void theSearchFieldTakesTheKeysAndFindsTheMatchingGifsOrNone() {
        click(window.inputView.findViewWithTag("extra_strip_item_gif"));
        click(view(R.id.gif_search_open));
        type("cat");
        assertEquals("cat", ((TextView) view(R.id.gif_search_edit_text)).getText().toString());
        // While search is open, the keys fill its box and the app's field stays empty.
        assertEquals("", window.field.getText().toString());
        // The newline submits the search.
        type("\n");
        RecyclerView results = (RecyclerView) view(R.id.gif_search_result_list);
        waitFor(() -> shows(results) && results.getChildCount() == 2);
        click(results.getChildAt(0));
        assertEquals(base + "/gif/0.gif", window.field.getText().toString());

        // the dimmed background closes the search: the keys type into the app's field again
        click(view(R.id.gif_search_background));
        // Closing removes the search box from the view tree rather than hiding it.
        assertNull(view(R.id.gif_search_edit_text));
        type("!");
        assertEquals(base + "/gif/0.gif!", window.field.getText().toString());

        click(view(R.id.gif_search_open));
        type("zebra\n");
        waitFor(() -> shows(view(R.id.gif_search_no_result_layout)));
        // With no results the list is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, view(R.id.gif_search_result_list).getVisibility());
    }

    @Test
    public void offlineThePanelAndTheSearchShowTheNetworkNotice() {
        ConnectivityManager connectivity = (ConnectivityManager) window.ime.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the panel shows its notice before any request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(window.inputView.findViewWithTag("extra_strip_item_gif"));
        assertTrue(shows(view(R.id.network_unavailable)));

        click(view(R.id.gif_search_open));
        type("cat\n");
        waitFor(() -> shows(view(R.id.gif_search_fail_result_layout)));
        // Offline, the search shows the failure layout, not the no-result one.
        assertEquals(View.GONE, view(R.id.gif_search_no_result_layout).getVisibility());
    }

    /** An editor taking GIFs gets the file as rich content; one the server lacks goes as its link. */
    @Test
    public void anEditorTakingGifsGetsTheFileItselfAndElseItsLink() {
        List<InputContentInfo> sent = new ArrayList<>();
        // Wraps the field's real connection, recording and accepting commitContent calls, so rich
        // content can be seen while the field itself stays unchanged.
        InputConnection editor = new InputConnectionWrapper(window.field.onCreateInputConnection(new EditorInfo()), true) {
            @Override
            public boolean commitContent(InputContentInfo content, int flags, Bundle opts) {
                sent.add(content);
                return true;
            }
        };
        EditorInfo info = new EditorInfo();
        EditorInfoCompat.setContentMimeTypes(info, new String[]{"image/*"});
        // The service's started connection is swapped by reflection so its sends reach the
        // recording wrapper.
        ReflectionHelpers.setField(window.ime, "mStartedInputConnection", editor);
        // Restarting the input view with this info makes the keyboard see the accepted mime types.
        window.ime.onStartInputView(info, false);

        GifSender.getInstance().send(new Gson().fromJson(GifServer.gif(base, 2), GifItem.class));
        waitFor(() -> sent.size() == 1);
        assertEquals("image/gif", sent.get(0).getDescription().getMimeType(0));
        assertEquals("io.megaapp.keyboard.ledrgb.pro.gifprovider", sent.get(0).getContentUri().getAuthority());
        // GIF 2 was downloaded into the cache's gif folder, and its bytes match what the server
        // holds.
        assertTrue(Arrays.equals(GifServer.GIF, readAll(new File(window.ime.getCacheDir(), "gif/2.gif"))));
        assertEquals("", window.field.getText().toString());

        GifSender.getInstance().send(new Gson().fromJson(GifServer.gif(base, 7), GifItem.class));
        waitFor(() -> window.field.getText().toString().equals(base + "/gif/7.gif"));
        // Nothing more was committed, so the count stays at one.
        assertEquals(1, sent.size());
    }
}
