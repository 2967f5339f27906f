/*
 * Drives the LED theme editor under Robolectric. Each bottom sheet posts its control values on the
 * default EventBus, the preview dialog hosts a keyboard view drawn with the chosen effect, Create
 * saves and applies the theme, saved themes reload from ExternalThemePrefs, and two keyboard
 * switchers load layouts and modes. The helpers tap buttons, release seek bars, confirm the colour
 * picker and send touches, idling the main looper where dialogs and fragments are queued. The
 * tests share global singletons, so tearDown puts them back in their starting state.
 */
package com.zennobex.function.keyboardrender.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zennobex.function.keyboardrender.ui.effect.LinearShimmer;
import com.zennobex.function.keyboardrender.ui.effect.RadialPulseEffect;
import com.zennobex.inputmethod.latin.settings.PreferenceUtils;
import com.zennobex.keyboardview.keyboard.Key;
import com.zennobex.keyboardview.keyboard.KeyboardSwitcher;
import com.zennobex.keyboardview.keyboard.KeyboardSwitcherInterface;
import com.zennobex.keyboardview.keyboard.MainKeyboardView;
import com.zennobex.keyboardview.theme.KeyboardThemeManager;
import com.zennobex.keyboardview.theme.external.ExternalTheme;
import com.zennobex.keyboardview.theme.external.ExternalThemeKeyboard;
import com.zennobex.keyboardview.theme.external.ExternalThemeManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.keyboard.preview.KeyboardPreviewSwitcher;
import app.theme.list.ThemeItem;
import app.theme.list.ThemeListLoader;
import app.theme.model.LedExternalTheme;
import app.theme.model.UserCreateTheme;
import io.megaapp.keyboard.ledrgb.pro.R;
import prefs.ExternalThemePrefs;
import sdk.core.Agent;
import testing.ImeWindow;

/** The LED editor: its sheets, the preview keyboard, creating a theme and the saved themes. */
@RunWith(RobolectricTestRunner.class)
public class LedThemeEditorTest {
    private final android.content.Context app = RuntimeEnvironment.getApplication();
    /**
     * Every event the subscriber receives, in posting order; tests clear it between sheets so
     * indices start at zero.
     */
    private final List<Object> events = new ArrayList<>();
    private final Events subscriber = new Events();

    /** What the sheets post. */
    public class Events {
        /**
         * Subscribing to Object makes the subscriber receive every event type posted.
         */
        @Subscribe
        public void on(Object event) {
            events.add(event);
        }
    }

    @After
    public void tearDown() {
        // Only one test registers the subscriber, so the check skips the others.
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
        // Releasing the preview, removing every external theme and refreshing the current theme
        // leaves the next test with the keyboard's own switcher and no saved LED themes.
        Agent.getInstance().releaseKeyboardPreview();
        ExternalThemeManager manager = ExternalThemeManager.getInstance();
        manager.removeThemes(app, manager.getThemes(app).toArray(new ExternalTheme[0]));
        KeyboardThemeManager.getInstance().refreshTheme(app);
    }

    private static ActivityController<KeyboardRenderActivity> start() {
        // setup() takes the activity through create, start and resume so its buttons respond to
        // clicks.
        return Robolectric.buildActivity(KeyboardRenderActivity.class).setup();
    }

