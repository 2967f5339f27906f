/*
 * Runs the input method in an ImeWindow, makes a theme current, and renders the main keyboard view
 * into bitmaps to check colours, backgrounds and key shapes. It also drives that view with
 * synthetic touches to check deformable keys and the floating board. Each test follows the same
 * order: register or pick a theme, call startInput so the keyboard is rebuilt for a text field,
 * then draw, scan pixels or dispatch touches. Preferences written with commit only take effect at
 * the next startInput. tearDown removes every external theme and reloads the theme list, so the
 * KeyboardThemeManager and KeyboardSwitcher singletons do not carry one test's theme into the
 * next.
 */
package com.zennobex.keyboardview.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.airbnb.lottie.LottieDrawable;
import com.android.inputmethod.latin.LatinIME;
import com.zennobex.function.keyboardrender.ui.effect.ShaderEffect;
import com.zennobex.keyboardview.theme.KeyboardThemeManager;
import com.zennobex.keyboardview.theme.custom.CustomTheme;
import com.zennobex.keyboardview.theme.download.LocalThemeInfo;
import com.zennobex.keyboardview.theme.download.ThemeDownloadInfo;
import com.zennobex.keyboardview.theme.download.ThemeDownloadTask;
import com.zennobex.keyboardview.theme.external.ExternalTheme;
import com.zennobex.keyboardview.theme.external.ExternalThemeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import app.ime.language.Language;
import app.ime.language.LanguageManager;
import app.theme.model.LedExternalTheme;
import app.theme.model.UserCreateTheme;
import io.megaapp.keyboard.ledrgb.pro.R;
import testing.ImeWindow;
import testing.ThemeServer;

