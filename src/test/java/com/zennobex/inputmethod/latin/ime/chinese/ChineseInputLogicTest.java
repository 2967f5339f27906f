/*
 * Tests pinyin entry on the keyboard. A small test dictionary is installed, zh_CN is made current,
 * and letters are typed into a text field. The composing spelling is split into
 * apostrophe-separated syllables and its candidates are shown in the strip, the last child of the
 * strip container. Tapping a candidate or pressing space commits it. Further tests cover delete,
 * hiding the keyboard, the paged "more" view over the keys, spellings the dictionary does not
 * cover, and a dictionary that cannot be read. Helpers reach into the KeyboardSwitcher's composing
 * controller by reflection and use short idle periods so that delayed layout work runs before
 * views are measured or tapped.
 */
package com.zennobex.inputmethod.latin.ime.chinese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.ImeWindow.tap;
import static testing.ImeWindow.type;

import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zennobex.keyboardview.keyboard.KeyboardSwitcher;
import com.zennobex.keyboardview.keyboard.composing.ComposingViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import app.ime.language.LanguageManager;
import io.megaapp.keyboard.ledrgb.pro.R;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import testing.ImeWindow;
import testing.TestDictionary;

@RunWith(RobolectricTestRunner.class)
public class ChineseInputLogicTest {
    private ImeWindow window;

    @Before
    public void setUp() {
        window = new ImeWindow();
    }

    @After
    public void tearDown() {
        window.controller.destroy();
    }

    /** The pinyin dictionary's lines installed, Chinese current, the keyboard started on a text field. */
    private void start(String... dictionary) throws Exception {
        // Each dictionary line is a spelling with apostrophe-separated syllables, followed by its
        // candidates in order.
        TestDictionary.installChinese(window.ime, dictionary);
        startChinese();
    }

    private void startChinese() {
        LanguageManager languages = LanguageManager.getInstance();
        languages.setLanguageByLocale("zh_CN");
        // The subtype comes from the first entry of the language list after zh_CN has been set.
        languages.setSubtype(LanguageManager.toSubtype(languages.getLanguages().get(0)));
        window.startInput(InputType.TYPE_CLASS_TEXT);
        // Waits for work queued on the single Rx thread when input started, so the dictionary is
        // ready before typing.
        Completable.complete().observeOn(Schedulers.single()).blockingAwait();
    }

    private String text() {
        return window.field.getText().toString();
    }

    private static ComposingViewController composing() {
        // The controller is read by reflection from the KeyboardSwitcher singleton.
        return ReflectionHelpers.getField(KeyboardSwitcher.getInstance(), "composingViewController");
    }

    private View strip() {
        ViewGroup container = window.inputView.findViewById(R.id.main_keyboard_strip_container);
        // The candidate strip is whichever view was added last to the container.
        return container.getChildAt(container.getChildCount() - 1);
    }

    private static void layOut() {
        // 200 ms of looper time lets delayed layout and post() calls run, so views have sizes
        // before being tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static void tapAt(View view, float x) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same instant and position make a tap at x; y is 1, so the tap
        // lands inside the view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
    }

    @Test
    public void typedPinyinShowsTheDictionarysCandidatesAndATapCommitsOne() throws Exception {
        start("ni'hao 你好 拟好", "ni 你 尼", "hao 好 号");
        // "nihao" is composed as "ni'hao", and nothing reaches the field before a commit.
        type("nihao");
        layOut();
        assertEquals("", text());
        assertEquals("ni'hao", composing().getComposingText());
        assertEquals(View.VISIBLE, strip().getVisibility());

        // x = 1 hits the first candidate, 你好, which is first on the ni'hao line.
        tapAt(strip(), 1);
        assertEquals("你好", text());
        assertFalse(composing().isComposing());
        assertEquals(View.GONE, strip().getVisibility());
    }

    @Test
    public void deleteShortensTheSpellingAndHidingTheKeyboardClearsIt() throws Exception {
        start("ni'hao 你好 拟好", "ni 你 尼", "hao 好 号");
        type("nihao");
        // Code -5 is delete, and it removes the last letter of the spelling.
        tap(-5);
        assertEquals("ni'ha", composing().getComposingText());
        // an unfinished syllable matches the syllables it begins
        tap(' ');
        assertEquals("你好", text());

        // The spelling "ni" is dropped, not committed, when the input view finishes.
        type("ni");
        window.ime.onFinishInputView(false);
        assertFalse(composing().isComposing());
        assertEquals(View.GONE, strip().getVisibility());
        assertEquals("你好", text());
    }

