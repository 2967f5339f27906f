/*
 * Wraps a saved user-made LED theme as an external keyboard theme and keeps it in the external
 * theme registry. create stores the theme in preferences and swaps any registry entry with the
 * same id for a new wrapper. It then reloads the keyboard theme manager and makes the matching
 * list entry current. registerSaved rebuilds the wrappers from preferences. The external id is
 * always "led_" plus the theme name, and that id ties the stored theme, the registry entry and the
 * list entry found by taskOf together.
 */
package app.theme.model;

import android.content.Context;
import android.text.TextUtils;

import com.zennobex.function.keyboardrender.ui.effect.ShaderEffect;
import com.zennobex.keyboardview.theme.KeyboardThemeManager;
import com.zennobex.keyboardview.theme.external.ExternalTheme;
import com.zennobex.keyboardview.theme.external.ExternalThemeKeyboard;
import com.zennobex.keyboardview.theme.external.ExternalThemeManager;

import io.megaapp.keyboard.ledrgb.pro.R;

import prefs.ExternalThemePrefs;

/**
 * A keyboard theme the user made in the LED editor: dark, its keys drawn by the LED effect of its
 * kind (a ShaderEffect subclass name) in its colours and speed, filled or outlined (keyBg 1 or 0) at
 * its border thickness and radius. Its preview image is the banner of its kind.
 */
public class LedExternalTheme extends ExternalTheme {
    /** The effect kinds the editor offers, and their banners, by banner index. */
    public static final String[] KINDS = {"LinearShimmer", "HorizontalShimmer", "DiagonalShimmer", "WideShimmer",
            "BidirectionalShimmer", "GradientScrollRenderer", "RadialPulseEffect", "RadialRepeatEffect"};
    /**
     * Index-aligned with KINDS. The theme's preview image number is used directly as an index, so
     * a value outside 0..7 throws ArrayIndexOutOfBoundsException when the wrapper is built.
     */
    public static final int[] BANNERS = {R.drawable.img_led_banner_linear, R.drawable.img_led_banner_horizontal,
            R.drawable.img_led_banner_diagonal, R.drawable.img_led_banner_wide, R.drawable.img_led_banner_bidirectional,
            R.drawable.img_led_banner_scroll, R.drawable.img_led_banner_pulse, R.drawable.img_led_banner_repeat};

    private final UserCreateTheme theme;

    public LedExternalTheme(String externalId, UserCreateTheme theme) {
        super(externalId, theme.getThemeName(), 1, BANNERS[theme.getThemePreviewImage()]);
        this.theme = theme;
    }

    public UserCreateTheme getUserCreateTheme() {
        return theme;
    }

    @Override
    public ShaderEffect createLedEffect() {
        // A new effect is built on each call from the stored theme. Any keyBg value other than 1
        // counts as outlined.
        return ShaderEffect.create(theme.getKindLedKeyboard(), theme.getColors(), theme.getVelocity(),
                theme.getKeyBg() == 1, theme.getBorderThickness(), theme.getBorderRadius());
    }

    /** The theme of the keyboard theme list that this external theme is. */
    public static ExternalThemeKeyboard taskOf(Context context, ExternalTheme theme) {
        // Linear scan matching on external id. It returns null when no task matches, and create
        // passes that null on to setCurrentTheme.
        for (ExternalThemeKeyboard task : ExternalThemeManager.getInstance().getTasks(context)) {
            if (TextUtils.equals(task.getHost().getExternalId(), theme.getExternalId())) {
                return task;
            }
        }
        return null;
    }

    /** Saves the theme, makes it a keyboard theme (in place of an older one of its name) and the current one. */
    public static void create(Context context, UserCreateTheme theme) {
        ExternalThemePrefs.saveTheme(context, theme);
        LedExternalTheme led = new LedExternalTheme("led_" + theme.getThemeName(), theme);
        // Removing before adding replaces an earlier theme saved under the same name, since both
        // get the same "led_" id.
        ExternalThemeManager.getInstance().removeThemes(context, led);
        ExternalThemeManager.getInstance().addThemes(context, led);
        KeyboardThemeManager themeManager = KeyboardThemeManager.getInstance();
        // The keyboard theme manager is reloaded so it sees the changed registry before the new
        // theme is made current.
        themeManager.reload(context);
        themeManager.setCurrentTheme(context, taskOf(context, led));
    }

    /**
     * The saved themes among the external themes: the registry keeps them in memory only, so each
     * process reads them back once.
     */
    public static void registerSaved(Context context) {
        for (String name : ExternalThemePrefs.getThemeList(context)) {
            // Empty names in the list are skipped, as are names whose load gives null or a theme
            // with an empty name.
            UserCreateTheme theme = name.isEmpty() ? null : ExternalThemePrefs.loadTheme(context, name);
            if (theme != null && !theme.getThemeName().isEmpty()) {
                // a theme already there stays
                ExternalThemeManager.getInstance().addThemes(context, new LedExternalTheme("led_" + name, theme));
            }
        }
    }
}
