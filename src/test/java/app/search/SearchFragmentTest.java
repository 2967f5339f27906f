/*
 * Drives the web search page that opens from the keyboard's extra strip, using a Robolectric input
 * window started on a plain text field. Setup starts the GIF server, starts input, clicks the
 * strip item tagged for search, and idles the main looper so the field has finished sliding in
 * before any test reads it. Each test types through the input method's code input and then checks
 * the web view's loaded URL, the launched intent or the fail layout. Teardown destroys the service
 * controller that setup's window created.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;

import io.megaapp.keyboard.ledrgb.pro.R;
import testing.GifServer;
import testing.ImeWindow;

/**
 * The web search page over the keyboard started on a text field.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
    private ImeWindow window;

    @Before
    public void openTheSearchPage() throws IOException {
        GifServer.start();
        window = new ImeWindow();
        window.startInput(InputType.TYPE_CLASS_TEXT);
        window.inputView.findViewWithTag("extra_strip_item_search").performClick();
        // the search field slides in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @After
    public void stop() {
        window.controller.destroy();
    }

    private View view(int id) {
        return window.inputView.findViewById(id);
    }

    @Test
    public void theKeysSearchTheWebAndALinkOpensInTheBrowser() {
        assertEquals(View.VISIBLE, view(R.id.gg_search_edit_text_layout).getVisibility());
        // The trailing newline submits the query. Each character goes through onCodeInput as a
        // typed key, and once the newline is typed the URL has been loaded and the field emptied.
        for (char c : "cats and dogs\n".toCharArray()) {
            window.ime.onCodeInput(c, 0, 0, false);
        }
        WebView web = (WebView) view(R.id.gg_search_result_web);
        // Spaces in the query are percent-encoded as %20.
        assertEquals("https://www.google.com/search?q=cats%20and%20dogs", shadowOf(web).getLastLoadedUrl());
        assertEquals("", window.field.getText().toString());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // A link back through the results page stays in the web view (false). Any other address
        // returns true and leaves as a VIEW intent, after which the search field is gone from the
        // input view.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://www.google.com/url?q=https://example.org/"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.org/"));
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/", browser.getDataString());
        assertNull(view(R.id.gg_search_edit_text));
    }

    @Test
    public void offlineTheSearchShowsTheFailLayoutAndBackCloses() {
        ConnectivityManager connectivity = (ConnectivityManager) window.ime.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, so the search button shows the fail
        // layout and the web view never loads a URL.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        window.ime.onCodeInput('a', 0, 0, false);
        view(R.id.gg_search_btn).performClick();
        assertEquals(View.VISIBLE, view(R.id.gg_search_fail_result_layout).getVisibility());
        assertNull(shadowOf((WebView) view(R.id.gg_search_result_web)).getLastLoadedUrl());

        // Back is consumed (true) and closes the search page.
        assertTrue(window.ime.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertNull(view(R.id.gg_search_edit_text));
    }
}
