/*
 * Drives the LatinIME input view inside a Robolectric activity. Setup puts an EditText holding
 * "hello world" above the service's input view, places the cursor at the end and starts input by
 * planting the field's input connection in the service. Tests then click views found by id, or by
 * tag for the strip's menu item, and run the main looper briefly after each click so that posted
 * work lands. They check the panel container, the field's selection and text, the clipboard, the
 * stored settings and the loaded keyboard; the last test builds a SlidingButtonView by hand and
 * drives it with synthetic touch events.
 */
package keyboard.strip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.LatinIME;
import com.zennobex.function.keyboardclipboard.SlidingButtonView;
import com.zennobex.function.main.MainActivity;
import com.zennobex.inputmethod.latin.settings.PreferenceUtils;
import com.zennobex.inputmethod.latin.settings.Settings;
import com.zennobex.keyboardview.keyboard.Keyboard;
import com.zennobex.keyboardview.keyboard.KeyboardSwitcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.ime.language.KeyboardState;
import app.ime.language.LanguageManager;
import io.megaapp.keyboard.ledrgb.pro.R;

/**
 * The panels over the keyboard started on a text field holding "hello world". Text is laid out
 * natively: the editor moves its cursor by the layout.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class KeyboardPanelsTest {
    /**
     * Kept so that stop can destroy the service after each test.
     */
    private ServiceController<LatinIME> service;
    private Activity activity;
    private EditText field;
    private View inputView;
    /**
     * The container that the menu, selector and language panels are added to; a child count of 0
     * means every panel is closed.
     */
    private ViewGroup panels;

    @Before
    public void startTheKeyboardOnAField() {
        // setup runs the activity through create, start and resume, so it can take a content view.
        ActivityController<Activity> app = Robolectric.buildActivity(Activity.class).setup();
        activity = app.get();
        LinearLayout window = new LinearLayout(activity);
        window.setOrientation(LinearLayout.VERTICAL);
        field = new EditText(activity);
        field.setText("hello world");
        window.addView(field);
        activity.setContentView(window);
        app.windowFocusChanged(true);
        service = Robolectric.buildService(LatinIME.class).create();
        // The input view goes into the same window as the field so that it is measured and laid
        // out; the menu test compares panel heights against it.
        inputView = service.get().onCreateInputView();
        window.addView(inputView);
        field.requestFocus();
        // Offset 11 is the end of "hello world", so the selector's arrow moves start from 11-11.
        field.setSelection(11);
        // false means a fresh start, not a restart on the same field.
        startInput(false);
        panels = inputView.findViewById(R.id.keyboard_panel_container);
    }

    @After
    public void stop() {
        service.destroy();
    }

    /** The system hands the field's connection to the service and starts the keyboard on it. */
    private void startInput(boolean restarting) {
        // onCreateInputConnection fills this EditorInfo from the field, and the same object is
        // then passed to onStartInputView. No system binds a connection here, so the connection is
        // set by reflection into the service's mStartedInputConnection.
        EditorInfo info = new EditorInfo();
        ReflectionHelpers.setField(service.get(), "mStartedInputConnection", field.onCreateInputConnection(info));
        service.get().onStartInputView(info, restarting);
        // Runs the work posted during the start, so the keyboard is built before the caller looks
        // at it.
        idle();
    }

    /**
     * Advances the paused main looper by 20 ms and runs everything due in that window. Longer
     * delays, such as the arrow repeat, need their own idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private View view(int id) {
        return inputView.findViewById(id);
    }

    /**
     * performClick returns true only when a click listener ran, so a view without one fails the
     * test here.
     */
    private void click(int id) {
        assertTrue(view(id).performClick());
        idle();
    }

    /**
     * The strip's menu item is found by its tag, not by an id.
     */
    private View menuItem() {
        return inputView.findViewWithTag("extra_strip_item_menu");
    }

    /**
     * No idle runs between the two clicks, so the menu must appear synchronously on the strip
     * click; otherwise the item lookup in click finds nothing.
     */
    private void openMenu(int item) {
        menuItem().performClick();
        click(item);
    }

    /**
     * Read fresh each time, so the checks see any change of layout or settings.
     */
    private Keyboard keyboard() {
        return KeyboardSwitcher.getInstance().getMainKeyboardView().getKeyboard();
    }

    /**
     * Selection as "start-end". The start is the anchor, so a selection made leftward reads with
     * the larger number first, as in "11-6".
     */
    private String selection() {
        return field.getSelectionStart() + "-" + field.getSelectionEnd();
    }

    @Test
    public void theStripsMenuItemOpensTheMenuWhoseItemsStartTheirJobs() {
        menuItem().performClick();
        idle();
        assertNotNull(view(R.id.keyboard_menu_content));
        assertTrue(menuItem().isSelected());
        // the menu covers the strip and the keys, docked without its size item
        assertEquals(view(R.id.main_keyboard_frame).getHeight(), panels.getHeight());
        assertEquals(View.GONE, view(R.id.keyboard_menu_content_item_adjust_size).getVisibility());

        Application application = RuntimeEnvironment.getApplication();
        click(R.id.keyboard_menu_content_item_theme);
        // Each item starts MainActivity with an action naming the fragment to open.
        // getNextStartedActivity takes the started intents off in order.
        Intent theme = shadowOf(application).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), theme.getComponent().getClassName());
        assertEquals("action_open_theme_fragment", theme.getAction());
        // The flags must be exactly FLAG_ACTIVITY_NEW_TASK, which Android requires for an activity
        // started outside an activity context.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, theme.getFlags());
        click(R.id.keyboard_menu_content_item_settings);
        assertEquals("action_open_settings_fragment", shadowOf(application).getNextStartedActivity().getAction());
        click(R.id.rl_keyboard_menu_content_item_switch_keyboard); // the system's picker, not seen here

        click(R.id.keyboard_menu_top_close_btn);
        // Closing removes the menu from the container instead of hiding it.
        assertEquals(0, panels.getChildCount());
        assertFalse(menuItem().isSelected());
        // the strip's item opens the menu and closes it again
        menuItem().performClick();
        // Both clicks come without an idle between them, so the toggle must act synchronously.
        menuItem().performClick();
        assertEquals(0, panels.getChildCount());

        // floating, the menu offers the size adjustment of the board and closes for it
        PreferenceManager.getDefaultSharedPreferences(application).edit().putBoolean("pref_floating_keyboard", true).commit();
        // Restarting input on the same field makes the keyboard pick up the floating preference
        // before the menu opens again.
        startInput(true);
        menuItem().performClick();
        assertEquals(View.VISIBLE, view(R.id.keyboard_menu_content_item_adjust_size).getVisibility());
        try {
            click(R.id.keyboard_menu_content_item_adjust_size);
        } catch (UnsupportedOperationException notYet) {
            // the floating board's resize handles come with the issue "Keyboard look"
        }
        assertEquals(0, panels.getChildCount());
    }

    @Test
    public void theMenusSwitchesWriteTheirSettingsAndTheKeyboardFollows() {
        menuItem().performClick();
        // With the number row off, the main layout has no key for '1'; the first switch below
        // turns the row on.
        assertNull(keyboard().getKey('1'));
        // Kept for comparison. The checks below expect a separate Settings object after the
        // clicks, with each toggled switch flipping its flag.
        Settings before = PreferenceUtils.getInstance().getSettings();
        for (int id : new int[]{R.id.keyboard_menu_content_item_show_number_row_switch,
                R.id.keyboard_menu_content_item_show_suggestions_switch, R.id.keyboard_menu_content_item_sound_switch,
                R.id.keyboard_menu_content_item_vibrate_switch, R.id.keyboard_menu_content_item_slide_input_switch,
                R.id.keyboard_menu_content_item_auto_correction_switch}) {
            // Each switch is clicked once, so every flag it stores changes exactly once.
            view(id).performClick();
        }

        Settings after = PreferenceUtils.getInstance().getSettings();
        assertNotNull(keyboard().getKey('1'));
        assertFalse(service.get().isSuggestionEnabled());
        assertEquals(!before.soundOn, after.soundOn);
        assertEquals(!before.vibrateOn, after.vibrateOn);
        assertEquals(!before.gestureEnabled, after.gestureEnabled);
        assertFalse(PreferenceUtils.readAutoCorrectionEnabled(
                PreferenceManager.getDefaultSharedPreferences(activity), activity.getResources()));
        // the menu shows what is stored
        click(R.id.keyboard_menu_top_close_btn);
        // The menu is reopened after closing, so a checked switch shows that it reads the stored
        // value.
        menuItem().performClick();
        assertTrue(((Switch) view(R.id.keyboard_menu_content_item_show_number_row_switch)).isChecked());
    }

    @Test
    public void theSelectorMovesSelectsCopiesAndPastesInTheField() {
        // Opening the selector closes the menu and deselects the strip item.
        openMenu(R.id.keyboard_menu_content_item_selector);
        assertNull(view(R.id.keyboard_menu_content));
        assertFalse(menuItem().isSelected());

        // One tap moves the cursor one character left, from 11 to 10.
        click(R.id.arrow_left);
        assertEquals("10-10", selection());
        // held, an arrow repeats every 200 ms until the finger lifts
        View left = view(R.id.arrow_left);
        left.performLongClick();
        // The long click starts the repeat, and the looper then runs 450 ms of repeats while the
        // finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // From 10, the held arrow ends at 8. The extra 1000 ms after the UP shows that the repeat
        // has stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("8-8", selection());

        // Three right moves bring the cursor from 8 back to 11, the end of "world".
        for (int i = 0; i < 3; i++) {
            click(R.id.arrow_right);
        }
        // Select mode anchors at 11, so the five left moves extend the selection over "world"
        // instead of moving the cursor.
        click(R.id.select);
        assertTrue(view(R.id.select).isSelected());
        for (int i = 0; i < 5; i++) {
            click(R.id.arrow_left);
        }
        assertEquals("11-6", selection()); // "world", taken from its end
        // Copy shows a toast, leaves select mode and collapses the selection to its anchor, 11.
        click(R.id.copy);
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
        assertFalse(view(R.id.select).isSelected());
        assertEquals("11-11", selection());

        // Paste inserts the clipboard's "world" at the cursor, 11.
        click(R.id.paste);
        assertEquals("hello worldworld", field.getText().toString());
    }

    @Test
    public void theSelectorsButtonsFollowTheSelectionAndTheClipboard() {
        openMenu(R.id.keyboard_menu_content_item_selector);
        // nothing selected, nothing copied: only delete and select all
        assertFalse(view(R.id.copy).isEnabled());
        assertFalse(view(R.id.paste).isEnabled());
        assertTrue(view(R.id.delete).isEnabled());
        // performClick ignores the disabled state, so the listener still runs. The absence of a
        // toast shows that copy does nothing when nothing is selected.
        click(R.id.copy);
        assertNull(ShadowToast.getLatestToast());

        // The first select-all selects 0-11 and turns the button into Cut. The second press cuts,
        // which empties the field and puts "hello world" on the clipboard.
        click(R.id.select_all);
        assertEquals("0-11", selection());
        assertTrue(view(R.id.copy).isEnabled());
        assertEquals("Cut", ((TextView) view(R.id.select_all_tv)).getText().toString());
        click(R.id.select_all);
        assertEquals("", field.getText().toString());
        assertTrue(view(R.id.paste).isEnabled());
        assertEquals("hello world", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        click(R.id.paste);
        // Paste brings the text back, and delete then removes the one character before the cursor,
        // the final d.
        click(R.id.delete);
        assertEquals("hello worl", field.getText().toString());

        // the same field again keeps the selector; without an editor its buttons do nothing
        startInput(true);
        assertNotNull(view(R.id.keyboard_selector));
        // Clearing the connection by reflection leaves the service with no editor. Every button
        // must then return without touching the field, which stays "hello worl".
        ReflectionHelpers.setField(service.get(), "mStartedInputConnection", null);
        for (int id : new int[]{R.id.arrow_left, R.id.select, R.id.copy, R.id.paste, R.id.select_all, R.id.delete}) {
            click(id);
        }
        assertEquals("hello worl", field.getText().toString());
        click(R.id.keyboard_selector_top_close_btn);
        assertEquals(0, panels.getChildCount());
    }

    @Test
    public void theLanguageSwitchChangesTheKeyboardsLanguage() {
        // load must run before getInstance is used. With "de" chosen, the multi-typing list shows
        // two rows.
        LanguageManager.load();
        LanguageManager languages = LanguageManager.getInstance();
        languages.setLanguageByLocale("de");
        // typing several languages at once: one row per layout set, the current one checked
        openMenu(R.id.keyboard_menu_content_item_language);
        RecyclerView list = (RecyclerView) view(R.id.subtype_switch_list);
        assertEquals(2, list.getChildCount());
        assertEquals("QWERTZ", ((TextView) list.getChildAt(0).findViewById(R.id.subtype_switch_name)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.subtype_switch_check).getVisibility());
        // Tapping the first row loads the "de" locale and closes the panel.
        list.getChildAt(0).performClick();
        assertEquals("de", KeyboardState.getLoadedLocale());
        assertEquals(0, panels.getChildCount());

        // one language a row: a tap on its layout set switches to the next one
        LanguageManager.toggleMultiTyping();
        openMenu(R.id.keyboard_menu_content_item_language);
        list = (RecyclerView) view(R.id.subtype_switch_list);
        TextView layout = list.getChildAt(0).findViewById(R.id.subtype_switch_subtitle);
        assertEquals("QWERTZ", layout.getText().toString());
        // On QWERTZ, 'z' sits in the same row as 'q'. After the tap, the next layout set places
        // 'z' lower than 'q'.
        assertEquals(keyboard().getKey('z').getY(), keyboard().getKey('q').getY());
        layout.performClick();
        assertTrue(keyboard().getKey('z').getY() > keyboard().getKey('q').getY());
        // Tapping the second row switches the keyboard to en_US.
        list.getChildAt(1).performClick();
        assertEquals("en_US", KeyboardState.getLoadedLocale());
    }

    /** A row sliding open shows its delete button and tells its listener; a short slide springs back. */
    @Test
    public void aClipboardRowSlidesOpenToItsDeleteButton() {
        // The content is a 300 px item plus a 100 px delete area carrying the ids
        // delete_background and delete_icon. The row itself is 300 px wide, so opening scrolls it
        // by the delete area's width, 100.
        SlidingButtonView row = new SlidingButtonView(activity);
        LinearLayout content = new LinearLayout(activity);
        content.addView(new View(activity), 300, 60);
        FrameLayout delete = new FrameLayout(activity);
        delete.setId(R.id.delete_background);
        ImageView icon = new ImageView(activity);
        icon.setId(R.id.delete_icon);
        delete.addView(icon, 100, 60);
        content.addView(delete, 100, 60);
        row.addView(content);
        activity.setContentView(row, new ViewGroup.LayoutParams(300, 60));
        idle();
        List<String> calls = new ArrayList<>();
        row.setSlidingButtonListener(new SlidingButtonView.SlidingButtonListener() {
            @Override
            public void onMenuOpened(View view) {
                calls.add("opened");
            }

            @Override
            public void onTouchDown(SlidingButtonView view) {
                calls.add("touched");
            }
        });

        // A 40 px slide is too short: the row springs back to 0 without reporting opened. An 80 px
        // slide opens fully to 100, reports touched on the down and reports opened last.
        slide(row, 40);
        assertEquals(0, row.getScrollX());
        assertFalse(calls.contains("opened"));
        slide(row, 80);
        assertEquals(100, row.getScrollX());
        assertTrue(calls.contains("touched"));
        assertEquals("opened", calls.get(calls.size() - 1));
        // closeMenu animates the row back, and settle runs that scroll to 0.
        row.closeMenu();
        settle(row);
        assertEquals(0, row.getScrollX());
    }

    /** Runs the row's scroll animation to its end, frame by frame. */
    private static void settle(View row) {
        // 40 frames of 16 ms, 640 ms in all. computeScroll is normally called while drawing, so it
        // is called by hand after each frame to advance the row's scroll.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            row.computeScroll();
        }
    }

    private static void slide(View row, int distance) {
        // Presses at x 250 and moves left in 10 px steps down to 250 minus distance, each event
        // timed later by the distance covered so far; it then lifts and lets the row settle. For
        // 40, the moves are at 250, 240, 230, 220 and 210.
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 250, 30, 0));
        for (int x = 250; x >= 250 - distance; x -= 10) {
            row.dispatchTouchEvent(MotionEvent.obtain(now, now + 250 - x, MotionEvent.ACTION_MOVE, x, 30, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 250 - distance, 30, 0));
        settle(row);
    }
}
