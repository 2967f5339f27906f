/*
 * Builds and keeps the one list of all keyboard themes, three built-in ones first and then those
 * of the download and external sources, and gives each theme its index as position. The chosen
 * theme is stored as its id in a string preference; getCurrentTheme looks that id up in the list
 * and falls back to the first theme. It also applies a theme's look to views: its background
 * colour, text colour, preview picture and the render that draws its keys, using the previewed
 * theme instead of the chosen one while a preview shows.
 */
package com.zennobex.keyboardview.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ime.common.util.Prefs;
import app.theme.model.LedExternalTheme;

import com.android.inputmethod.LEDKeyboardApplication;
import com.zennobex.keyboardview.keyboard.KeyboardSwitcher;
import com.zennobex.keyboardview.keyboard.render.KeyboardRender;

import com.zennobex.keyboardview.theme.download.ThemeDownloadManager;
import com.zennobex.keyboardview.theme.external.ExternalThemeKeyboard;
import com.zennobex.keyboardview.theme.external.ExternalThemeManager;

import io.megaapp.keyboard.ledrgb.pro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Every keyboard theme the app knows, in one list: [0] the default theme, then the built-in ones,
 * the downloaded or downloadable ones and the external ones. The current theme's id is kept in
 * the preference pref_keyboard_theme_20140509.
 */
public class KeyboardThemeManager {
    /**
     * Changing this key leaves every stored choice unread, so all users fall back to the default
     * theme.
     */
    private static final String PREF_KEYBOARD_THEME = "pref_keyboard_theme_20140509";
    /**
     * Created eagerly when the class loads; the constructor is private, so this is the only
     * instance.
     */
    private static final KeyboardThemeManager INSTANCE = new KeyboardThemeManager();

    /**
     * Filled by reload; the index of each theme equals its position.
     */
    private final List<BaseThemeTask> themes = new ArrayList<>();
    private boolean previewing;

    private KeyboardThemeManager() {
    }

    public static KeyboardThemeManager getInstance() {
        return INSTANCE;
    }

    /** Built once, then kept until reload. */
    public synchronized List<BaseThemeTask> getThemes(Context context) {
        // An empty list is taken as not built yet, so the first call builds it.
        if (themes.isEmpty()) {
            reload(context);
        }
        return themes;
    }

    /** Builds the list anew from its sources; each theme's position is its index. */
    public synchronized void reload(Context context) {
        themes.clear();
        // The default theme sits at index 0; getCurrentTheme and refreshTheme rely on it being
        // there, and it has no counterpart in dark mode.
        themes.add(new BaseThemeTask(0, 0, context.getString(R.string.keyboard_theme_default),
                R.style.KeyboardTheme_Light, 21, 0));
        // Light and dark name each other's id as switchedId (light 1 to dark 2, dark 2 to light
        // 1).
        themes.add(new BaseThemeTask(0, 1, context.getString(R.string.keyboard_theme_light),
                R.style.KeyboardTheme_Light, 21, 0, 2, 0));
        themes.add(new BaseThemeTask(0, 2, context.getString(R.string.keyboard_theme_dark),
                R.style.KeyboardTheme_Dark, 21, 1, 1, 0));
        themes.addAll(ThemeDownloadManager.getInstance().getTasks(context));
        // Runs after the downloaded themes are added and before the external source is read.
        LedExternalTheme.registerSaved(context);
        themes.addAll(ExternalThemeManager.getInstance().getTasks(context));
        // Positions are set only after the whole list is built, so each matches its final index.
        for (int i = 0; i < themes.size(); i++) {
            themes.get(i).setPosition(i);
        }
    }

    public BaseThemeTask getTheme(Context context, int position) {
        return getThemes(context).get(position);
    }

    /** The theme with this id, or null. */
    public BaseThemeTask getThemeById(Context context, int id) {
        // Searched in list order; the first theme with this id wins, whatever its type.
        for (BaseThemeTask theme : getThemes(context)) {
            if (theme.getId() == id) {
                return theme;
            }
        }
        return null;
    }