/** The keyboard in the current theme: key style, backgrounds, LED effects, deformable keys, floating. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardLookTest {
    /**
     * Copied from the ImeWindow in setUp, so each test works on a freshly created service, field
     * and input view.
     */
    private ImeWindow window;
    private LatinIME ime;
    private EditText field;
    private View inputView;
    /**
     * Process-wide singleton shared by all tests, which is why tearDown reloads it.
     */
    private final KeyboardThemeManager themes = KeyboardThemeManager.getInstance();
    /**
     * One instance per test, because JUnit builds a new test object each time; useLed and the
     * background test change its fields before registering it.
     */
    private final Led led = new Led();

    /** An LED theme: the effect of its kind, red to blue, filled keys, 4 px borders. */
    private static class Led extends ExternalTheme {
        /**
         * Passed unchanged to ShaderEffect.create as the effect name; useLed sets it before the
         * theme is added.
         */
        String kind = "";
        Drawable background;

        Led() {
            super("led-test", "Led", 1, R.drawable.img_keyboard_theme_dark);
        }

        @Override
        public ShaderEffect createLedEffect() {
            // Red and blue are the only colours given, which lets the LED test require zero green
            // in every opaque pixel.
            return ShaderEffect.create(kind, new int[]{Color.RED, Color.BLUE}, 0.3f, true, 4, 0);
        }

        @Override
        public Drawable getBackgroundDrawable() {
            // Starts null. The background test sets a ColorDrawable here, yet reads a
            // BitmapDrawable back from the layout, so the keyboard draws this drawable into a
            // bitmap rather than showing it as given.
            return background;
        }
    }

    @Before
    public void setUp() {
        window = new ImeWindow();
        ime = window.ime;
        field = window.field;
        inputView = window.inputView;
    }

    @After
    public void tearDown() {
        // The service is destroyed before the themes are removed, so the keyboard is gone by the
        // time its theme leaves the list.
        window.controller.destroy();
        ExternalThemeManager manager = ExternalThemeManager.getInstance();
        // Passing every theme the manager currently holds empties its list, including the shared
        // Led theme.
        manager.removeThemes(ime, manager.getThemes(ime).toArray(new ExternalTheme[0]));
        // The theme list is rebuilt after the removal, so no removed external theme stays
        // selectable.
        themes.reload(ime);
    }

    private void startInput() {
        // Starting input again is what rebuilds the keyboard after a theme or preference change,
        // so tests call this after every such change.
        window.startInput(InputType.TYPE_CLASS_TEXT);
    }

    private void useLed(String kind) {
        led.kind = kind;
        ExternalThemeManager.getInstance().addThemes(ime, led);
        // The reload must come after addThemes, or KeyboardThemeManager would not yet know the new
        // external theme.
        themes.reload(ime);
        // The current theme is the task at the same index that led has in the manager's theme
        // list, so the two lists must stay parallel.
        themes.setCurrentTheme(ime, ExternalThemeManager.getInstance().getTasks(ime).get(
                ExternalThemeManager.getInstance().getThemes(ime).indexOf(led)));
        // Passing true makes the switcher pick up the new theme before startInput builds the
        // keyboard.
        KeyboardSwitcher.getInstance().updateKeyboardTheme(true);
        startInput();
    }

    private static MainKeyboardView keyboardView() {
        return KeyboardSwitcher.getInstance().getMainKeyboardView();
    }

    private static Bitmap draw(View view) {
        // The view must already be laid out, because a zero width or height makes
        // Bitmap.createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Compares whole ARGB values, alpha included, so a pixel that is blended or anti-aliased
     * toward the colour does not count; the scan stops at the first exact match.
     */
    private static boolean contains(Bitmap bitmap, int color) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void tap(Key key) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Presses the key's centre in keyboard-view coordinates; for example, a key at x 10
            // that is 30 px wide is pressed at x 25. DOWN and UP share one timestamp, so the press
            // never counts as a long press.
            keyboardView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, key.getX() + key.getWidth() / 2f,
                    key.getY() + key.getHeight() / 2f, 0));
        }
    }

    /**
     * A single MOVE carries the whole offset. The main looper is then idled so that any posted
     * layout or handler work runs before the test reads sizes or positions.
     */
    private static void drag(View view, float x, float y, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Drawable background() {
        return inputView.findViewById(R.id.keyboard_background_layout).getBackground();
    }

    @Test
    public void theThemeStylesTheKeysAndASwitchRebuildsTheView() {
        themes.setCurrentTheme(ime, themes.getThemeById(ime, 1));
        startInput();
        MainKeyboardView light = keyboardView();
        // Theme 1 draws something in this exact colour somewhere on the keyboard.
        assertTrue(contains(draw(light), 0xFF212121));
        // Under theme 1, getThemeColor returns the value it was given, 7. Under theme 2, the same
        // call returns a colour of the theme instead.
        assertEquals(7, new ColorHelper().getThemeColor(33, 7, 0));

        themes.setCurrentTheme(ime, themes.getThemeById(ime, 2));
        startInput();
        // A different view object proves that the theme switch replaced the keyboard view instead
        // of restyling it.
        assertNotSame(light, keyboardView());
        assertTrue(contains(draw(keyboardView()), Color.WHITE));
        assertEquals(0xFF37474F, new ColorHelper().getThemeColor(33, 7, 0));
        assertFalse(themes.isCurrentThemeAnimated());
    }

    @Test
    public void eachThemeKindGivesItsBackground() throws Exception {
        // Runs AsyncTask work inline on the calling thread, so background loading has finished
        // when startInput returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File picture = new File(ime.getFilesDir(), "photo.png");
        // A 40 by 20 all-red picture, which the custom theme uses as its background.
        Bitmap red = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CustomTheme custom = new CustomTheme(77, "Photo", 0, ime.getFilesDir().getPath(), picture.getPath());
        themes.getThemes(ime).add(custom);
        themes.setCurrentTheme(ime, custom);
        startInput();
        BitmapDrawable fitted = (BitmapDrawable) background();
        View layout = inputView.findViewById(R.id.keyboard_background_layout);
        // The picture is scaled to the layout's width, so 40 px becomes the full keyboard width.
        assertEquals(layout.getWidth(), fitted.getBitmap().getWidth());
        assertEquals(Color.RED, fitted.getBitmap().getPixel(5, 5));

        // a downloaded theme's picture in its folder, or its animation
        ThemeDownloadInfo info = new ThemeDownloadInfo();
        // The id is set by reflection and picks the folder that getThemeDir returns for 88. The
        // picture copied there is what createLocal finds.
        ReflectionHelpers.setField(info, "id", 88);
        File folder = new File(ThemeDownloadTask.getThemeDir(ime, 88));
        Files.copy(picture.toPath(), new File(folder, "background.png").toPath());
        ThemeDownloadTask downloaded = ThemeDownloadTask.createLocal(ime, new LocalThemeInfo(folder, info), false);
        themes.getThemes(ime).add(downloaded);
        themes.setCurrentTheme(ime, downloaded);
        startInput();
        assertEquals(Color.RED, ((BitmapDrawable) background()).getBitmap().getPixel(5, 5));

        // An animation file placed next to the picture wins: after updateBackgroundLayout, the
        // background becomes a LottieDrawable.
        Files.write(new File(folder, "background.json").toPath(),
                "{\"v\":\"5.5.0\",\"fr\":30,\"ip\":0,\"op\":30,\"w\":100,\"h\":100,\"layers\":[]}".getBytes());
        KeyboardSwitcher.getInstance().updateBackgroundLayout();
        shadowOf(Looper.getMainLooper()).idle();
        LottieDrawable animation = (LottieDrawable) background();
        // The composition loads asynchronously, so its frame can only be checked once it is set.
        ThemeServer.waitFor(() -> animation.getComposition() != null);
        // it played (Robolectric plays an endless animation through once)
        assertTrue(animation.getFrame() > 0);

        // a theme of the list not installed yet keeps the style's background
        ReflectionHelpers.setField(info, "id", 89);
        // Built with create instead of createLocal, and no folder exists for id 89.
        ThemeDownloadTask listed = ThemeDownloadTask.create(ime, info, null, false);
        themes.getThemes(ime).add(listed);
        themes.setCurrentTheme(ime, listed);
        startInput();
        assertTrue(background() instanceof ColorDrawable);

        // an external theme's drawable
        led.background = new ColorDrawable(Color.GREEN);
        useLed("");
        // The green ColorDrawable comes back as a bitmap, which is read at (5, 5).
        assertEquals(Color.GREEN, ((BitmapDrawable) background()).getBitmap().getPixel(5, 5));
    }

    @Test
    public void ledEffectsDrawTheKeysInTheThemesColoursAndMoveWithTime() throws Exception {
        for (String kind : new String[]{"LinearShimmer", "BidirectionalShimmer", "DiagonalShimmer",
                "HorizontalShimmer", "WideShimmer", "GradientScrollRenderer", "RadialPulseEffect",
                "RadialRepeatEffect"}) {
            useLed(kind);
            // Every effect kind makes the current theme count as animated.
            assertTrue(themes.isCurrentThemeAnimated());
            Bitmap before = draw(keyboardView());
            // Both the real clock and the paused main looper advance by 40 ms, so the next frame
            // differs whichever clock the effect reads.
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            Bitmap after = draw(keyboardView());
            // The effect name is the failure message, so a failing loop turn names its kind.
            assertFalse(kind, before.sameAs(after));
            // the labels take the theme's red to blue, no green
            int lit = 0;
            for (int x = 0; x < after.getWidth(); x++) {
                for (int y = 0; y < after.getHeight(); y++) {
                    int pixel = after.getPixel(x, y);
                    // Only fully opaque pixels are checked, because translucent key areas can
                    // blend with whatever lies beneath them.
                    if (Color.alpha(pixel) == 255) {
                        assertEquals(kind, 0, Color.green(pixel));
                        lit += Color.red(pixel) + Color.blue(pixel) > 0 ? 1 : 0;
                    }
                }
            }
            // At least one opaque pixel must carry red or blue, so an all-black keyboard fails.
            assertTrue(kind, lit > 0);
        }
    }

    @Test
    public void theKeyBorderSettingDrawsBordersButNotOnTheSpaceBar() {
        useLed("HorizontalShimmer");
        // Pixels are probed at the key's left edge plus the key padding, halfway down, where a
        // border would be drawn.
        int padding = ime.getResources().getDimensionPixelSize(R.dimen.config_key_padding);
        Key q = keyboardView().getKeyboard().getKey('q');
        Key space = keyboardView().getKeyboard().getKey(' ');
        // With the setting off, this LED theme leaves that edge pixel translucent.
        assertTrue(Color.alpha(draw(keyboardView()).getPixel(q.getX() + padding, q.getY() + q.getHeight() / 2)) < 255);

        PreferenceManager.getDefaultSharedPreferences(ime).edit().putBoolean("pref_key_border", true).commit();
        startInput();
        Bitmap bordered = draw(keyboardView());
        // With the setting on, the same pixel of 'q' becomes fully opaque.
        assertEquals(255, Color.alpha(bordered.getPixel(q.getX() + padding, q.getY() + q.getHeight() / 2)));
        // The space bar's edge pixel stays translucent even with the setting on.
        assertTrue(Color.alpha(bordered.getPixel(space.getX() + padding, space.getY() + space.getHeight() / 2)) < 255);
    }

    @Test
    public void anLedThemeOfTheEditorFillsOrOutlinesItsKeysAtItsThicknessAndRadius() {
        int padding = ime.getResources().getDimensionPixelSize(R.dimen.config_key_padding);
        // outlined, 4 px wide with square corners, while the key-border setting is off
        Bitmap keys = drawLed(0, 0);
        Key q = keyboardView().getKeyboard().getKey('q');
        int left = q.getX() + padding;
        int top = q.getY() + padding;
        int middle = q.getY() + q.getHeight() / 2;
        // One pixel inside the edge and the top-left corner are both opaque with square corners.
        // Three pixels in stays nearly clear, below alpha 64.
        assertEquals(255, Color.alpha(keys.getPixel(left + 1, middle)));
        assertEquals(255, Color.alpha(keys.getPixel(left, top)));
        assertTrue(Color.alpha(keys.getPixel(left + 3, middle)) < 64);
        // filled, with round corners
        keys = drawLed(1, 8);
        assertTrue(Color.alpha(keys.getPixel(left + 3, middle)) > 64);
        assertTrue(Color.alpha(keys.getPixel(left, top)) < 64);
    }

    /** The keyboard in an LED theme of the key style given, 4 px borders, created as the editor's Create does. */
    private Bitmap drawLed(int keyBg, float radius) {
        // The name includes keyBg, so the two calls in one test create two separate themes. The
        // keyboard is drawn right after startInput with no selection step, so the test relies on
        // create making the new theme current.
        LedExternalTheme.create(ime, new UserCreateTheme("Led " + keyBg, new int[]{Color.RED, Color.BLUE}, keyBg, 4,
                0.3f, radius, 0, 1, "HorizontalShimmer"));
        startInput();
        return draw(keyboardView());
    }

    @Test
    public void deformableKeysFollowTheTypedText() {
        // LanguageManager outlives the test, so finally always restores en_US, even when an
        // assertion fails.
        setLanguage("am");
        try {
            typeWithDeformableKeys();
        } finally {
            setLanguage("en_US");
        }
    }

    private static void setLanguage(String locale) {
        LanguageManager languages = LanguageManager.getInstance();
        // Sets the language, then sets the subtype of every language whose locale equals the
        // argument exactly; with no match, the subtype is left unchanged.
        languages.setLanguageByLocale(locale);
        for (Language language : languages.getLanguages()) {
            if (language.getLocale().equals(locale)) {
                languages.setSubtype(LanguageManager.toSubtype(language));
            }
        }
    }

    private void typeWithDeformableKeys() {
        startInput();
        Keyboard keyboard = keyboardView().getKeyboard();
        // The language set in the calling test must give a deformable keyboard, or the label
        // checks below are meaningless.
        assertTrue(keyboard.mId.isDeformable());
        tap(keyboard.getKey('ለ'));
        // Keys are taken by their position in the sorted key list, and the same Key objects are
        // reused afterwards, so their labels are read as they change in place.
        Key vowelU = keyboardView().getKeyboard().getSortedKeys().get(20);
        Key repeat = keyboardView().getKeyboard().getSortedKeys().get(26);
        // After 'ለ' is typed, the key at position 20 shows "ሉ".
        assertEquals("ሉ", vowelU.getLabel());
        // no suffixes given yet: the default label
        assertEquals("፡", repeat.getLabel());

        tap(vowelU);
        assertEquals("ለሉ", field.getText().toString());
        // Tapping it types "ሉ" after "ለ" and then clears its label.
        assertEquals("", vowelU.getLabel());
        // Given "ለሉ,ሉ", the repeat key shows "ለሉ", the part before the comma, and tapping it types
        // that whole label again: "ለሉ" becomes "ለሉለሉ".
        KeyboardSwitcher.getInstance().updateDeformableKey("ለሉ,ሉ");
        assertEquals("ለሉ", repeat.getLabel());
        tap(repeat);
        assertEquals("ለሉለሉ", field.getText().toString());
    }

    @Test
    public void theFloatingKeyboardMovesAndScalesAndTheInsetsFollow() {
        PreferenceManager.getDefaultSharedPreferences(ime).edit().putBoolean("pref_floating_keyboard", true).commit();
        startInput();
        KeyboardSwitcherInterface switcher = KeyboardSwitcher.getInstance();
        View board = inputView.findViewById(R.id.floating_keyboard);
        // Full width of the board, measured before any resizing.
        int width = board.getWidth();

        // adjust-size mode: the handle's drag halves the board, and the keyboard is built at its width
        switcher.onSetEnabled(true);
        // Drags from near the top-right corner leftwards by half the width, so a 1000 px board
        // becomes 500 px.
        drag(board, width - 5, 5, -width / 2f, 0);
        assertEquals(width / 2, board.getWidth());
        assertEquals(width / 2, keyboardView().getKeyboard().getWidth());
        // translateX maps a full-width coordinate onto the narrower board; for example, width
        // becomes width / 2.
        assertEquals(width / 2, switcher.translateX(width));

        // the mode ended with the drag: the handle moves the board
        Rect before = switcher.getKeyboardRect(0);
        // Starting from near the top-left corner, the drag shifts the board 40 px right and 100 px
        // up, and the rect follows by exactly that offset.
        drag(board, 5, 5, 40, -100);
        Rect moved = switcher.getKeyboardRect(0);
        assertEquals(before.left + 40, moved.left);
        assertEquals(before.top - 100, moved.top);
        // The float left position, truncated to an int, matches the rect's left.
        assertEquals(moved.left, (int) switcher.getFloatingKeyboardLeft());
        InputMethodService.Insets insets = new InputMethodService.Insets();
        ime.onComputeInsets(insets);
        // The touchable region reported in the insets is exactly the moved board's rect.
        assertEquals(moved, insets.touchableRegion.getBounds());
        // and it ends when the keyboard hides
        switcher.onSetEnabled(true);
        // Hiding the input view ends the mode that onSetEnabled just started, so the next drag
        // moves the board by 10 px instead of resizing it.
        ime.onFinishInputView(true);
        startInput();
        drag(board, 5, 5, 10, 0);
        assertEquals(moved.left + 10, switcher.getKeyboardRect(0).left);

        PreferenceManager.getDefaultSharedPreferences(ime).edit().putBoolean("pref_floating_keyboard", false).commit();
        startInput();
        // Turning floating off restores the full width for both the board and the keyboard built
        // in it.
        assertEquals(width, board.getWidth());
        assertEquals(width, keyboardView().getKeyboard().getWidth());
    }
}
