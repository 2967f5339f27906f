/*
 * Runs LatinIME as a service, puts its input view beneath an EditText in a plain Activity, and
 * drives the emoji panel with synthetic touches. startKeyboard creates the service and view, and
 * startInput gives the service the field's own input connection. openPanel taps a key on the main
 * keyboard, and the panel, pager and cell helpers then find views by id and by the current page.
 * Every action ends by idling the main looper, so posted work has run before any assertion. Tests
 * check both the panel's views and the text that reaches the field.
 */
package com.zennobex.keyboardview.keyboard.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.inputmethod.latin.LatinIME;
import com.zennobex.keyboardview.keyboard.Key;
import com.zennobex.keyboardview.keyboard.KeyboardSwitcher;
import com.zennobex.keyboardview.keyboard.MainKeyboardView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import io.megaapp.keyboard.ledrgb.pro.R;

/** The emoji panel of the running keyboard, on a text field of an activity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EmojiPanelTest.PlatformTabHost.class, EmojiPanelTest.PlatformTabSpec.class})
public class EmojiPanelTest {
    /** The platform's TabHost and tabs: Robolectric's own find the tab row only in an Activity. */
    @Implements(TabHost.class)
    public static class PlatformTabHost extends ShadowViewGroup {
    }

    // With no methods, the shadow leaves the framework's own TabSpec code to run.
    @Implements(TabHost.TabSpec.class)
    public static class PlatformTabSpec {
    }

    // A vertical layout holding the field first, then the keyboard's input view.
    private LinearLayout window;
    private EditText field;
    // Replaced by restart, so tearDown always destroys the current service.
    private ServiceController<LatinIME> service;
    private View inputView;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        window = new LinearLayout(activity);
        window.setOrientation(LinearLayout.VERTICAL);
        field = new EditText(activity);
        field.setInputType(InputType.TYPE_CLASS_TEXT);
        window.addView(field);
        activity.setContentView(window);
        // the switcher outlives a test: the keyboard is built in this test's service, with its preferences
        ReflectionHelpers.setField(KeyboardSwitcher.getInstance(), "themedContext", null);
        startKeyboard();
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    /** Starts the service, shows its view in the window and starts the keyboard on the field. */
    private void startKeyboard() {
        // Only create() is called; the input view is made by hand and added to the window.
        service = Robolectric.buildService(LatinIME.class).create();
        inputView = service.get().onCreateInputView();
        window.addView(inputView);
        startInput();
    }

    private void startInput() {
        EditorInfo info = new EditorInfo();
        // The field's own connection is used, filled into the EditorInfo, so anything the keyboard
        // commits shows up in the field's text.
        ReflectionHelpers.setField(service.get(), "mStartedInputConnection", field.onCreateInputConnection(info));
        service.get().onStartInputView(info, false);
        idle();
    }

    private void restart() {
        service.destroy();
        // The old view is removed before a new one is added, so the window never holds two input
        // views; what survives a restart is only what the keyboard stored outside the service.
        window.removeView(inputView);
        startKeyboard();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x, float y) {
        // Time 0 for every event; positions are local to the view that receives them.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static MainKeyboardView keyboardView() {
        return KeyboardSwitcher.getInstance().getMainKeyboardView();
    }

    private void openPanel() {
        // Tapping one pixel inside the top-left of the key with code -11 opens the panel, as the
        // first test asserts.
        Key key = keyboardView().getKeyboard().getKey(-11);
        touch(keyboardView(), MotionEvent.ACTION_DOWN, key.getX() + 1, key.getY() + 1);
        touch(keyboardView(), MotionEvent.ACTION_UP, key.getX() + 1, key.getY() + 1);
        idle();
    }

    private EmojiViewContainer panel() {
        return inputView.findViewById(R.id.emoji_palettes_view);
    }

    private ViewPager pager() {
        return panel().findViewById(R.id.emoji_keyboard_pager);
    }

    private void showPage(int page) {
        ((TabHost) panel().findViewById(R.id.emoji_category_tabhost)).setCurrentTab(page);
        idle();
    }

    private TextView cell(int index) {
        // Pages are tagged with their position, so the current page's RecyclerView is found by the
        // current item. Indexes count laid-out children, not adapter positions.
        RecyclerView page = pager().findViewWithTag(pager().getCurrentItem());
        return (TextView) page.getChildAt(index);
    }

    private void tapCell(int index) {
        touch(cell(index), MotionEvent.ACTION_DOWN, 1, 1);
        touch(cell(index), MotionEvent.ACTION_UP, 1, 1);
        idle();
    }

    private String text() {
        return field.getText().toString();
    }

    @Test
    public void theEmojiKeyOpensThePanelWhoseTabsAndPagesType() {
        openPanel();
        assertTrue(panel().isShown());
        assertFalse(keyboardView().isShown());
        // On first opening, the panel shows page 1.
        assertEquals(1, pager().getCurrentItem());

        showPage(3);
        assertEquals(3, pager().getCurrentItem());
        // The page-id view follows the tab; its private pageId is read by reflection.
        assertEquals(3, (int) ReflectionHelpers.getField(panel().findViewById(R.id.emoji_category_page_id_view), "pageId"));
        tapCell(0);
        // a swipe turns the tab too; an emoticon is typed as text
        pager().setCurrentItem(4);
        idle();
        assertEquals(4, ((TabHost) panel().findViewById(R.id.emoji_category_tabhost)).getCurrentTab());
        tapCell(0);
        // The first cell of page 3 typed "🍎", and the first cell of page 4 typed the emoticon
        // ":-)" as plain text.
        assertEquals("🍎:-)", text());
    }

    @Test
    public void typedEmojiComeFirstInTheRecentsAndSurviveARestart() {
        openPanel();
        showPage(2);
        // Types 🐶, 🐱, 🐶; the recents then list 🐶 before 🐱 with no duplicate.
        tapCell(0);
        tapCell(1);
        tapCell(0);
        showPage(0);
        assertEquals("🐶", cell(0).getText().toString());
        assertEquals("🐱", cell(1).getText().toString());
        // on the recents page the keys stay under the finger; leaving it puts the typed one first
        tapCell(1);
        assertEquals("🐶", cell(0).getText().toString());
        showPage(2);
        showPage(0);
        assertEquals("🐱", cell(0).getText().toString());
        assertEquals("🐶🐱🐶🐱", text());

        // a new field rebuilds the panel, a restart builds it anew: the order stays, and it opens
        // on the category typed from last
        startInput();
        openPanel();
        assertEquals("🐱", cell(0).getText().toString());
        restart();
        openPanel();
        // After a restart, the panel opens on the recents page, since that is where the last emoji
        // was typed.
        assertEquals(0, pager().getCurrentItem());
        assertEquals("🐱", cell(0).getText().toString());
        assertEquals("🐶", cell(1).getText().toString());
    }

    @Test
    public void deleteRepeatsWhileHeldAndTheLettersKeyGoesBack() {
        openPanel();
        // Five taps on the first cell of the opening page type five "😀".
        for (int i = 0; i < 5; i++) {
            tapCell(0);
        }
        View delete = panel().findViewById(R.id.emoji_keyboard_delete);
        touch(delete, MotionEvent.ACTION_DOWN, 1, 1);
        // Holding for 350 ms of looper time and then lifting removes three of them, leaving two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300 + 50));
        touch(delete, MotionEvent.ACTION_UP, 1, 1);
        assertEquals("😀😀", text());
        // leaving the key stops the repeat; lifting still deletes once
        touch(delete, MotionEvent.ACTION_DOWN, 1, 1);
        // Moving 50 px left of the key leaves it, so 500 ms of waiting deletes nothing and only
        // the lift removes one.
        touch(delete, MotionEvent.ACTION_MOVE, -50, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        touch(delete, MotionEvent.ACTION_UP, -50, 1);
        assertEquals("😀", text());

        panel().findViewById(R.id.emoji_keyboard_alphabet_left).performClick();
        idle();
        assertFalse(panel().isShown());
        assertTrue(keyboardView().isShown());
        // The letters key hides the panel and brings back the main keyboard in mode 0.
        assertEquals(0, keyboardView().getKeyboard().mId.mode);
    }

    @Test
    public void deleteRemovesAnEmoticonWhole() {
        field.setText("ok");
        field.setSelection(2);
        openPanel();
        showPage(4);
        // The first cell of page 4 appends ":-)", and a single press and lift of delete removes
        // all of it, leaving "ok".
        tapCell(0);
        View delete = panel().findViewById(R.id.emoji_keyboard_delete);
        touch(delete, MotionEvent.ACTION_DOWN, 1, 1);
        touch(delete, MotionEvent.ACTION_UP, 1, 1);
        assertEquals("ok", text());
    }

    @Test
    public void aLongPressPicksAVariantThatIsTypedNextTime() {
        // an unreadable stored choice counts as none
        PreferenceManager.getDefaultSharedPreferences(field.getContext()).edit()
                .putString("pref_emoji_substitutions", "not a map").commit();
        // The stored value written just above is not a map, yet cell 4 still shows the plain 👍.
        openPanel();
        assertEquals("👍", cell(4).getText().toString());
        cell(4).performLongClick();
        idle();
        // The variants appear in the latest popup window that the application opened.
        EmojiMoreKeysContainer variants = (EmojiMoreKeysContainer) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        // Six choices, the first being the plain emoji itself, as the second half of the test
        // shows.
        assertEquals(6, variants.getChildCount());
        // Picking a variant both types it and makes the cell show it, so one later tap gives
        // "👍🏽👍🏽".
        variants.getChildAt(3).performClick();
        idle();
        assertEquals("👍🏽", cell(4).getText().toString());
        tapCell(4);
        assertEquals("👍🏽👍🏽", text());

        // picking the emoji itself forgets the variant
        cell(4).performLongClick();
        idle();
        // Choosing the plain emoji types 👍 and puts it back on the cell, so the next tap types 👍
        // again.
        variants.getChildAt(0).performClick();
        idle();
        tapCell(4);
        assertEquals("👍🏽👍🏽👍👍", text());
    }
}