    /** The chosen theme; the default theme when none is chosen or the chosen one is gone. */
    public BaseThemeTask getCurrentTheme(Context context) {
        // The id is stored as text; with nothing stored the default theme is used.
        String id = Prefs.getString(context, PREF_KEYBOARD_THEME, null);
        BaseThemeTask theme = null;
        if (id != null) {
            // A stored value that is not a number is ignored and counts as no choice.
            try {
                theme = getThemeById(context, Integer.parseInt(id));
            } catch (NumberFormatException ignored) {
            }
        }
        // An id no longer in the list, such as a removed download, also gives the default theme at
        // index 0.
        return theme != null ? theme : getThemes(context).get(0);
    }

    public void setCurrentTheme(Context context, BaseThemeTask theme) {
        // Only the id is stored, not the type, so getCurrentTheme later matches by id alone.
        Prefs.putString(context, PREF_KEYBOARD_THEME, String.valueOf(theme.getId()));
    }

    /** The current theme is gone: the default theme takes its place. */
    public void refreshTheme(Context context) {
        reload(context);
        // The list is rebuilt first, so the default written is from the fresh list.
        setCurrentTheme(context, getThemes(context).get(0));
    }

    /** True while the app shows its keyboard preview: the keyboard switcher is then the preview's. */
    public boolean isPreviewing() {
        return previewing;
    }

    public void setPreviewing(boolean previewing) {
        this.previewing = previewing;
    }

    /** A theme change is one preference write, so none is ever half done when views read it. */
    public boolean isThemeChanging() {
        return false;
    }

    /** Whether the current theme draws animated (LED) keys. */
    public boolean isCurrentThemeAnimated() {
        // A new render is built on each call only to ask whether it animates.
        return createKeyboardRender(getCurrentTheme(LEDKeyboardApplication.getInstance())).isAnimated();
    }

    /** What the theme's keyboard is drawn with: the LED effect its external theme asks for, else plain keys. */
    public KeyboardRender createKeyboardRender(BaseThemeTask theme) {
        // An external theme whose host gives no LED effect (null), and every other theme, get the
        // plain render.
        KeyboardRender effect = theme instanceof ExternalThemeKeyboard
                ? ((ExternalThemeKeyboard) theme).getHost().createLedEffect() : null;
        return effect != null ? effect : new KeyboardRender();
    }

    /** Gives the view the current theme's background colour, the previewed theme's while a preview shows. */
    public void applyBackground(View view) {
        Context context = view.getContext();
        // During a preview the keyboard switcher's theme is used, so the preview shows the theme
        // being looked at rather than the stored one.
        BaseThemeTask theme = previewing ? KeyboardSwitcher.getInstance().getKeyboardTheme() : getCurrentTheme(context);
        // The style's colorBackground is read through a themed context; a style without it gives
        // transparent.
        TypedArray attributes = new ContextThemeWrapper(context, theme.getStyleResId())
                .obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        view.setBackgroundColor(attributes.getColor(0, Color.TRANSPARENT));
        // The TypedArray is recycled after its one read.
        attributes.recycle();
    }

    /** Gives the view a background picture; -777 and 0 name none and leave the view as it is. */
    public void applyBackground(View view, int resId) {
        // Both -777 and 0 mean no resource, so the view keeps its current background.
        if (resId != -777 && resId != 0) {
            view.setBackgroundResource(resId);
        }
    }

    /** The preview picture of a built-in theme. */
    public int getIconResource(Context context, BaseThemeTask theme) {
        // Only the colour mode picks the picture: mode 1 gives the dark one, any other value the
        // light one.
        return theme.getColorMode() == 1 ? R.drawable.img_keyboard_theme_dark : R.drawable.img_keyboard_theme_light;
    }

    /** Draws the icon in the colour. */
    public void applyTint(ImageView view, int color) {
        view.setColorFilter(color);
    }

    /** Gives the text the text colour of the keyboard theme it is shown in. */
    public void applyTextStyle(TextView view) {
        TypedValue color = new TypedValue();
        // Resolves through references to the final value; when the theme has no textColor the view
        // keeps its colour.
        if (view.getContext().getTheme().resolveAttribute(android.R.attr.textColor, color, true)) {
            view.setTextColor(color.data);
        }
    }

    /** A title: the theme's text colour, in bold. */
    public void applyTitleStyle(TextView view) {
        applyTextStyle(view);
        // Bold is set after the colour; applyTextStyle does not touch the typeface.
        view.setTypeface(Typeface.DEFAULT_BOLD);
    }
}