    @Test
    public void theMorePageShowsTheRestPageByPageAndCommitsATappedOne() throws Exception {
        // One spelling "a" with 80 candidates, c1 to c80, so that the more view has several pages.
        StringBuilder line = new StringBuilder("a");
        for (int i = 1; i <= 80; i++) {
            line.append(" c").append(i);
        }
        start(line.toString());
        int inputHeight = window.inputView.getHeight();
        int fieldHeight = window.field.getHeight();
        int[] firsts = new int[2];
        for (int page = 0; page < 2; page++) {
            type("a");
            layOut();
            // A tap at the strip's right edge opens the more view inside zengine_board_container.
            tapAt(strip(), strip().getWidth() - 1);
            layOut();
            ViewGroup zengine = window.inputView.findViewById(R.id.zengine_board_container);
            View morePage = zengine.getChildAt(0);
            // the page covers the keys: the keyboard and the app's field keep their heights
            assertEquals(inputHeight, window.inputView.getHeight());
            assertEquals(fieldHeight, window.field.getHeight());
            View up = morePage.findViewById(R.id.btn_up);
            // Up is disabled on the first page.
            assertFalse(up.isEnabled());
            if (page == 1) {
                // On the second pass, one press of down moves to page 1 and enables up.
                morePage.findViewById(R.id.btn_down).performClick();
                layOut();
                assertTrue(up.isEnabled());
            }
            RecyclerView pages = morePage.findViewById(R.id.recyclerview);
            // Adapter positions are pages. Tapping the first candidate of page n commits that
            // page's first candidate.
            tapAt(pages.findViewHolderForAdapterPosition(page).itemView.findViewById(R.id.pinyin_candidate_view_1), 1);
            // The field accumulates commits, for example "c6c26", so the number after the last 'c'
            // belongs to the newest one.
            firsts[page] = Integer.parseInt(text().substring(text().lastIndexOf('c') + 1));
            // Committing a candidate closes the more view.
            assertEquals(0, zengine.getChildCount());
        }
        // the strip holds row 0; a page holds four rows of the same length
        assertEquals(5 * (firsts[0] - 1) + 1, firsts[1]);

        // the page's delete shortens the spelling, its reset drops it and closes the page
        type("aa");
        layOut();
        tapAt(strip(), strip().getWidth() - 1);
        layOut();
        ViewGroup zengine = window.inputView.findViewById(R.id.zengine_board_container);
        // a press that ends in a cancel deletes nothing after it
        View delete = zengine.getChildAt(0).findViewById(R.id.btn_backspace);
        long now = SystemClock.uptimeMillis();
        delete.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        delete.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        // A full second passes after the cancel, so any delayed repeat of the key would have run
        // by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("a'a", composing().getComposingText());
        // A real tap deletes one letter: "a'a" becomes "a".
        tapAt(delete, 1);
        assertEquals("a", composing().getComposingText());
        // Reset drops the whole spelling and closes the more view.
        zengine.getChildAt(0).findViewById(R.id.btn_reset).performClick();
        assertFalse(composing().isComposing());
        assertEquals(0, zengine.getChildCount());
    }

    @Test
    public void aSpellingTheDictionaryDoesNotCoverAndOtherKeys() throws Exception {
        start("ni'hao 你好 拟好", "ni 你 尼");
        // its longest known start, then the letters left
        type("nihaox");
        tap(' ');
        assertEquals("你好", text());
        assertEquals("x", composing().getComposingText());
        // another key commits the spelling, then is typed; delete then deletes in the field
        tap(',');
        tap(-5);
        assertEquals("你好x", text());
    }

    @Test
    public void aDictionaryThatCannotBeReadLeavesTheLettersAsTheCandidate() throws Exception {
        // installChinese returns the dictionary directory; its file is deleted before Chinese is
        // started.
        new File(TestDictionary.installChinese(window.ime), "pinyin_dict.txt").delete();
        startChinese();
        type("ni");
        tap(' ');
        // With no dictionary, space commits the typed letters unchanged.
        assertEquals("ni", text());
    }
}
