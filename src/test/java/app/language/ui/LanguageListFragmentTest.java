/*
 * Drives the language settings tab inside a bare host activity, with saved languages set through
 * LanguageManagerTest.start. A mock server answers every request with 404, so no dictionary is
 * ever installed. The tests click the tab's checkbox, buttons, rows and dialogs, read the names
 * the list shows, and reload the manager to check what was saved. The locale parameter of the next
 * server request shows which locales a change sent out. A tall screen is configured so every row
 * is laid out as a child of the list.
 */
package app.language.ui;

import static app.ime.language.LanguageManagerTest.locales;
import static app.ime.language.LanguageManagerTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.ime.language.LanguageManager;
import app.language.list.LanguageAdapter;

import com.zennobex.function.languagesetting.langchooser.LanguageChooserActivity;

import io.megaapp.keyboard.ledrgb.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import testing.LocalServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class LanguageListFragmentTest {

    /** Shows the language tab as the main screen does. */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // commitNow adds the fragment synchronously, so its views exist when setup returns.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LanguageListFragment()).commitNow();
        }
    }

    private MockWebServer server;
    private ActivityController<Host> controller;

    @Before
    public void noDictionaries() throws Exception {
        server = LocalServer.get();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every request, dictionary lists included, fails with 404.
                return new MockResponse().setResponseCode(404);
            }
        });
    }

    private Host show(String languages, boolean multiTyping) {
        // Saved state is written before the activity is built, so the fragment reads it on
        // creation.
        start(languages, multiTyping);
        // setup takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(Host.class).setup();
        return controller.get();
    }

    /** The names in the list, group rows followed by their languages. */
    private static List<String> names(View view) {
        List<String> names = new ArrayList<>();
        // Depth-first walk that collects every view with the name id in layout order; group
        // headers and language rows share that id, so grouped lists interleave them.
        if (view.getId() == R.id.name) {
            names.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                names.addAll(names(((ViewGroup) view).getChildAt(i)));
            }
        }
        return names;
    }

    private static List<String> shown(Host host) {
        idle();
        return names(host.findViewById(R.id.recyclerView));
    }

    private static View row(Host host, int position) {
        // getChildAt counts laid-out children, which match adapter positions only while every row
        // fits, as the tall screen ensures.
        return ((RecyclerView) host.findViewById(R.id.recyclerView)).getChildAt(position);
    }

    private static View dialogView(Host host, String tag) {
        idle();
        // The dialog fragment is found by its tag after the looper runs, and its list reuses the
        // recyclerView id.
        return ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag)).getDialog()
                .findViewById(R.id.recyclerView);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String requestedLocales() throws InterruptedException {
        // Waits up to ten seconds for the next request; if none arrives the result is null and the
        // test fails.
        return server.takeRequest(10, TimeUnit.SECONDS).getRequestUrl().queryParameter("locale");
    }

    @Test
    public void theTabShowsTheAddedLanguagesAndTheMultiTypingBoxRegroupsThem() throws Exception {
        Host host = show("en_US;de;es", false);
        assertEquals(Arrays.asList("English (US)", "German", "Spanish"), shown(host));
        assertFalse(host.<android.widget.CheckBox>findViewById(R.id.reset_check_box).isChecked());

        host.findViewById(R.id.reset_check_box).performClick();
        // Multi-typing adds group rows: QWERTY above English and Spanish, then QWERTZ above
        // German.
        assertEquals(Arrays.asList("QWERTY", "English (US)", "Spanish", "QWERTZ", "German"), shown(host));
        assertTrue(host.<android.widget.CheckBox>findViewById(R.id.reset_check_box).isChecked());
        LanguageManager.load();
        assertTrue(LanguageManager.getInstance().isMultiTyping());
        // The request after regrouping lists two entries, one per group.
        assertEquals(2, requestedLocales().split(";").length);
    }

    @Test
    public void theMultiTypingNoteOpensAndCloses() {
        Host host = show("en_US", true);
        host.findViewById(R.id.add_multi_button).performClick();
        Dialog note = ShadowDialog.getLatestDialog();
        assertTrue(note.isShowing());
        // multi_btn dismisses the dialog that add_multi_button opened.
        note.findViewById(R.id.multi_btn).performClick();
        assertFalse(note.isShowing());
    }

    @Test
    public void aLanguageFoundInTheChooserIsAddedAndShown() throws Exception {
        Host host = show("en_US", false);
        host.findViewById(R.id.add_single_button).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        // The intent the tab started is replayed into a real chooser activity so its list can be
        // read.
        LanguageChooserActivity chooser = Robolectric.buildActivity(LanguageChooserActivity.class, intent).setup().get();
        assertEquals(Arrays.asList("Amharic", "Chinese (Simplified)", "French", "German", "Russian", "Spanish"),
                chooserNames(chooser));

        // The search matches regardless of case: SPAN leaves only Spanish.
        chooser.<EditText>findViewById(R.id.search_edit).setText("SPAN");
        assertEquals(Arrays.asList("Spanish"), chooserNames(chooser));
        ((RecyclerView) chooser.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        assertTrue(chooser.isFinishing());
        // The new language goes first, ahead of en_US, in the locales sent out.
        assertEquals("es;en_US", requestedLocales());

        // Cycling the host through stop, restart and resume makes the tab show the updated list.
        controller.pause().stop().restart().resume();
        assertEquals(Arrays.asList("Spanish", "English (US)"), shown(host));
    }

    private static List<String> chooserNames(LanguageChooserActivity chooser) {
        idle();
        RecyclerView list = chooser.findViewById(R.id.recyclerView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.displayName)).getText().toString());
        }
        return names;
    }

    @Test
    public void removingALanguageDropsItsRowAndTheLastRowCannotBeRemoved() {
        Host host = show("en_US;de", false);
        row(host, 1).findViewById(R.id.delete_icon).performClick();
        assertEquals(Arrays.asList("English (US)"), shown(host));
        // The one remaining row hides its delete icon, so the last language can't be removed.
        assertEquals(View.GONE, row(host, 0).findViewById(R.id.delete_icon).getVisibility());
        LanguageManager.load();
        assertEquals(Arrays.asList("en_US"), locales(LanguageManager.getInstance().getLanguages()));
    }

    @Test
    public void aGroupOfSeveralLanguagesLosesThemOneAtATime() {
        Host host = show("en_US;es;de", true);
        // With multi-typing on, row 0 is the QWERTY group header; its remove button opens a dialog
        // listing the group's languages.
        row(host, 0).findViewById(R.id.remove_button).performClick();
        View list = dialogView(host, "multi_locale_remove_dialog_fragment");
        assertEquals("QWERTY", ((TextView) ((View) list.getParent()).findViewById(R.id.title)).getText().toString());
        ((ViewGroup) list).getChildAt(1).findViewById(R.id.remove_icon).performClick();

        // German keeps its own group while the QWERTY group shrinks to English.
        assertEquals(Arrays.asList("QWERTY", "English (US)", "QWERTZ", "German"), shown(host));
        LanguageManager.load();
        assertEquals(Arrays.asList("en_US", "de"), locales(LanguageManager.getInstance().getLanguages()));
    }

    @Test
    public void draggingARowReordersTheLanguages() {
        Host host = show("en_US;de;es", false);
        RecyclerView list = host.findViewById(R.id.recyclerView);
        // The callback is built on the list's adapter and called directly instead of simulating a
        // touch drag.
        LanguageDragCallback drag = new LanguageDragCallback((LanguageAdapter) list.getAdapter());
        assertTrue(drag.isLongPressDragEnabled());
        assertFalse(drag.isItemViewSwipeEnabled());

        RecyclerView.ViewHolder english = list.findViewHolderForAdapterPosition(0);
        // Moving position 0 onto 1 swaps English and German; once clearView ends the drag, the new
        // order is saved.
        drag.onMove(list, english, list.findViewHolderForAdapterPosition(1));
        drag.clearView(list, english);
        assertEquals(Arrays.asList("German", "English (US)", "Spanish"), shown(host));
        LanguageManager.load();
        assertEquals(Arrays.asList("de", "en_US", "es"), locales(LanguageManager.getInstance().getLanguages()));
    }

    @Test
    public void aLayoutSetChosenForALanguageMovesItToThatGroup() {
        Host host = show("en_US;de", true);
        // Tapping a language row opens the layout-set dialog with the language's current layout
        // checked.
        row(host, 0).performClick();
        ViewGroup choices = (ViewGroup) dialogView(host, "select_layoutset_dialog_fragment");
        assertEquals("QWERTY", ((TextView) choices.getChildAt(0)).getText().toString());
        assertTrue(((android.widget.RadioButton) choices.getChildAt(0)).isChecked());

        // The second choice is Dvorak, and English moves into a new Dvorak group ahead of QWERTZ.
        choices.getChildAt(1).performClick();
        assertEquals(Arrays.asList("Dvorak", "English (US)", "QWERTZ", "German"), shown(host));
        LanguageManager.load();
        assertEquals("dvorak", LanguageManager.getInstance().getLanguages().get(0).getLayoutSetName());
    }
}
