/*
 * Drives LatinIME end to end in Robolectric through ImeWindow, which supplies an activity with an
 * EditText, the service controller, the service and its input view. Each test starts input with an
 * InputType, then feeds key taps, touch events, preference changes or language switches. It then
 * checks the field's text, the keyboard's mode and keys, the insets, previews, sounds, suggestions
 * or trace rows. Tests write a preference and then call startInput again so the new keyboard
 * reflects it. settle() flushes the main looper and the single background scheduler when work
 * crosses threads.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.ImeWindow.tap;
import static testing.ImeWindow.touch;
import static testing.ImeWindow.type;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.InputMethodService;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennobex.common.api.ApiServiceManager;
import com.zennobex.keyboardtrace.CryptoKeyProvider;
import com.zennobex.keyboardtrace.PerformanceTracer;
import com.zennobex.keyboardtrace.trace.dao.LocalActionDbItem;
import com.zennobex.keyboardtrace.trace.db.TraceDb;
import com.zennobex.keyboardtrace.trace.tesseract.TesseractDbItem;
import com.zennobex.keyboardview.keyboard.Key;
import com.zennobex.keyboardview.keyboard.KeyboardSwitcher;
import com.zennobex.keyboardview.keyboard.MainKeyboardView;
import com.zennobex.keyboardview.theme.KeyboardThemeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import app.download.KeySoundRepository;
import app.ime.language.LanguageManager;
import io.megaapp.keyboard.ledrgb.pro.R;
import io.reactivex.Completable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import lib.base.common.crypto.CryptoUtil;
import testing.ImeWindow;
import testing.TestDictionary;

@RunWith(RobolectricTestRunner.class)
public class LatinIMETest {
    /**
     * These are copied from the window so the tests read like plain fields, and they all refer to
     * the one window built in setUp.
     */
    private ImeWindow window;
    private ServiceController<LatinIME> controller;
    private LatinIME ime;
    private Activity activity;
    private EditText field;
    private View inputView;

    @Before
    public void setUp() {
        window = new ImeWindow();
        activity = window.activity;
        field = window.field;
        controller = window.controller;
        ime = window.ime;
        inputView = window.inputView;
    }

    @After
    public void tearDown() {
        // Ends the service that setUp's window started.
        controller.destroy();
    }

    /**
     * Runs what was posted to the main thread, then what was queued on the background thread, then
     * what that posted back.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        // Blocks on an empty task sent to Schedulers.single(). That scheduler runs its tasks one
        // at a time in order, so everything queued on it earlier has finished when this returns.
        Completable.complete().observeOn(Schedulers.single()).blockingAwait();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Connects the field as the system does and starts the keyboard on it. */
    private void startInput(int inputType) {
        window.startInput(inputType);
    }

    private static MainKeyboardView keyboardView() {
        return KeyboardSwitcher.getInstance().getMainKeyboardView();
    }

    private static int mode() {
        // Reads the mode from the current keyboard's id, so this throws if no keyboard has been
        // loaded yet.
        return keyboardView().getKeyboard().mId.mode;
    }

    private String text() {
        return field.getText().toString();
    }

    private void setPref(String key, boolean value) {
        // commit() writes synchronously, so the value is stored before the next startInput runs.
        PreferenceManager.getDefaultSharedPreferences(ime).edit().putBoolean(key, value).commit();
    }

    @Test
    public void startsOnAFieldAndReportsTheKeyboardAsItsInsets() {
        // a resume before any field shows letters too
        KeyboardSwitcher.getInstance().onResumeKeyboard();
        assertEquals(0, mode());

        KeyboardThemeManager themes = KeyboardThemeManager.getInstance();
        // The theme is set before startInput so the keyboard is built in it.
        themes.setCurrentTheme(ime, themes.getThemeById(ime, 2));
        startInput(InputType.TYPE_CLASS_TEXT);
        assertTrue(keyboardView().isShown());
        // built in the theme chosen in the app: the dark theme's background
        View background = inputView.findViewById(R.id.keyboard_background_layout);
        assertEquals(0xFF263238, ((ColorDrawable) background.getBackground()).getColor());
        assertNotNull(inputView.findViewById(R.id.suggestion_strip_view_zegine));
        // letters across the display's width (not the keyboard's stored height)
        Key p = keyboardView().getKeyboard().getKey('p');
        // p ends the top QWERTY letter row, so its right edge equals the display width when the
        // letters span the full screen.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, p.getX() + p.getWidth());

        InputMethodService.Insets insets = new InputMethodService.Insets();
        ime.onComputeInsets(insets);
        View frame = inputView.findViewById(R.id.main_keyboard_frame);
        int[] location = new int[2];
        frame.getLocationInWindow(location);
        // The content inset begins at the keyboard frame's top. Touches count only inside the
        // region, which includes the frame's bottom-left pixel at (1, top + height - 1).
        assertEquals(location[1], insets.contentTopInsets);
        assertEquals(InputMethodService.Insets.TOUCHABLE_INSETS_REGION, insets.touchableInsets);
        assertTrue(insets.touchableRegion.contains(1, location[1] + frame.getHeight() - 1));
    }

    @Test
    public void typesIntoTheFieldWithShiftSymbolsAndDelete() {
        startInput(InputType.TYPE_CLASS_TEXT);
        // The final text traces the codes. tap(-1) makes the H capital, tap(-5) removes the x, the
        // first -3 reaches mode 5, and the second -3 after the period returns to 0.
        tap(-1);
        type("Hello worlx");
        tap(-5);
        type("d");
        tap(-3);
        assertEquals(5, mode());
        type(".");
        tap(-3);

        assertEquals("Hello world.", text());
        assertEquals(0, mode());
    }

    @Test
    public void fieldsAndSettingsChooseTheKeyboard() {
        // A decimal number field gets a keyboard without an a key, yet "12.5" types through, point
        // included.
        startInput(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        assertEquals(null, keyboardView().getKeyboard().getKey('a'));
        type("12.5");
        assertEquals("12.5", text());

        startInput(InputType.TYPE_CLASS_PHONE);
        assertNotNull(keyboardView().getKeyboard().getKey('#'));

        // A password field still shows letters but turns suggestions off.
        startInput(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        assertNotNull(keyboardView().getKeyboard().getKey('a'));
        assertFalse(ime.isSuggestionEnabled());

        // the settings' number row above the letters, and the split keyboard's gap between t and y
        setPref("additional_number_row_shown", true);
        setPref("pref_split_keyboard", true);
        startInput(InputType.TYPE_CLASS_TEXT);
        Key t = keyboardView().getKeyboard().getKey('t');
        // With the number row on, t sits exactly one key height below the 1 key. With the split
        // on, y's left edge lies more than two key widths past t's: for t at x=400 with width 40,
        // y must start beyond 480, not at 440.
        assertEquals(keyboardView().getKeyboard().getKey('1').getY() + t.getHeight(), t.getY());
        assertTrue(keyboardView().getKeyboard().getKey('y').getX() > t.getX() + 2 * t.getWidth());

        // the floating keyboard types too, and leaves the window to the app outside the board
        setPref("pref_floating_keyboard", true);
        // Cleared so the text check sees only the new input.
        field.setText("");
        startInput(InputType.TYPE_CLASS_TEXT);
        type("ok");
        assertEquals("ok", text());
        InputMethodService.Insets insets = new InputMethodService.Insets();
        ime.onComputeInsets(insets);
        // The content inset is the whole window's height, so the app keeps its full area, and the
        // top-left pixel lies outside the touchable region.
        assertEquals(inputView.getRootView().getHeight(), insets.contentTopInsets);
        assertFalse(insets.touchableRegion.contains(1, 1));
    }

    @Test
    public void sentenceStartsAreCapitalAndADoubleShiftLocks() {
        startInput(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // The empty sentence-capitalised field starts in mode 2. Once "Ok. Go" is in, mode is back
        // to 0.
        assertEquals(2, mode());
        type("Ok. Go");
        assertEquals("Ok. Go", text());
        assertEquals(0, mode());

        // Two shift taps in a row give mode 3, which holds through both capitals of UP. A third
        // shift tap ends it, so s comes out lower case.
        tap(-1);
        tap(-1);
        assertEquals(3, mode());
        type("UP");
        tap(-1);
        type("s");
        assertEquals("Ok. GoUPs", text());
    }

    @Test
    public void deleteRepeatsWhileHeldAndEnterRunsTheFieldsAction() {
        startInput(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        type("abcdef");
        keyboardView().dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, -5));
        // Holding delete for 400 + 2 × 50 = 500 ms takes abcdef down to abc, three characters in
        // all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400 + 2 * 50));
        keyboardView().dispatchTouchEvent(touch(MotionEvent.ACTION_UP, -5));
        assertEquals("abc", text());

        // In a multi-line field, enter inserts a newline.
        tap('\n');
        assertEquals("abc\n", text());
        int[] action = {0};
        field.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The listener records the action id and returns true for any non-zero id. Enter on the
        // search field therefore runs IME_ACTION_SEARCH and adds no newline.
        field.setOnEditorActionListener((view, actionId, event) -> (action[0] = actionId) != 0);
        startInput(InputType.TYPE_CLASS_TEXT);
        tap('\n');
        assertEquals(EditorInfo.IME_ACTION_SEARCH, action[0]);
        assertEquals("abc\n", text());
    }

    @Test
    public void deleteRemovesAWholeEmojiOrOneLetter() {
        startInput(InputType.TYPE_CLASS_TEXT);
        // The family emoji is joined by zero-width joiners, and the thumbs up carries a skin-tone
        // modifier. One delete removes the whole thumbs-up cluster, the next the whole family, and
        // the third just k.
        field.setText("ok👨‍👩‍👧👍🏽");
        field.setSelection(field.length());
        tap(-5);
        assertEquals("ok👨‍👩‍👧", text());
        tap(-5);
        tap(-5);
        assertEquals("o", text());
    }

    @Test
    public void aKeyHeldWhenInputEndsTypesNothing() {
        startInput(InputType.TYPE_CLASS_TEXT);
        // A key pressed before onFinishInputView and released on the restarted field must not
        // commit its letter.
        keyboardView().dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 'a'));
        ime.onFinishInputView(true);
        field.setText("keep this text");
        field.setSelection(field.length());
        startInput(InputType.TYPE_CLASS_TEXT);
        keyboardView().dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 'a'));

        keyboardView().dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, -5));
        // Hiding the window while delete is held must stop it, so the 1000 ms wait and the release
        // delete nothing.
        ime.onWindowHidden();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        keyboardView().dispatchTouchEvent(touch(MotionEvent.ACTION_UP, -5));
        assertEquals("keep this text", text());
    }

    @Test
    public void aPressedLetterShowsItsPreviewAboveTheKeyUntilAfterItsRelease() {
        startInput(InputType.TYPE_CLASS_TEXT);
        keyboardView().dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 'q'));
        // The preview is the latest popup. Its bottom (y + height) must meet the q key's top in
        // window coordinates, which is the keyboard's top plus its top padding plus the key's y.
        PopupWindow preview = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("q", ((TextView) preview.getContentView()).getText().toString());
        int[] keyboard = new int[2];
        keyboardView().getLocationInWindow(keyboard);
        WindowManager.LayoutParams at =
                (WindowManager.LayoutParams) preview.getContentView().getRootView().getLayoutParams();
        assertEquals(keyboard[1] + keyboardView().getPaddingTop() + keyboardView().getKeyboard().getKey('q').getY(),
                at.y + preview.getHeight());

        keyboardView().dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 'q'));
        // The preview is still up right after release and gone within 100 ms.
        assertTrue(preview.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(preview.isShowing());
    }

    @Test
    public void keyPressesPlayTheChosenSoundAndVibrate() throws Exception {
        File sound = new File(ime.getFilesDir(), "click.ogg");
        // The file only needs to exist, because the pool's shadow records which path was played.
        Files.write(sound.toPath(), new byte[]{1});
        KeySoundRepository sounds = KeySoundRepository.getInstance();
        // The record is comma-separated with the local file path as its fifth field, and the ids
        // list names click.
        sounds.saveSoundItem("click", "click,Click,http://x/click.ogg,false," + sound.getPath() + ",false");
        sounds.saveSoundIds("click,");
        sounds.setSelectedSoundId(ime, "click");
        setPref("sound_on", true);
        setPref("vibrate_on", true);
        startInput(InputType.TYPE_CLASS_TEXT);

        tap('a');
        // soundPlayer and soundPool are read by reflection, so renaming either field breaks this
        // test.
        Object player = ReflectionHelpers.getField(ime, "soundPlayer");
        SoundPool pool = ReflectionHelpers.getField(player, "soundPool");
        assertTrue(shadowOf(pool).wasPathPlayed(sound.getPath()));
        Vibrator vibrator = (Vibrator) ime.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());

        setPref("sound_on", false);
        setPref("vibrate_on", false);
        startInput(InputType.TYPE_CLASS_TEXT);
        // Clearing the record and cancelling the vibration first means the checks see only the
        // second tap.
        shadowOf(pool).clearPlayed();
        vibrator.cancel();
        tap('a');
        assertFalse(shadowOf(pool).wasPathPlayed(sound.getPath()));
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void suggestionsComeFromTheDictionaryAndATapCommitsOne() throws Exception {
        // a language-model dictionary (engine 1) for en_US among the external dictionaries
        TestDictionary.installEnglish(ime);
        startInput(InputType.TYPE_CLASS_TEXT);
        // Lets the dictionaries load on the background thread before anything is typed.
        settle();

        type("hello wo");
        TextView first = inputView.findViewById(R.id.suggestion_1);
        // After "hello wo", the first two slots hold world and work. Tapping the first replaces wo
        // and appends a space.
        assertEquals("world", first.getText().toString());
        assertEquals("work", ((TextView) inputView.findViewById(R.id.suggestion_2)).getText().toString());
        first.performClick();
        assertEquals("hello world ", text());

        setPref("show_suggestions", false);
        startInput(InputType.TYPE_CLASS_TEXT);
        type("wo");
        // With show_suggestions off, the same slot view stays empty while typing.
        assertEquals("", first.getText().toString());
    }

    @Test
    public void aNewFieldShowsTheNextWordsOnceTheDictionariesLoad() throws Exception {
        TestDictionary.installEnglish(ime);
        startInput(InputType.TYPE_CLASS_TEXT);
        settle();
        // Nothing is typed, yet once the loads settle the first slot already shows world.
        assertEquals("world", ((TextView) inputView.findViewById(R.id.suggestion_1)).getText().toString());
    }

    @Test
    public void theKeyboardFollowsTheCurrentLanguage() {
        startInput(InputType.TYPE_CLASS_TEXT);
        LanguageManager languages = LanguageManager.getInstance();
        // Each switch sets the language and then applies the first entry of getLanguages as the
        // subtype.
        languages.setLanguageByLocale("de");

        // a subtype change rebuilds the running keyboard: German types on QWERTZ
        languages.setSubtype(LanguageManager.toSubtype(languages.getLanguages().get(0)));
        assertEquals("de", app.ime.language.KeyboardState.getLoadedLocale());
        // z on the same row as q shows the QWERTZ layout.
        assertEquals(keyboardView().getKeyboard().getKey('z').getY(), keyboardView().getKeyboard().getKey('q').getY());
        tap(-1);
        type("Zug");
        assertEquals("Zug", text());

        // Russian types on ЙЦУКЕН; Chinese types its pinyin letters on QWERTY
        languages.setLanguageByLocale("ru");
        languages.setSubtype(LanguageManager.toSubtype(languages.getLanguages().get(0)));
        type("да");
        languages.setLanguageByLocale("zh_CN");
        languages.setSubtype(LanguageManager.toSubtype(languages.getLanguages().get(0)));
        type("ni");
        tap('\n');
        // Enter commits the pinyin letters as typed and adds no newline, leaving the three
        // languages' text in order.
        assertEquals("Zugдаni", text());
    }

    @Test
    public void typingAndStartsAreTraced() {
        PerformanceTracer.reportPerformance(); // sends what earlier tests timed
        startInput(InputType.TYPE_CLASS_TEXT);
        ime.onWindowShown();
        tap('a');
        // With the trampoline io scheduler, the trace write on finishing input runs in place. The
        // finally block resets the schedulers even if finishing throws.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            ime.onFinishInputView(true);
        } finally {
            RxJavaPlugins.reset();
        }

        TraceDb db = ApiServiceManager.getInstance().create(TraceDb.class);
        List<LocalActionDbItem> rows = db.getTraceDao().getAll();
        // Two trace rows are expected, and each counts the single tap.
        assertEquals(2, rows.size());
        for (LocalActionDbItem row : rows) {
            assertEquals(1, row.keyTapCount);
        }
        settle();
        List<TesseractDbItem> events = db.getTesseractDao().getByType(0);
        // The newest type-0 event holds the report, encrypted with the key provider's key. Each
        // count must appear as the quoted string "1".
        String perform = CryptoUtil.decrypt(events.get(events.size() - 1).content, CryptoKeyProvider.getKeyHolder().getKey());
        for (String count : new String[]{"cold_start_count", "hot_start_count", "key_input_count"}) {
            assertTrue(perform, perform.contains("\"" + count + "\":\"1\""));
        }
    }
}
