/*
 * Lets the app's screens show a live keyboard preview in a chosen theme and build a themed context
 * for keyboard views. showKeyboardPreview initializes the preview switcher, sets the theme
 * manager's previewing flag, attaches the switcher to the container with the resolved theme, then
 * loads and shows a keyboard for a plain text field. releaseKeyboardPreview frees the switcher's
 * memory and clears the flag, so every show needs a matching release. A theme id with no match
 * falls back to the current theme.
 */
package sdk.core;

import android.content.Context;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.LEDKeyboardApplication;
import com.zennobex.inputmethod.latin.settings.PreferenceUtils;
import com.zennobex.keyboardview.theme.BaseThemeTask;
import com.zennobex.keyboardview.theme.KeyboardThemeManager;

import app.keyboard.preview.KeyboardPreviewSwitcher;

/**
 * The app's door to the keyboard: a keyboard preview in one of its screens, drawn in a theme. While
 * a preview shows, KeyboardSwitcher.getInstance() is the preview's switcher; release ends that.
 */
public final class Agent {
    /**
     * Created eagerly; the class keeps no fields of its own, so the instance only groups the
     * calls.
     */
    private static final Agent INSTANCE = new Agent();

    private Agent() {
    }

    public static Agent getInstance() {
        return INSTANCE;
    }

    /** The theme with this id, else the current one. */
    private static BaseThemeTask theme(Context context, int themeId) {
        KeyboardThemeManager themes = KeyboardThemeManager.getInstance();
        BaseThemeTask theme = themes.getThemeById(context, themeId);
        // getThemeById returning null, e.g. for an unknown id, is the only case that falls back to
        // the current theme.
        return theme != null ? theme : themes.getCurrentTheme(context);
    }

    /** The context the theme's keyboard views are styled with. */
    public Context getThemeContext(Context context, int themeId) {
        return new ContextThemeWrapper(context, theme(context, themeId).getStyleResId());
    }

    /** Shows the theme's keyboard, for a text field, in the container. */
    public void showKeyboardPreview(ViewGroup container, int themeId) {
        Context context = LEDKeyboardApplication.getInstance();
        KeyboardPreviewSwitcher.initialize(context);
        KeyboardThemeManager.getInstance().setPreviewing(true);
        KeyboardPreviewSwitcher preview = KeyboardPreviewSwitcher.getInstance();
        preview.showIn(container, theme(context, themeId));
        // A plain text-class editor info is used, so the preview loads the keyboard a text field
        // would get.
        EditorInfo editorInfo = new EditorInfo();
        editorInfo.inputType = InputType.TYPE_CLASS_TEXT;
        preview.loadKeyboard(editorInfo, PreferenceUtils.getInstance().getSettings(), 0x1000, 1);
        preview.showDefaultKeyboard();
    }

    public void releaseKeyboardPreview() {
        // Memory is freed before the previewing flag is cleared, reversing the order in which the
        // show set them up.
        KeyboardPreviewSwitcher.getInstance().deallocateMemory();
        KeyboardThemeManager.getInstance().setPreviewing(false);
    }
}
