/*
 * Shows a keyboard preview inside a caller's ViewGroup using one shared instance. initialize
 * stores the Context and creates a KeyboardState that gets this object as its listener. showIn
 * then builds a theme-wrapped context and inflates a container with the keyboard view, emoji
 * container and suggestion strip. loadKeyboard builds a KeyboardLayoutSet sized for the preview
 * and hands off to the KeyboardState; the show* methods each go through updateKeyboard to place a
 * keyboard from that set by numeric id. Touch and gesture calls go to the KeyboardState, while
 * many interface methods do nothing or return fixed values, so the calls must come in the order
 * initialize, showIn, loadKeyboard.
 */
package app.keyboard.preview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Region;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import app.ime.common.util.Prefs;
import app.ime.language.LanguageManager;
import app.ime.language.LanguageNames;
import app.keyboard.input.event.KeyboardEvent;
import io.megaapp.keyboard.ledrgb.pro.R;
import com.zennobex.keyboardview.theme.BaseThemeTask;
import com.zennobex.keyboardview.theme.KeyboardThemeManager;
import com.zennobex.inputmethod.latin.settings.PreferenceUtils;
import com.zennobex.inputmethod.latin.settings.Settings;
import app.callback.CancelableProgressListener;

import com.zennobex.inputmethod.keyboard.ProximityInfo;
import com.zennobex.inputmethod.latin.ime.chinese.ChineseInputLogic;
import com.zennobex.inputmethod.latin.utils.KeyboardHeightUtils;
import com.zennobex.keyboardview.keyboard.Keyboard;
import com.zennobex.keyboardview.keyboard.KeyboardInputListener;
import com.zennobex.keyboardview.keyboard.KeyboardLayoutSet;
import com.zennobex.keyboardview.keyboard.KeyboardMode;
import com.zennobex.keyboardview.keyboard.KeyboardSwitcher;
import com.zennobex.keyboardview.keyboard.KeyboardSwitcherInterface;
import com.zennobex.keyboardview.keyboard.MainKeyboardView;
import com.zennobex.keyboardview.keyboard.emoji.EmojiViewContainer;
import com.zennobex.keyboardview.keyboard.internal.KeyboardBackgroundLayout;
import com.zennobex.keyboardview.keyboard.internal.KeyboardState;
import com.zennobex.keyboardview.keyboard.internal.KeyboardStrings;

final public class KeyboardPreviewSwitcher implements KeyboardSwitcherInterface, KeyboardState.Listener {

    /**
     * Built eagerly, and the constructor is private, so every caller shares the same views, theme
     * and KeyboardState.
     */
    private static final KeyboardPreviewSwitcher INSTANCE = new KeyboardPreviewSwitcher();

    private static final String TAG = "KeyboardPreviewSwitcher";

    /**
     * Set once by initializeInstance; while it is non-null, later initialize calls return without
     * changes.
     */
    private Context context;
    /**
     * Becomes true in initializeInstance; showIn passes it as the hardware-acceleration flag for
     * both views.
     */
    private boolean initialized;
    private final KeyboardStrings keyboardStrings = new KeyboardStrings();
    /**
     * A single TextInputListener, created once and attached to each newly inflated keyboard view
     * and emoji container.
     */
    private KeyboardInputListener keyboardActionListener;
    /**
     * Replaced by each loadKeyboard and null before the first one, which getKeyboardLayoutSetId
     * and getCurrentKeyboardMode check; updateKeyboard reads it without a check.
     */
    private KeyboardLayoutSet layoutSet;
    private PreferenceUtils settings;
    private KeyboardState switcherController;
    /**
     * Changed only together with themedContext, in setThemeIfChanged.
     */
    private BaseThemeTask themeSettings;
    /**
     * Wraps context with the theme's style; all inflation, the layout builder and the preview
     * width read it, so it must be set before setKeyboardContainer or loadKeyboard.
     */
    private Context themedContext;
    /**
     * This and the view fields below are replaced on each setKeyboardContainer and stay null until
     * it first runs.
     */
    private View containerView;
    private KeyboardBackgroundLayout backgroundLayout;
    private View mainKeyboardFrame;
    private EmojiViewContainer emojiContainer;
    private MainKeyboardView keyboardView;
    /**
     * Last value read from the floating preference, refreshed on each hasPreferenceChanged call.
     */
    private boolean floatingEnabled;

    private KeyboardPreviewSwitcher() {
    }