    /** Taps the editor's button and returns the sheet it opens. */
    private static Dialog open(KeyboardRenderActivity editor, int button, String tag) {
        // The click shows a DialogFragment; idling runs its transaction so findFragmentByTag finds
        // it under the tag and requireDialog returns its dialog.
        editor.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag(tag)).requireDialog();
    }

    private static void release(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // setProgress alone is not what the tests rely on; calling the listener's stop-tracking
        // callback, as a lifted finger would, is what makes the sheet act on the new value.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /** The colour picker opened: picks the colour and confirms. */
    private static void pick(int color) {
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is the newest dialog shown, opened by the slot click just before.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // the colour the wheel and its brightness bar stand at
        ReflectionHelpers.setField(picker.findViewById(R.id.colorPickerView), "selectedColor", color);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(MainKeyboardView view, int code) {
        Key key = view.getKeyboard().getKey(code);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share one timestamp at the key's centre, x plus half the width and y
            // plus half the height; a key 100 wide at x 20 is touched at x 70.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, key.getX() + key.getWidth() / 2f,
                    key.getY() + key.getHeight() / 2f, 0));
        }
    }

    @Test
    public void eachSheetPostsTheValuesSetOnItsControls() {
        KeyboardRenderActivity editor = start().get();
        // Registered after setup, so events holds only what the sheets post from here on.
        EventBus.getDefault().register(subscriber);
        // colours: the three of the editor, a fourth picked into an empty slot
        Dialog colors = open(editor, R.id.led_colors, "colors");
        colors.findViewById(R.id.cv_dialog_fragment_choose_color4).performClick();
        pick(0xFF00FFFF);
        // Every posted list has seven slots, and empty ones hold this resource id compared as a
        // plain int.
        int t = android.R.color.transparent;
        assertEquals(Arrays.asList(0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFF00FFFF, t, t, t),
                ((ColorChooserBottomSheet.UserChosenColor) events.get(0)).getColors());
        // picking again into a filled slot adds no colour: erasing stops at two
        colors.findViewById(R.id.cv_dialog_fragment_choose_color).performClick();
        pick(Color.WHITE);
        // Picking white into slot one replaces red, so four colours remain. The first two erasers
        // bring that down to two, and the third is refused with the toast. The first slot's eraser
        // is hidden once its slot is empty.
        colors.findViewById(R.id.cv_dialog_fragment_eraser_color).performClick();
        colors.findViewById(R.id.cv_dialog_fragment_eraser_color2).performClick();
        colors.findViewById(R.id.cv_dialog_fragment_eraser_color3).performClick();
        assertEquals(Arrays.asList(t, t, 0xFF0000FF, 0xFF00FFFF, t, t, t),
                ((ColorChooserBottomSheet.UserChosenColor) events.get(events.size() - 1)).getColors());
        assertEquals("Must have at least two colors!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, colors.findViewById(R.id.cv_dialog_fragment_eraser_color).getVisibility());

        // key style: fill or border, thickness in fifths, radius
        events.clear();
        Dialog style = open(editor, R.id.led_key_style, "key_style");
        style.findViewById(R.id.rb_render_keyboard_key_fill_bg).performClick();
        style.findViewById(R.id.rb_render_keyboard_key_border).performClick();
        release(style.findViewById(R.id.sb_render_keyboard_border_thickness), 10);
        release(style.findViewById(R.id.sb_render_keyboard_key_border_conner_radius), 12);
        // Every control posts the whole style. Fill posts (true, 1, 8), border flips only the
        // flag, thickness progress 10 gives 10 / 5 = 2, and radius progress 12 gives 12, so the
        // four events record the state after each step.
        assertEquals(Arrays.asList(new KeyStyleBottomSheet.UserChosenKeyStyle(true, 1f, 8f),
                new KeyStyleBottomSheet.UserChosenKeyStyle(false, 1f, 8f),
                new KeyStyleBottomSheet.UserChosenKeyStyle(false, 2f, 8f),
                new KeyStyleBottomSheet.UserChosenKeyStyle(false, 2f, 12f)), events);

        // speed, in tenths
        events.clear();
        // Progress 15 posts one event with speed 15 / 10 = 1.5.
        release(open(editor, R.id.led_speed, "speed").findViewById(R.id.sb_render_keyboard_velocity), 15);
        assertEquals(Arrays.asList(new VelocityBottomSheet.UserChosenColorEffect(1.5f)), events);
    }

    @Test
    public void thePreviewShowsTheThemeAndCreateMakesItTheKeyboardsTheme() {
        ActivityController<KeyboardRenderActivity> controller = start();
        KeyboardRenderActivity editor = controller.get();
        ((RecyclerView) editor.findViewById(R.id.led_banner)).getChildAt(0).findViewById(R.id.image).performClick();
        ((EditText) editor.findViewById(R.id.led_theme_name)).setText("Neon, bright");
        Dialog preview = open(editor, R.id.led_preview, "preview");
        MainKeyboardView keys = KeyboardPreviewSwitcher.getInstance().getMainKeyboardView();
        // The preview keyboard view is attached inside the dialog's window, not an IME window.
        assertSame(preview.getWindow().getDecorView(), keys.getRootView());
        assertNotNull(keys.getKeyboard());
        // render is a private field read by reflection; its class tells which effect draws the
        // keys.
        assertTrue(ReflectionHelpers.getField(keys, "render") instanceof LinearShimmer);
        // on the theme's black board, not the current (light) theme's
        assertEquals(Color.BLACK,
                ((ColorDrawable) preview.findViewById(R.id.keyboard_background_layout).getBackground()).getColor());
        ((CompoundButton) preview.findViewById(R.id.switch_dialog_fragment_keyboard_render_preview_key_border))
                .setChecked(true);
        // The preview's border switch writes through to the keyboard's shared settings at once.
        assertTrue(PreferenceUtils.getInstance().getSettings().showKeyBorder);

        preview.findViewById(R.id.btn_create_dialog_fragment_keyboard_render_preview).performClick();
        // Create finishes the editor and adds the cleaned name as the only entry of the theme
        // list.
        assertTrue(editor.isFinishing());
        assertArrayEquals(new String[]{"Neon bright"}, ExternalThemePrefs.getThemeList(app));
        // The expected record carries the editor's three colours and the LinearShimmer effect
        // name; equality with the loaded record shows every field round-trips through the
        // preferences.
        UserCreateTheme theme = new UserCreateTheme("Neon bright", new int[]{0xFFFF0000, 0xFF00FF00, 0xFF0000FF},
                0, 1f, 0.3f, 8f, 0, 0, "LinearShimmer");
        assertEquals(theme, ExternalThemePrefs.loadTheme(app, "Neon bright"));
        // listed once (the preview's draft is gone) and the current theme
        List<String> names = new ArrayList<>();
        // names is read right after this call, so the test relies on the callback having run by
        // then.
        ThemeListLoader.Companion.getInstance().loadThemeItems(items -> {
            for (ThemeItem item : items) {
                names.add(item.getName());
            }
        });
        assertEquals(1, Collections.frequency(names, "Neon bright"));
        assertEquals("Neon bright", KeyboardThemeManager.getInstance().getCurrentTheme(app).getThemeName());

        // the keyboard, once the editor is gone, draws with its effect
        controller.destroy();
        // A text input starts the IME window so the keyboard's own switcher builds its view; the
        // editor's preview switcher must no longer be installed.
        ImeWindow window = new ImeWindow();
        window.startInput(InputType.TYPE_CLASS_TEXT);
        KeyboardSwitcherInterface keyboard = KeyboardSwitcher.getInstance();
        assertFalse(keyboard instanceof KeyboardPreviewSwitcher);
        assertTrue(ReflectionHelpers.getField(keyboard.getMainKeyboardView(), "render") instanceof LinearShimmer);
        window.controller.destroy();
    }

    @Test
    public void aSecondPreviewShowsTheStyleChosenForIt() {
        KeyboardRenderActivity editor = start().get();
        // Fill is chosen for the first preview, which is then dismissed; the second preview must
        // show the border style, thickness and speed chosen afterwards.
        open(editor, R.id.led_key_style, "key_style").findViewById(R.id.rb_render_keyboard_key_fill_bg).performClick();
        open(editor, R.id.led_preview, "preview").dismiss();
        // Lets the dismissal finish before the style sheet is opened again.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog style = open(editor, R.id.led_key_style, "key_style");
        style.findViewById(R.id.rb_render_keyboard_key_border).performClick();
        // Progress 25 in fifths gives the stroke width of 5 checked below.
        release(style.findViewById(R.id.sb_render_keyboard_border_thickness), 25);
        release(open(editor, R.id.led_speed, "speed").findViewById(R.id.sb_render_keyboard_velocity), 15);

        open(editor, R.id.led_preview, "preview");
        Object render = ReflectionHelpers.getField(KeyboardPreviewSwitcher.getInstance().getMainKeyboardView(), "render");
        // fill, strokeWidth and speed are private fields of the render, read by reflection.
        assertFalse(ReflectionHelpers.getField(render, "fill"));
        assertEquals(5f, ReflectionHelpers.getField(render, "strokeWidth"), 0f);
        assertEquals(1.5f, ReflectionHelpers.getField(render, "speed"), 0f);
    }

    @Test
    public void savedThemesComeBackAndOneThatDoesNotReadIsLeftOut() {
        UserCreateTheme theme = new UserCreateTheme("Waves", new int[]{0xFF112233, -1, 5}, 1, 0.4f, 1.2f, 6f,
                0, 6, "RadialPulseEffect");
        ExternalThemePrefs.saveTheme(app, theme);
        // Saving the same theme twice still lists Waves only once, as the array check below shows.
        ExternalThemePrefs.saveTheme(app, theme);
        // Broken is stored with a value that is not a theme record and then listed by name, so the
        // list holds two names.
        ExternalThemePrefs.putValue(app, "Broken", "Broken,x");
        ExternalThemePrefs.addThemeName(app, "Broken");
        assertArrayEquals(new String[]{"Waves", "Broken"}, ExternalThemePrefs.getThemeList(app));

        // a new process: the themes in memory are gone
        KeyboardThemeManager.getInstance().reload(app);
        List<ExternalTheme> led = ExternalThemeManager.getInstance().getThemes(app);
        // Only Waves loads; the Broken entry is skipped without making the reload fail.
        assertEquals(1, led.size());
        assertEquals(theme, ((LedExternalTheme) led.get(0)).getUserCreateTheme());
        ExternalThemeKeyboard task = LedExternalTheme.taskOf(app, led.get(0));
        // The keyboard theme manager returns this same task instance by its id.
        assertSame(task, KeyboardThemeManager.getInstance().getThemeById(app, task.getId()));
        // The task's host builds the effect named in the record.
        assertTrue(task.getHost().createLedEffect() instanceof RadialPulseEffect);
    }

    @Test
    public void thePreviewKeyboardShiftsWithoutTypingAndReleaseGivesTheKeyboardBack() {
        ImeWindow window = new ImeWindow();
        window.startInput(InputType.TYPE_CLASS_TEXT);
        FrameLayout container = new FrameLayout(window.activity);
        // While the preview is shown, its switcher is what KeyboardSwitcher.getInstance returns.
        Agent.getInstance().showKeyboardPreview(container, 2);
        KeyboardPreviewSwitcher preview = KeyboardPreviewSwitcher.getInstance();
        assertSame(preview, KeyboardSwitcher.getInstance());
        MainKeyboardView keys = preview.getMainKeyboardView();
        assertSame(container, keys.getRootView());
        assertEquals(0, keys.getKeyboard().mId.mode);
        tap(keys, -1);
        // A tap on code -1 moves the preview from mode 0 to mode 1 without touching the field.
        assertEquals(1, keys.getKeyboard().mId.mode);
        tap(keys, 'Q');
        // Tapping Q on the preview sends no text to the focused field.
        assertEquals("", window.field.getText().toString());

        // Releasing the preview gives KeyboardSwitcher its own instance back.
        Agent.getInstance().releaseKeyboardPreview();
        assertFalse(KeyboardSwitcher.getInstance() instanceof KeyboardPreviewSwitcher);
        window.controller.destroy();
    }

    @Test
    public void theSecondarySwitcherShowsTheEditorsPadsAndTheSymbolPages() {
        ImeWindow window = new ImeWindow();
        // The secondary switcher is a singleton, read from its static INSTANCE field by
        // reflection.
        app.keyboard.controller.KeyboardSwitcher secondary =
                ReflectionHelpers.getStaticField(app.keyboard.controller.KeyboardSwitcher.class, "INSTANCE");
        FrameLayout container = new FrameLayout(window.activity);
        ((android.view.ViewGroup) window.field.getParent()).addView(container);
        // It draws into a container added beside the field in the IME window.
        secondary.setKeyboardContainer(container, null, false);
        android.view.inputmethod.EditorInfo editor = new android.view.inputmethod.EditorInfo();
        int[] types = {InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_PHONE, InputType.TYPE_CLASS_TEXT};
        int[] layouts = {R.xml.kbd_number, R.xml.kbd_phone, R.xml.kbd_qwerty};
        // Each input class picks its layout, number to kbd_number, phone to kbd_phone and text to
        // kbd_qwerty; each starts in mode 0 with the view showing the current keyboard.
        for (int i = 0; i < types.length; i++) {
            editor.inputType = types[i];
            secondary.loadKeyboard(editor, PreferenceUtils.getInstance().getSettings(), 0, -1);
            assertEquals(layouts[i], secondary.getKeyboardLayoutSetId());
            assertSame(secondary.getCurrentKeyboard(), secondary.getMainKeyboardView().getKeyboard());
            assertEquals(0, secondary.getCurrentKeyboard().mId.mode);
        }
        secondary.showSymbolsKeyboard();
        // The symbols page reports mode 5; shifted symbols and emoji are checked through the
        // KeyboardMode values instead.
        assertEquals(5, secondary.getCurrentKeyboard().mId.mode);
        secondary.showSymbolsShiftedKeyboard();
        assertEquals(com.zennobex.keyboardview.keyboard.KeyboardMode.SYMBOLS_SHIFTED, secondary.getCurrentKeyboardMode());
        secondary.showEmojiKeyboard();
        assertEquals(com.zennobex.keyboardview.keyboard.KeyboardMode.EMOJI, secondary.getCurrentKeyboardMode());
        window.controller.destroy();
    }
}