    /**
     * The result is used as the keyboard width: the value from KeyboardHeightUtils.getKeyboardWidth,
     * minus the vertical preview margin on each side. Example: 600 minus 2 × 16 gives 568.
     */
    private int getPreviewWidth() {
        // The floating flag comes from the global KeyboardSwitcher instance, not from this class's
        // isFloatingKeyboardMode, which always returns false.
        int width = KeyboardHeightUtils.getKeyboardWidth(themedContext, KeyboardSwitcher.getInstance().isFloatingKeyboardMode());
        return width - 2 * themedContext.getResources().getDimensionPixelSize(R.dimen.theme_manage_preview_margin_vertical);
    }

    public static KeyboardPreviewSwitcher getInstance() {
        return INSTANCE;
    }

    private boolean hasPreferenceChanged() {
        // The left operand is read before the assignment runs, so the previous value is compared
        // with the fresh one and the field is updated in the same step. Example: field false,
        // preference true gives true and stores true; an immediate second call returns false.
        return floatingEnabled != (floatingEnabled = PreferenceUtils.isFloatingEnabled(PreferenceManager.getDefaultSharedPreferences(context)));
    }

    /**
     * Visibility is set before the new keyboard is attached. The first flag passed to applyKeyboardTheme is true
     * when there was no previous keyboard or when mId.name differs from the old one.
     */
    private void updateKeyboard(int mode, KeyboardMode type) {
        Settings settingsValues = PreferenceUtils.getInstance().getSettings();
        updateVisibility(settingsValues, type);
        // Captured before setKeyboard replaces it, so the name comparison passed to
        // applyKeyboardTheme sees the previous keyboard.
        Keyboard oldKeyboard = keyboardView.getKeyboard();
        // layoutSet must already be built by loadKeyboard; the mode number picks which keyboard of
        // the set is shown.
        Keyboard newKeyboard = layoutSet.getKeyboard(mode);
        keyboardView.setKeyboard(newKeyboard);
        keyboardView.setKeyPreviewTiming(settingsValues.keyPreviewDuration, settingsValues.keyRepeatInterval);
        keyboardView.setKeyStyle(settingsValues.keyHeight, settingsValues.keyPaddingX, settingsValues.keyPaddingY, settingsValues.labelSize,
                settingsValues.iconPadding, settingsValues.shadowRadius, settingsValues.shadowOffset);
        keyboardView.setLayoutSettings(settings.getSettings());
        keyboardView.applyKeyboardTheme(oldKeyboard == null || !newKeyboard.mId.name.equals(oldKeyboard.mId.name),
                LanguageNames.getInstance().getDisplayName(newKeyboard.mId.name), settings.getSettings());
    }

    public static void initialize(Context context) {
        INSTANCE.initializeInstance(context);
    }

    /**
     * The returned flag is ignored by showIn. On a theme change the layout-set cache is cleared,
     * so later builds start fresh under the new themed context.
     */
    private boolean setThemeIfChanged(Context context, BaseThemeTask baseThemeTask) {
        if (themedContext != null && baseThemeTask.equals(themeSettings)) {
            return false;
        }
        themeSettings = baseThemeTask;
        themedContext = new ContextThemeWrapper(context, baseThemeTask.getStyleResId());
        KeyboardLayoutSet.clearCache();
        return true;
    }

    private void initializeInstance(Context context) {
        // A second call, even with a different context, keeps the first one.
        if (this.context != null) {
            return;
        }
        this.context = context;
        this.keyboardActionListener = new TextInputListener();
        settings = PreferenceUtils.getInstance();
        // The KeyboardState gets this object as its listener, so its switching decisions come back
        // through the show* methods here.
        switcherController = new KeyboardState(this);
        initialized = true;
    }

    /**
     * Keyboard view and frame are hidden together when shouldHideKeyboardViews(settingsValues, state) is true. The emoji
     * container is always hidden here.
     */
    private void updateVisibility(Settings settingsValues, KeyboardMode state) {
        // Every updateKeyboard call in this class passes OTHER or SYMBOLS_SHIFTED, never HIDDEN,
        // so there the result is VISIBLE; GONE needs hideAllowed true and state HIDDEN.
        int visibility = shouldHideKeyboardViews(settingsValues, state) ? View.GONE : View.VISIBLE;
        keyboardView.setVisibility(visibility);
        mainKeyboardFrame.setVisibility(visibility);
        emojiContainer.setVisibility(View.GONE);
        // Emoji resources are released each time a regular keyboard is placed.
        emojiContainer.clearResources();
    }

    @Override
    public long getNativeProximityInfo() {
        // 0L is returned when there is no current keyboard or it has no ProximityInfo.
        Keyboard currentKeyboard = getCurrentKeyboard();
        if (currentKeyboard == null) {
            return 0L;
        }
        ProximityInfo proximityInfo = currentKeyboard.getProximityInfo();
        if (proximityInfo == null) {
            return 0L;
        }
        return proximityInfo.getNativeProximityInfo();
    }

    /**
     * Each show* method passes a layout-set mode number to updateKeyboard; only this one passes
     * SYMBOLS_SHIFTED, so its visibility check follows that state.
     */
    @Override
    public void showAlphabetAutomaticShiftedKeyboard() {
        updateKeyboard(2, KeyboardMode.OTHER);
    }

    @Override
    public void showSymbolsShiftedKeyboard() {
        updateKeyboard(6, KeyboardMode.SYMBOLS_SHIFTED);
    }

    /**
     * Returns -1 until loadKeyboard has built a layout set.
     */
    @Override
    public int getKeyboardLayoutSetId() {
        if (layoutSet == null) {
            return -1;
        }
        return layoutSet.getId();
    }

    @Override
    public void reloadKeyboardIfNeeded() {
        // A refresh is asked for only while something is displayed. getCurrentKeyboard reads
        // emojiContainer, so the container must exist first.
        if (getCurrentKeyboard() != null || isEmojiKeyboardShown()) {
            switcherController.refresh();
        }
    }

    @Override
    public KeyboardMode getCurrentKeyboardMode() {
        // HIDDEN results when the emoji container is not shown and either no layout set exists or
        // the keyboard view is missing or not shown. Example: layout set built, view shown, emoji
        // hidden, keyboard mode 6 gives SYMBOLS_SHIFTED.
        boolean hidden = false;
        if (!isEmojiKeyboardShown()) {
            hidden = true;
            if (layoutSet != null) {
                if (keyboardView != null && keyboardView.isShown()) {
                    hidden = false;
                }
            }
        }
        if (hidden) {
            return KeyboardMode.HIDDEN;
        }
        if (isEmojiKeyboardShown()) {
            return KeyboardMode.EMOJI;
        }
        if (isShowingKeyboardId(new int[]{6})) {
            return KeyboardMode.SYMBOLS_SHIFTED;
        }
        return KeyboardMode.OTHER;
    }

    @Override
    public void reloadCurrentKeyboard() {
    }

    @Override
    public BaseThemeTask getKeyboardTheme() {
        return themeSettings;
    }

    @Override
    public void showSymbolsKeyboard() {
        updateKeyboard(5, KeyboardMode.OTHER);
    }

    @Override
    public void showAlphabetShiftLockedKeyboard() {
        updateKeyboard(3, KeyboardMode.OTHER);
    }

    @Override
    public void showAlphabetShiftLockShiftedKeyboard() {
        updateKeyboard(4, KeyboardMode.OTHER);
    }

    public boolean isKeyboardShown() {
        // Needs keyboardView to be non-null whenever the emoji container is not shown.
        return isEmojiKeyboardShown() ? false : keyboardView.isKeyboardAboveBottom();
    }

    @Override
    public int translateX(int value) {
        // Coordinates pass through unchanged, here and in translateY.
        return value;
    }

    @Override
    public void onStartInputView() {

    }

    @Override
    public void onMoveUp(int capsFlags, int recapitalizeMode) {
    }

    @Override
    public void onTouchDown(int code, boolean isSinglePointer, int capsFlags, int recapitalizeMode) {
        // Touch down, move, up and cancel go to the KeyboardState, while onMoveUp is ignored.
        switcherController.onTouchDown(code, isSinglePointer, capsFlags, recapitalizeMode);
    }

    @Override
    public void setTouchableRegion(Region region) {
    }

    /**
     * The old keyboard view gets release() before the group is cleared. The preference value is re-read
     * here, so a later updateSettingsIfChanged() reports only changes made after this point.
     */
    @Override
    public void setKeyboardContainer(ViewGroup group, View view, boolean hardwareAccelerated) {
        View themeView;
        FrameLayout suggestionStripContainer;
        View stripView;
        if (keyboardView != null) {
            keyboardView.release();
        }
        // The group keeps only the new container, so repeated calls do not stack previews.
        group.removeAllViews();
        hasPreferenceChanged();
        // Inflated with no parent and added to group as the last step, after all listeners are
        // wired.
        themeView = LayoutInflater.from(themedContext).inflate(R.layout.main_keyboard_container_zengine, null);
        // The layout must contain this strip container, or the next lookup dereferences null.
        suggestionStripContainer = themeView.findViewById(R.id.main_keyboard_strip_container);
        stripView = suggestionStripContainer.findViewById(R.id.suggestion_strip_view_zegine);
        if (stripView != null) {
            suggestionStripContainer.removeView(stripView);
        }
        // The strip is re-inflated from getThemedContext(), the themed context. It gets the original id back so
        // lookups by that id find the new view.
        stripView = View.inflate(getThemedContext(), R.layout.suggestions_strip, null);
        stripView.setId(R.id.suggestion_strip_view_zegine);
        suggestionStripContainer.addView(stripView);
        containerView = themeView;
        backgroundLayout = themeView.findViewById(R.id.keyboard_background_layout);
        mainKeyboardFrame = themeView.findViewById(R.id.main_keyboard_frame);
        emojiContainer = themeView.findViewById(R.id.emoji_palettes_view);
        keyboardView = themeView.findViewById(R.id.keyboard_view);
        // The same flag goes to the emoji container below, so both views draw the same way.
        keyboardView.setHardwareAcceleratedDrawingEnabled(hardwareAccelerated);
        keyboardView.setKeyboardActionListener(keyboardActionListener);
        // The preview never routes input to pinyin logic; only the shared TextInputListener
        // receives key actions.
        keyboardView.setPinyinKeyboardActionListener(null);
        emojiContainer.setHardwareAcceleratedDrawingEnabled(hardwareAccelerated);
        emojiContainer.setKeyboardActionListener(keyboardActionListener);
        group.addView(themeView);
    }

    /**
     * setThemeIfChanged must run first because inflation in setKeyboardContainer uses themedContext.
     * initialize must have run so that this.context is set.
     */
    public void showIn(ViewGroup container, BaseThemeTask baseThemeTask) {
        // A new container is inflated on every call, even when the theme is unchanged.
        setThemeIfChanged(this.context, baseThemeTask);
        setKeyboardContainer(container, null, initialized);
    }

    @Override
    public void loadKeyboard(EditorInfo editorInfo, Settings settingsValues, int capsFlags, int recapitalizeMode) {
        // The preview width from getPreviewWidth is used as the keyboard width. Split layout is
        // forced off and preview mode on.
        KeyboardLayoutSet.Builder builder = new KeyboardLayoutSet.Builder(themedContext, editorInfo);
        // Height is passed as 0 to the builder.
        builder.setKeyboardSize(getPreviewWidth(), 0);
        builder.setOptions(settings.getSplitMode());
        builder.setInputKind(settingsValues.inputKind);
        builder.setFlags(settingsValues.flags);
        builder.setIsPreview(true);
        builder.setCompactLayout(false);

        // Assigned before the KeyboardState load, so a later failure still leaves the new set in
        // place.
        layoutSet = builder.build();
        if (emojiContainer != null) {
            emojiContainer.reloadKeyboard();
        }
        if (backgroundLayout != null) {
            backgroundLayout.refresh();
        }
        // A KeyboardLayoutSetException from either call is only logged; layoutSet already refers to
        // the new set.
        try {
            switcherController.onLoadKeyboard(capsFlags, recapitalizeMode);
            // Strings are loaded for the locale of LanguageManager's current language, using the
            // themed context.
            keyboardStrings.load(LanguageManager.getInstance().getCurrentLanguage().getLocale(), themedContext);
        } catch (KeyboardLayoutSet.LoadException e) {
            Log.w(TAG, "loading keyboard failed: " + e.message, e.getCause());
        }
    }

    @Override
    public void onEditorInfoChanged(EditorInfo editorInfo, boolean restarting) {

    }

    @Override
    public void setPinyinListener(ChineseInputLogic chineseInputLogic) {
    }

    @Override
    public void onToggleKeyboard(KeyboardMode toggle) {
        // Nothing is switched; the current and requested modes are only logged.
        KeyboardMode current = getCurrentKeyboardMode();
        Log.w(TAG, "onToggleKeyboard() : Current = " + current + " : Toggle = " + toggle);
    }

    @Override
    public void setKeyboardSwitchListener(CancelableProgressListener cancelableProgressListener) {
    }

    @Override
    public void onGestureEvent(KeyboardEvent event, int capsFlags, int recapitalizeMode) {
        switcherController.onGestureEvent(event, capsFlags, recapitalizeMode);
    }

    @Override
    public void onTextInput(String text) {
    }

    @Override
    public void onSetEnabled(boolean enabled) {
    }

    @Override
    public boolean shouldHideKeyboardViews(Settings settingsValues, KeyboardMode state) {
        // Example: hideAllowed true with state HIDDEN gives true; any other state gives false.
        return settingsValues.hideAllowed && state == KeyboardMode.HIDDEN;
    }

    @Override
    public boolean isEmojiSequence(CharSequence charSequence) {
        return false;
    }

    /**
     * Returns false when the view is missing or not shown, or has no keyboard, or when ids is
     * empty. Otherwise it matches mId.mode against each id.
     */
    public boolean isShowingKeyboardId(int... ids) {
        if (keyboardView == null || !keyboardView.isShown()) {
            return false;
        }
        Keyboard kb = keyboardView.getKeyboard();
        if (kb == null) {
            return false;
        }
        // Example: a keyboard with mode 6 matches isShowingKeyboardId(6), as used by
        // getCurrentKeyboardMode.
        int keyboardType = kb.mId.mode;
        for (int id : ids) {
            if (keyboardType == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps mId.mode as follows: 1 gives 1, 2 gives 5, 3 or 4 gives 3, and anything else (or no
     * keyboard) gives 0.
     */
    @Override
    public int getKeyboardModeValue() {
        Keyboard currentKeyboard = getCurrentKeyboard();
        if (currentKeyboard == null) {
            return 0;
        }
        int type = currentKeyboard.mId.mode;
        if (type != 1) {
            if (type != 2) {
                if (type != 3 && type != 4) {
                    return 0;
                }
                return 3;
            }
            return 5;
        }
        return 1;
    }

    /**
     * Spans the full width of getKeyboardViewAnchor(). top is bottom minus the view height, or 0 while the keyboard is
     * shown; bottom is extended by 100. Example: bottom 800, height 300 gives (0, 500, w, 900).
     */
    @Override
    public Rect getKeyboardRect(int bottom) {
        // The anchor is the emoji container when it is shown, otherwise the keyboard view.
        int top = bottom - getKeyboardViewAnchor().getHeight();
        if (isKeyboardShown()) {
            top = 0;
        }
        int width = getKeyboardViewAnchor().getWidth() + 0;
        return new Rect(0, top, width, bottom + 100);
    }

    @Override
    public void onTouchUp(int capsFlags, int recapitalizeMode) {
        switcherController.onTouchUp(capsFlags, recapitalizeMode);
    }

    @Override
    public void onTouchCancel(int code, boolean withSliding, int capsFlags, int recapitalizeMode) {
        switcherController.onTouchCancel(code, withSliding, capsFlags, recapitalizeMode);
    }

    @Override
    public void updateDeformableKey(String keys) {
    }

    @Override
    public void setSuggestionsEnabled(boolean enabled) {
    }

    @Override
    public int translateY(int value) {
        return value;
    }

    @Override
    public void onResumeKeyboard() {
    }

    @Override
    public void onTouchMove(int capsFlags, int recapitalizeMode) {
        switcherController.onTouchMove(capsFlags, recapitalizeMode);
    }

    @Override
    public void onRedraw(boolean oldTheme) {
        // Returns early until a theme is set and setKeyboardContainer has inflated the container. A
        // background id of -777 also skips applying.
        if (themedContext == null || themeSettings == null || containerView == null) {
            return;
        }
        int backgroundResId = themeSettings.getBackgroundResId();
        if (backgroundResId == -777) {
            return;
        }

        int themeType = themeSettings.getColorMode();

        // Nothing to apply when the theme's mode already matches the requested one
        if ((!oldTheme || themeType != 1) && (oldTheme || themeType != 0)) {
            // Reached when oldTheme is true and the color mode is not 1, or oldTheme is false and
            // the mode is not 0. Example: oldTheme true with mode 0 applies the background; a
            // detached container returns here.
            ViewGroup parent = (ViewGroup)containerView.getParent();
            if (parent == null) {
                return;
            }
            KeyboardThemeManager.getInstance().applyBackground(parent, backgroundResId);
        }
    }

    @Override
    public void refreshKeyboardView() {
        // Safe to call before setKeyboardContainer; it does nothing until a view exists.
        if (keyboardView != null) {
            keyboardView.refresh();
        }
    }

    @Override
    public void onWindowVisibilityChanged(boolean visible) {
    }

    @Override
    public KeyboardState getKeyboardState() {
        return switcherController;
    }

    /**
     * Applies the theme's default background to the container's parent, whatever forceReload is.
     * Requires the container to be attached.
     */
    @Override
    public void updateKeyboardTheme(boolean forceReload) {
        if (themedContext == null || themeSettings == null || containerView == null)
            return;

        // The parent is the group handed to setKeyboardContainer, since the container was added
        // there.
        ViewGroup parent = (ViewGroup)containerView.getParent();
        if (parent == null) {
            return;
        }

        KeyboardThemeManager.getInstance().applyBackground(parent, themeSettings.getDefaultBackgroundResId());
    }

    @Override
    public boolean isFloatingKeyboardMode() {
        return false;
    }

    @Override
    public void deallocateMemory() {
        if (keyboardView != null) {
            // closing runs before deallocateMemory; the fields keep their views, so later calls
            // still reach them.
            keyboardView.closing();
            keyboardView.deallocateMemory();
        }
        if (emojiContainer != null) {
            emojiContainer.clearResources();
        }
    }

    @Override
    public Context getThemedContext() {
        return themedContext;
    }

    @Override
    public void updateSettingsIfChanged() {
        // Only a change in the floating preference since the last read clears the layout-set
        // cache.
        if (hasPreferenceChanged()) {
            KeyboardLayoutSet.clearCache();
        }
    }

    @Override
    public boolean isFullscreenMode() {
        return false;
    }

    @Override
    public void updateBackgroundLayout() {

    }

    @Override
    public View getKeyboardViewAnchor() {
        View anchor;
        if (isEmojiKeyboardShown()) {
            anchor = emojiContainer;
        } else {
            anchor = keyboardView;
        }
        return anchor;
    }

    @Override
    public void updateFloatingKeyboardMode() {
    }

    @Override
    public void onHideKeyboard() {
    }

    @Override
    public void dismissEmojiKeyboard() {
        // Only initializes the emoji container when it is not yet initialized; its visibility is
        // not changed.
        if (emojiContainer != null && !emojiContainer.isInitialized()) {
            emojiContainer.init();
        }
    }

    @Override
    public boolean isEmojiKeyboardShown() {
        // View.isShown is true only when the view and all its ancestors are visible.
        return emojiContainer != null && emojiContainer.isShown();
    }

    @Override
    public void closeKeyboardPopups() {
    }

    @Override
    public void cancelKeyboardInput() {
    }

    @Override
    public boolean isKeyboardBusy() {
        MainKeyboardView view = getMainKeyboardView();
        // No view means not busy.
        return view != null && view.isBusy();
    }

    @Override
    public void showDefaultKeyboard() {
        updateKeyboard(0, KeyboardMode.OTHER);
    }

    @Override
    public MainKeyboardView getMainKeyboardView() {
        return keyboardView;
    }

    /**
     * Dereferences emojiContainer without a check, so setKeyboardContainer must have run first. This
     * uses getVisibility, unlike isEmojiKeyboardShown(), which uses isShown.
     */
    @Override
    public Keyboard getCurrentKeyboard() {
        Keyboard result;
        // A VISIBLE emoji container takes priority even when its ancestors are hidden.
        if (emojiContainer.getVisibility() == View.VISIBLE) {
            result = emojiContainer.getKeyboard();
        } else if (keyboardView == null) {
            result = null;
        } else {
            result = keyboardView.getKeyboard();
        }
        return result;
    }

    @Override
    public void cycleSymbolsKeyboard() {
    }

    @Override
    public void showEmojiKeyboard() {
    }

    @Override
    public void showSpecialKeyboard() {
        updateKeyboard(30, KeyboardMode.OTHER);
    }

    @Override
    public float getFloatingKeyboardLeft() {
        return 0.0f;
    }

    @Override
    public void showAlphabetManualShiftedKeyboard() {
        updateKeyboard(1, KeyboardMode.OTHER);
    }

    /**
     * The key-border setting changed (Settings.writeKeyBorderEnabled has reloaded the settings the
     * LED effects read): the preview is drawn again.
     */
    public void setKeyBorderEnabled(boolean enabled) {
        refreshKeyboardView();
    }
}
