/*
 * Keeps one shared switcher that decides which keyboard layout or emoji panel the input method
 * shows. init stores the service, input listener and host, creates a KeyboardState with this
 * switcher as its listener, and builds a themed context. setKeyboardContainer inflates the view
 * tree and the composing controller. loadKeyboard then builds a KeyboardLayoutSet from the editor
 * info and settings. The show methods pass a mode number to setKeyboardMode, which takes that
 * keyboard from the layout set and styles the main view. Most methods use the views without null
 * checks, so setKeyboardContainer must run before them, and init before both.
 */
package com.zennobex.keyboardview.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Region;
import android.inputmethodservice.InputMethodService;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import com.zennobex.common.domain.DictionaryItem;
import com.zennobex.common.domain.DictionaryItems;
import com.zennobex.inputmethod.keyboard.ProximityInfo;
import com.zennobex.inputmethod.latin.ime.chinese.ChineseInputLogic;
import com.zennobex.inputmethod.latin.settings.PreferenceUtils;
import com.zennobex.inputmethod.latin.settings.Settings;
import com.zennobex.inputmethod.latin.utils.InputTypeUtils;
import com.zennobex.inputmethod.latin.utils.KeyboardHeightUtils;
import com.zennobex.keyboardtrace.KeyboardTrace;
import com.zennobex.keyboardtrace.PerformanceTracer;
import com.zennobex.keyboardview.floatingkeyboard.FloatingKeyboard;
import com.zennobex.keyboardview.floatingkeyboard.FloatingKeyboardController;
import com.zennobex.keyboardview.keyboard.composing.ComposingHost;
import com.zennobex.keyboardview.keyboard.composing.ComposingTextBase;
import com.zennobex.keyboardview.keyboard.composing.ComposingViewController;
import com.zennobex.keyboardview.keyboard.composing.SuggestStripView;
import com.zennobex.keyboardview.keyboard.emoji.EmojiViewContainer;
import com.zennobex.keyboardview.keyboard.internal.KeyboardBackgroundLayout;
import com.zennobex.keyboardview.keyboard.internal.KeyboardState;
import com.zennobex.keyboardview.keyboard.internal.KeyboardStrings;
import com.zennobex.keyboardview.suggestions.SuggestionStripView;

import app.util.AppLog;
import app.ime.common.util.Prefs;
import app.keyboard.input.event.KeyboardEvent;
import app.util.ScreenUtils;
import app.callback.CancelableProgressListener;
import app.dictionary.DictionaryManager;
import app.keyboard.preview.KeyboardPreviewSwitcher;
import app.ime.language.LanguageManager;
import app.ime.language.LanguageNames;
import io.megaapp.keyboard.ledrgb.pro.R;
import com.zennobex.keyboardview.theme.BaseThemeTask;
import com.zennobex.keyboardview.theme.KeyboardThemeManager;

// Handles switching between the keyboard views.
public final class KeyboardSwitcher implements
        KeyboardSwitcherInterface, KeyboardState.Listener {
    private static final String TAG = KeyboardSwitcher.class.getSimpleName();

    /**
     * The one real switcher; getInstance hands it out only while no theme preview is running.
     */
    private static final KeyboardSwitcher INSTANCE = new KeyboardSwitcher();

    private InputMethodService inputMethodService;
    /**
     * Its left and right padding are reset in loadKeyboard to match floating mode.
     */
    private FrameLayout mainKeyboardStripContainer;
    /**
     * Wraps the main keyboard view and is shown or hidden together with it. It is the view anchor
     * whenever the emoji panel is not shown.
     */
    private View mainKeyboardFrame;
    /**
     * Whether this container is visible decides getCurrentKeyboard, the view anchor and the mode
     * reported by getCurrentKeyboardMode.
     */
    private EmojiViewContainer emojiViewContainer;
    /**
     * The composing controller adds views to and removes views from this container through its
     * ComposingHost.
     */
    private ViewGroup zengineBoardContainer;

    /**
     * The same object as the inflated root view, cast to its layout type. It is refreshed after
     * each keyboard load.
     */
    private KeyboardBackgroundLayout keyboardBackgroundLayout;
    private MainKeyboardView mainKeyboardView;
    /**
     * Created in init with this switcher as its listener. It receives touch, gesture and text
     * events and is refreshed on reload.
     */
    private KeyboardState keyboardState;
    /**
     * Null until loadKeyboard first runs. setKeyboardMode takes keyboards from it by mode number.
     */
    private KeyboardLayoutSet keyboardLayoutSet;

    /**
     * Loaded for the current language in loadKeyboard. It supplies the label of the emoji panel's
     * return key.
     */
    private final KeyboardStrings keyboardStrings = new KeyboardStrings();

    /**
     * Set in init from the screen size and passed as the isFloatingLocked argument when
     * updateKeyboardTheme rebuilds the views.
     */
    private boolean isTabletLayout;
    /**
     * Read only for the split mode option in loadKeyboard.
     */
    private PreferenceUtils settingsValues;

    /**
     * Created in setKeyboardContainer only when the given view is a FloatingKeyboard, so every use
     * checks it for null.
     */
    private FloatingKeyboardController floatingKeyboardController;

    // "keyboardContainer" includes mainKeyboardFrame view and zengineBoardContainer view
    private ViewGroup keyboardContainer;
    private KeyboardInputListener keyboardActionListener;
    /**
     * Must be set through setPinyinListener before setKeyboardContainer, because the main view and
     * composing controller take its value at that time.
     */
    private ChineseInputLogic pinyinKeyboardActionListener;
    private ComposingViewController composingViewController;
    /**
     * Receives onProgress with 0, 1 or 2 before switches. Only the emoji switch checks whether it
     * was cancelled.
     */
    private CancelableProgressListener keyboardSwitchListener;
    private KeyboardViewHost keyboardViewHost;
    /**
     * editorInfo and the two caps fields hold the arguments of the last loadKeyboard call, which
     * onResumeKeyboard replays.
     */
    private EditorInfo editorInfo;
    private int lastAutoCaps;
    private int lastRecapitalizeMode;
    /**
     * A ContextThemeWrapper for the current theme; inflation and layout building both use it.
     */
    private Context themedContext;
    private BaseThemeTask currentKeyboardTheme;
    /**
     * The floating preference as last seen by settingsChanged.
     */
    private boolean lastSettingsState;

    /**
     * Private so that INSTANCE is the only instance.
     */
    private KeyboardSwitcher() {
    }

    /**
     * Reads the floating preference, stores it, and reports whether it differs from the stored
     * value. For example, stored false and preference true returns true and stores true, so the
     * next call returns false until the preference changes again.
     */
    private boolean settingsChanged() {
        boolean old = lastSettingsState;
        lastSettingsState = PreferenceUtils.isFloatingEnabled(PreferenceManager.
                getDefaultSharedPreferences(inputMethodService));
        return old != lastSettingsState;
    }

    /**
     * Callers may get a different object than INSTANCE: the preview switcher during a theme
     * preview. Calls made through getInstance inside this class also go there during a preview.
     */
    public static KeyboardSwitcherInterface getInstance() {
        if (KeyboardThemeManager.getInstance().isPreviewing()) {
            return KeyboardPreviewSwitcher.getInstance();
        } else {
            return INSTANCE;
        }
    }

    /**
     * Builds a new themed context only when none exists or the theme is not equal to the current
     * one. It then clears the shared layout cache, because layouts are built from the themed
     * context. Returns true when it rebuilt, which updateKeyboardTheme uses to decide whether to
     * re-inflate the views.
     */
    private boolean updateKeyboardThemeAndContextThemeWrapper(Context context,
                                                              BaseThemeTask themeTask) {
        AppLog.log("xthkb", "KeyboardSwitcher.updateKeyboardThemeAndContextThemeWrapper()");
        // The null test lets init force a rebuild even when the theme has not changed.
        if (themedContext == null || !themeTask.equals(currentKeyboardTheme)) {

            // 存下currentKeyboardTheme
            currentKeyboardTheme = themeTask;
            themedContext = new ContextThemeWrapper(context, themeTask.getStyleResId());

            KeyboardLayoutSet.clearCache();
            return true;
        }
        return false;
    }

    /**
     * Must run before any other method. It sets up this switcher and also installs the
     * controller-package switcher with the same three arguments.
     */
    public static void init(final InputMethodService inputMethodService,
                            final KeyboardInputListener actionListener,
                            final KeyboardViewHost keyboardViewHost) {
        INSTANCE.initInternal(inputMethodService, actionListener, keyboardViewHost);
        app.keyboard.controller.KeyboardSwitcher.install(inputMethodService, actionListener, keyboardViewHost);
    }

    private void initInternal(final InputMethodService inputMethodService,
                              final KeyboardInputListener actionListener,
                              final KeyboardViewHost keyboardViewHost) {
        this.inputMethodService = inputMethodService;
        this.keyboardActionListener = actionListener;
        this.keyboardViewHost = keyboardViewHost;
        settingsValues = PreferenceUtils.getInstance();

        // Each init gets a new KeyboardState, so any shift or caps state from a previous service
        // is dropped.
        keyboardState = new KeyboardState(this);
        isTabletLayout = ScreenUtils.isTablet(this.inputMethodService);
        themedContext = null; // a new service: the old one's themed context is not kept
        updateKeyboardThemeAndContextThemeWrapper(
                this.inputMethodService, KeyboardThemeManager.getInstance().getCurrentTheme(this.inputMethodService));
    }

    /**
     * The main views are hidden only when settings allow hiding and the mode is HIDDEN. The emoji
     * panel is hidden and its resources cleared in every case, so any mode switch leaves the emoji
     * panel.
     */
    private void updateViewVisibility(Settings settings,
                                      final KeyboardMode keyboardMode) {
        final int visibility = shouldHideKeyboardViews(settings, keyboardMode) ? View.GONE : View.VISIBLE;
        mainKeyboardView.setVisibility(visibility);
        mainKeyboardFrame.setVisibility(visibility);
        emojiViewContainer.setVisibility(View.GONE);
        emojiViewContainer.clearResources();
    }

    /**
     * Every layout switch passes through here. It needs keyboardLayoutSet from loadKeyboard and
     * mainKeyboardView from setKeyboardContainer. It applies key timing, key style and layout
     * settings, re-themes the view and then refreshes floating mode.
     */
    private void setKeyboardMode(final int newMode, KeyboardMode keyboardMode) {
        final Settings settings = PreferenceUtils.getInstance().getSettings();

        updateViewVisibility(settings, keyboardMode);

        final MainKeyboardView keyboardView = mainKeyboardView;
        final Keyboard oldKeyboard = keyboardView.getKeyboard();
        final Keyboard newKeyboard = keyboardLayoutSet.getKeyboard(newMode);

        keyboardView.setKeyboard(newKeyboard);

        keyboardView.setKeyPreviewTiming(settings.keyPreviewDuration, settings.keyRepeatInterval);
        keyboardView.setKeyStyle(
                settings.keyHeight,
                settings.keyPaddingX,
                settings.keyPaddingY,
                settings.labelSize,
                settings.iconPadding,
                settings.shadowRadius,
                settings.shadowOffset);

        keyboardView.setLayoutSettings(settings);
        // True for the first keyboard, or when the new keyboard's mId.name differs from the old
        // one's. Switching modes within the same name, for example 0 to 5, keeps it false.
        final boolean changeKeyboardTheme =
                oldKeyboard == null || !newKeyboard.mId.name.equals(oldKeyboard.mId.name);

        final String keyboardName = LanguageNames.getInstance().getDisplayName(newKeyboard.mId.name);
        keyboardView.applyKeyboardTheme(changeKeyboardTheme, keyboardName, settings);

        // Null until setKeyboardContainer has run.
        if (composingViewController != null) {
            composingViewController.setCandidateIndex(newMode);
            composingViewController.setKey(newKeyboard.getKey(-21));
        }
        updateFloatingKeyboardMode();
    }

    /**
     * The emoji panel is checked first, so its keyboard wins while it is visible. Null when no
     * main view exists.
     */
    @Override
    public Keyboard getCurrentKeyboard() {
        if (emojiViewContainer.getVisibility() == View.VISIBLE) {
            return emojiViewContainer.getKeyboard();
        }
        if (mainKeyboardView != null) {
            return mainKeyboardView.getKeyboard();
        }
        return null;

    }

    @Override
    public MainKeyboardView getMainKeyboardView() {
        return mainKeyboardView;
    }

    @Override
    public BaseThemeTask getKeyboardTheme() {
        return currentKeyboardTheme;
    }

    @Override
    public Context getThemedContext() {
        return themedContext;
    }

    @Override
    public KeyboardState getKeyboardState() {
        return keyboardState;
    }

    @Override
    public int getKeyboardLayoutSetId() {
        // -1 means no layout set has been built yet.
        if (keyboardLayoutSet == null) {
            return -1;
        }
        return keyboardLayoutSet.getId();
    }

    @Override
    public void reloadKeyboardIfNeeded() {
        final Keyboard currentKeyboard = getCurrentKeyboard();
        // The state refreshes when any keyboard is current or the emoji panel is shown.
        if (currentKeyboard != null || isEmojiKeyboardShown()) {
            keyboardState.refresh();
        }
    }

    @Override
    public void reloadCurrentKeyboard() {
        final Keyboard currentKeyboard = getCurrentKeyboard();
        // Only modes that KeyboardId reports as reloadable are reset to the default keyboard.
        if (currentKeyboard != null && KeyboardId.isReloadableMode(currentKeyboard.mId.mode)) {
            showDefaultKeyboard();
        }
    }

    @Override
    public void setKeyboardSwitchListener(CancelableProgressListener listener) {
        keyboardSwitchListener = listener;
    }

    /**
     * Maps the mode of the current keyboard: 1 gives 1, 2 gives 5, 3 or 4 gives 3. Every other
     * mode, and no keyboard, gives 0.
     */
    @Override
    public int getKeyboardModeValue() {
        Keyboard keyboard = getCurrentKeyboard();
        if (keyboard == null) {
            return 0;
        }
        switch (keyboard.mId.mode) {
            case 1:
                return 1;
            case 2:
                return 5;
            case 3:
            case 4:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Needs setPinyinListener to have been called, because the pinyin listener is reset without a
     * null check.
     */
    @Override
    public void onHideKeyboard() {
        keyboardViewHost.onKeyboardHidden();
        pinyinKeyboardActionListener.reset();
        onSetEnabled(false);
    }

    public EmojiViewContainer getEmojiViewContainer() {
        return emojiViewContainer;
    }

    @Override
    public View getKeyboardViewAnchor() {
        if (isEmojiKeyboardShown()) {
            return emojiViewContainer;
        }
        return mainKeyboardFrame;
    }

    /**
     * False whenever the emoji panel is shown. Otherwise the main view decides.
     */
    public boolean isKeyboardShown() {
        return !isEmojiKeyboardShown()
                && mainKeyboardView.isKeyboardAboveBottom();
    }

    @Override
    public boolean isFullscreenMode() {
        return keyboardViewHost.isFullscreenMode();
    }

    @Override
    public void refreshKeyboardView() {
        if (mainKeyboardView != null) mainKeyboardView.refresh();
    }

    @Override
    public void deallocateMemory() {
        if (mainKeyboardView != null) {
            mainKeyboardView.closing();
            mainKeyboardView.deallocateMemory();
        }
        if (emojiViewContainer != null) {
            emojiViewContainer.clearResources();
        }
    }

    @Override
    public void onSetEnabled(boolean enabled) {
        if (isFloatingKeyboardMode() && floatingKeyboardController != null) {
            floatingKeyboardController.setEnabled(enabled);
        }
    }

    /**
     * In floating mode it returns the controller's rectangle with its top set to 0 when the
     * keyboard is shown. When docked with height 1000 and an anchor 300 high, top is 700, or 0
     * when shown, and the bottom is 1100.
     */
    @Override
    public Rect getKeyboardRect(int height) {
        if (isFloatingKeyboardMode() && floatingKeyboardController != null) {
            Rect rect = floatingKeyboardController.getRect();
            if (isKeyboardShown()) {
                rect.top = 0;
            }
            return rect;
        }
        int top = height - getKeyboardViewAnchor().getHeight();
        if (isKeyboardShown()) {
            top = 0;
        }
        return new Rect(0, top, getKeyboardViewAnchor().getWidth(), height + 100);
    }

    /**
     * Each show method passes a fixed mode number. The KeyboardMode argument only matters to
     * updateViewVisibility, which hides views for HIDDEN alone.
     */
    @Override
    public void showAlphabetManualShiftedKeyboard() {
        setKeyboardMode(1, KeyboardMode.OTHER);
    }

    @Override
    public void showAlphabetAutomaticShiftedKeyboard() {
        setKeyboardMode(2, KeyboardMode.OTHER);
    }

    @Override
    public void showSymbolsShiftedKeyboard() {
        setKeyboardMode(6, KeyboardMode.SYMBOLS_SHIFTED);
    }

    @Override
    public void showSymbolsKeyboard() {
        // The progress code is sent before the layout changes, so the listener sees the switch
        // begin.
        if (keyboardSwitchListener != null) {
            keyboardSwitchListener.onProgress(2);
        }
        setKeyboardMode(5, KeyboardMode.OTHER);
    }

    @Override
    public void showDefaultKeyboard() {
        if (keyboardSwitchListener != null) {
            keyboardSwitchListener.onProgress(0);
        }
        setKeyboardMode(0, KeyboardMode.OTHER);
    }

    @Override
    public void showAlphabetShiftLockedKeyboard() {
        setKeyboardMode(3, KeyboardMode.OTHER);
    }


    @Override
    public void showAlphabetShiftLockShiftedKeyboard() {
        setKeyboardMode(4, KeyboardMode.OTHER);
    }

    @Override
    public void showSpecialKeyboard() {
        setKeyboardMode(30, KeyboardMode.OTHER);
    }

    /**
     * Clears composing text first, then reports progress 1. When the listener is cancelled it
     * returns with the views unchanged. Needs a loaded layout set, because the emoji panel borrows
     * the icons of keyboard 0.
     */
    @Override
    public void showEmojiKeyboard() {
        if (composingViewController != null) {
            composingViewController.clearComposingIfNeeded();
        }

        if (keyboardSwitchListener != null) {
            keyboardSwitchListener.onProgress(1);
            // if cancelled, return
            if (keyboardSwitchListener.isCancelled()) {
                return;
            }
        }
        AppLog.log("xthkb", "KeyboardSwitcher.onDisplayEmojiKeyboard()");
        final Keyboard alphaKeyboard = keyboardLayoutSet.getKeyboard(0);
        mainKeyboardFrame.setVisibility(View.GONE);
        mainKeyboardView.setVisibility(View.GONE);
        emojiViewContainer.applyKeyboard(keyboardStrings.getLabel("keylabel_to_alpha"),
                mainKeyboardView.getKeyVisualAttribute(), alphaKeyboard.mIconsSet);
        emojiViewContainer.setVisibility(View.VISIBLE);
        // Posted so the trace call runs later on the UI thread, after this method has returned.
        emojiViewContainer.post(new Runnable() {
            @Override
            public void run() {
                KeyboardTrace.onEmojiKeyboardShown();
            }
        });
    }

    @Override
    public boolean isEmojiKeyboardShown() {
        // isShown also requires every ancestor to be visible, not only this container.
        return emojiViewContainer != null && emojiViewContainer.isShown();
    }

    @Override
    public void dismissEmojiKeyboard() {
        // Only initializes the container when it is not yet initialized; its visibility is not
        // changed here.
        if (emojiViewContainer != null && !emojiViewContainer.isInitialized()) {
            emojiViewContainer.init();
        }
    }

    @Override
    public void setSuggestionsEnabled(boolean enabled) {
        keyboardViewHost.setSuggestionStripVisible(enabled);
    }

    @Override
    public boolean shouldHideKeyboardViews(Settings settings, KeyboardMode keyboardMode) {
        // Both conditions are needed: the setting must allow hiding and the requested mode must be
        // HIDDEN.
        return settings.hideAllowed && keyboardMode == KeyboardMode.HIDDEN;
    }

    @Override
    public boolean isKeyboardBusy() {
        MainKeyboardView view = getMainKeyboardView();
        return view != null && view.isBusy();
    }

    @Override
    public void closeKeyboardPopups() {
        MainKeyboardView view = getMainKeyboardView();
        if (view != null) view.closePopups();
    }

    @Override
    public void cancelKeyboardInput() {
        MainKeyboardView view = getMainKeyboardView();
        if (view != null) view.cancelInput();
    }

    @Override
    public void cycleSymbolsKeyboard() {
        if (keyboardSwitchListener != null) {
            keyboardSwitchListener.onProgress(0);
        }
        Keyboard keyboard = getCurrentKeyboard();
        // With no current keyboard, mode 0 is assumed.
        int mode = keyboard == null ? 0 : keyboard.mId.mode;
        int nextMode = 0;
        // Cycles 0 to 27 to 28 to 29. Any other mode, including 29, goes back to 0.
        switch (mode) {
            case 0:
                nextMode = 27;
                break;
            case 27:
                nextMode = 28;
                break;
            case 28:
                nextMode = 29;
                break;
        }
        setKeyboardMode(nextMode, KeyboardMode.OTHER);
    }

    public boolean isKeyboardIdIn(int... ids) {
        // False when the main view is not shown, so behind the emoji panel no mode matches.
        if (mainKeyboardView != null && mainKeyboardView.isShown()) {
            int mode = mainKeyboardView.getKeyboard().mId.mode;
            for (int id : ids) {
                if (mode == id) return true;
            }
        }
        return false;
    }

    @Override
    public void onResumeKeyboard() {
        // Clearing the cache makes the following loadKeyboard build fresh layouts.
        KeyboardLayoutSet.clearCache();
        final MainKeyboardView mainKeyboardView = getMainKeyboardView();
        if (mainKeyboardView != null) {
            updateSettingsIfChanged();
            // Reuses the editor info and caps modes from the last loadKeyboard() call.
            loadKeyboard(editorInfo,
                    PreferenceUtils.getInstance().getSettings(), lastAutoCaps, lastRecapitalizeMode);
            showDefaultKeyboard();
            if (getEmojiViewContainer() != null) {
                // Posted so the emoji reload runs after the default keyboard has been applied.
                mainKeyboardView.post(new Runnable() {
                    @Override
                    public void run() {
                        emojiViewContainer.reloadKeyboard();
                    }
                });
            }

            updateBackgroundLayout();
            Settings settings = PreferenceUtils.getInstance().getSettings();
            mainKeyboardView.setKeyPreviewTiming(settings.keyPreviewDuration, settings.keyRepeatInterval);
            mainKeyboardView.setSlidingKeyInputPreviewEnabled(settings.slidingKeyInputPreviewEnabled);
            mainKeyboardView.setGestureConfig(settings.gestureEnabled,
                    settings.gestureMinDistance, settings.gestureTimeout);
        }

    }

    @Override
    public void onStartInputView() {

    }

    @Override
    public void updateBackgroundLayout() {
        if (keyboardBackgroundLayout != null) keyboardBackgroundLayout.refresh();
    }

    @Override
    public void updateSettingsIfChanged() {
        // The cache is cleared only when the floating preference has changed since the last check.
        if (settingsChanged()) {
            KeyboardLayoutSet.clearCache();

        }
    }

    @Override
    public void onEditorInfoChanged(final EditorInfo editorInfo, boolean restarting) {
        // Posted so the floating update runs later on the UI thread. Needs keyboardContainer to be
        // set.
        keyboardContainer.post(() -> updateFloatingKeyboard());
    }

    @Override
    public void onRedraw(boolean refresh) {

    }

    @Override
    public void onWindowVisibilityChanged(boolean visible) {

    }

    @Override
    public void updateKeyboardTheme(boolean forceReload) {
        // Views are rebuilt when the theme changed or forceReload is set, and only if a main view
        // already exists. The same container is passed back, so setKeyboardContainer keeps the
        // existing floating controller.
        if ((updateKeyboardThemeAndContextThemeWrapper(inputMethodService,
                KeyboardThemeManager.getInstance().getCurrentTheme(inputMethodService)) || forceReload)
                && mainKeyboardView != null) {
            setKeyboardContainer(keyboardContainer,
                    floatingKeyboardController == null ? null : floatingKeyboardController.getFloatingKeyboard(),
                    isTabletLayout);
        }
        if (keyboardContainer == null) {
            return;
        }
        // The host receives the container on each call once a container exists, even when nothing
        // was rebuilt.
        keyboardViewHost.setSuggestionView(keyboardContainer);
    }

    /**
     * The floating setting alone decides whether the controller is shown or hidden. Without a
     * controller nothing happens.
     */
    private void updateFloatingKeyboard() {
        if (isFloatingKeyboardMode()) {
            showFloatingKeyboard();
        } else {
            hideFloatingKeyboard();
        }
    }

    @Override
    public void updateFloatingKeyboardMode() {
        updateFloatingKeyboard();
    }

    private void hideFloatingKeyboard() {
        if (floatingKeyboardController != null) {
            floatingKeyboardController.hide();
        }
    }

    private void showFloatingKeyboard() {
        if (floatingKeyboardController != null) {
            floatingKeyboardController.show();
        }
    }

    @Override
    public float getFloatingKeyboardLeft() {
        return isFloatingKeyboardMode() && floatingKeyboardController != null ?
                floatingKeyboardController.getLeft() : 0.0F;
    }

    @Override
    public boolean isFloatingKeyboardMode() {
        // Read from settings on every call rather than cached.
        return PreferenceUtils.getInstance().getSettings().floatingEnabled;
    }

    @Override
    public void onTouchDown(int code, boolean isSinglePointer, int autoCaps, int recapitalizeMode) {
        keyboardState.onTouchDown(code, isSinglePointer, autoCaps, recapitalizeMode);
    }

    @Override
    public void onTouchUp(int autoCaps, int recapitalizeMode) {
        keyboardState.onTouchUp(autoCaps, recapitalizeMode);
    }

    @Override
    public void onTouchMove(int autoCaps, int recapitalizeMode) {
        Keyboard keyboard = getCurrentKeyboard();
        // Move events reach the state only on keyboards that have shift keys.
        if (keyboard != null && keyboard.mShiftKeys.size() != 0) {
            keyboardState.onTouchMove(autoCaps, recapitalizeMode);
        }
    }

    @Override
    public void onTouchCancel(int code, boolean withSliding, int autoCaps, int recapitalizeMode) {
        keyboardState.onTouchCancel(code, withSliding, autoCaps, recapitalizeMode);
    }

    @Override
    public void onMoveUp(int autoCaps, int recapitalizeMode) {
        keyboardState.onMoveUp(autoCaps, recapitalizeMode);
    }

    @Override
    public void onGestureEvent(KeyboardEvent gestureEvent, int autoCaps, int recapitalizeMode) {
        keyboardState.onGestureEvent(gestureEvent, autoCaps, recapitalizeMode);
    }

    @Override
    public void updateDeformableKey(String emojiList) {
        Keyboard currentKeyboard = getCurrentKeyboard();
        // updateKeyboardDeformableKeyAndDeformableMoreKey return true
        if (currentKeyboard != null && currentKeyboard.
                updateKeyboardDeformableKeyAndDeformableMoreKey(emojiList)) {
            if (keyboardSwitchListener != null) {
                keyboardSwitchListener.onProgress(0);
            }
            setKeyboardMode(currentKeyboard.mId.mode, KeyboardMode.OTHER);
        }
    }

    @Override
    public void setTouchableRegion(Region region) {
        if (floatingKeyboardController != null) {
            floatingKeyboardController.setTouchableRegion(region);
        }
    }

    /**
     * Needs init() to have run: themedContext and keyboardState are used unchecked. Caps modes and
     * editor info are kept for onResumeKeyboard().
     */
    @Override
    public void loadKeyboard(EditorInfo editorInfo,
                             Settings settings, int autoCaps, int recapitalizeMode) {
        AppLog.log("xthkb", "KeyboardSwitcher.loadKeyboard()");
        this.editorInfo = editorInfo;
        lastAutoCaps = autoCaps;
        lastRecapitalizeMode = recapitalizeMode;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(inputMethodService);
        final KeyboardLayoutSet.Builder builder = new KeyboardLayoutSet.Builder(themedContext, editorInfo);
        final Resources res = themedContext.getResources();

        // Goes through getInstance, so during a theme preview the preview switcher answers for
        // floating mode and width.
        final boolean forceKeyboardFloat = getInstance().isFloatingKeyboardMode();
        int keyboardWidth = KeyboardHeightUtils.getKeyboardWidth(themedContext, forceKeyboardFloat);
        if (forceKeyboardFloat) {
            keyboardWidth = getInstance().translateX(keyboardWidth);
        }

        // Height 0 is passed to the builder; the height of the built set is read back and stored
        // below.
        final int keyboardHeight = 0;

        final boolean split = PreferenceUtils.isSplitEnabled(prefs);
        // Compact layout means suggestions are enabled and split is off. allowSuggestion then
        // equals its negation: for example, suggestions on and no split gives compact true and
        // suggestions allowed false.
        final boolean autoCompactMode = keyboardViewHost.isSuggestionEnabled() && !split;
        boolean compactLayout = autoCompactMode;
        final boolean allowSuggestion = autoCompactMode ? split : true;
        final int type = editorInfo == null ? 0 : editorInfo.inputType;
        // Marks input as secure for any of the three password input types. A null editor gives
        // type 0.
        PreferenceUtils.setSecureInput(prefs,
                InputTypeUtils.isPasswordInputType(type)
                        || InputTypeUtils.isVisiblePasswordInputType(type)
                        || InputTypeUtils.isNumberPasswordInputType(type));

        builder.setKeyboardSize(keyboardWidth, keyboardHeight);
        // Floating mode drops the top and bottom margins from settings.
        int marginTop = (forceKeyboardFloat ? 0 : settings.marginTop);
        int marginBottom = (forceKeyboardFloat ? 0 : settings.marginBottom);
        builder.setKeyboardOffset(marginTop, marginBottom);

        final int options = settingsValues.getSplitMode();
        builder.setOptions(options);
        builder.setInputKind(settings.inputKind);

        builder.setCompactLayout(compactLayout);
        builder.setSuggestionsAllowed(allowSuggestion);
        builder.setFlags(settings.flags);
        keyboardLayoutSet = builder.build();
        // Stores the height of the built layout set for other readers of this preference.
        Prefs.putInt(themedContext,
                "pref_zengine_keyboard_height", keyboardLayoutSet.getKeyboardHeight());
        // reload emoji keyboard
        if (emojiViewContainer != null) {
            emojiViewContainer.reloadKeyboard();
        }

        if (keyboardBackgroundLayout != null) {
            keyboardBackgroundLayout.refresh();
        }

        // update suggestion strip padding
        if (mainKeyboardStripContainer != null) {
            mainKeyboardStripContainer.setPadding(
                    KeyboardHeightUtils.getLeftPadding(getInstance().isFloatingKeyboardMode()),
                    mainKeyboardStripContainer.getPaddingTop(),
                    KeyboardHeightUtils.getRightPadding(getInstance().isFloatingKeyboardMode()),
                    mainKeyboardStripContainer.getPaddingBottom());
        }
        // A LoadException is logged and not rethrown. Because it is thrown before the strings
        // load, the strings from the previous language stay in place.
        try {
            keyboardState.onLoadKeyboard(autoCaps, recapitalizeMode);
            keyboardStrings.load(LanguageManager.getInstance().getCurrentLanguage().getLocale(), themedContext);
        } catch (KeyboardLayoutSet.LoadException exception) {
            Log.w(TAG, "loading keyboard failed: " + exception.message, exception.getCause());
        }

        // Runs on every load, after the views are refreshed. For a zh_CN locale it needs
        // composingViewController from setKeyboardContainer.
        loadChineseDictionary();
    }

    /**
     * Does nothing unless zh_CN is among the current locales and the dictionary list is non-empty.
     * Only the first matching item is passed to the composing controller.
     */
    private void loadChineseDictionary() {
        // 不包含中文输入法不需要处理
        if (!LanguageManager.getInstance().getCurrentLocales().contains("zh_CN")) {
            return;
        }
        DictionaryItems dictionaryItems = DictionaryManager.getInstance().getItems();
        if (dictionaryItems.dictionaryItemList == null || dictionaryItems.dictionaryItemList.size() == 0) {
            return;
        }
        // use the first Chinese dictionary that has a path
        for (DictionaryItem item : dictionaryItems.dictionaryItemList) {
            // Only each item's first locale is compared, so items need a non-empty locale list.
            // composingViewController must exist by now.
            if ("zh_CN".equals(item.locales.get(0)) && !TextUtils.isEmpty(item.path)) {
                composingViewController.onPathSelected(item.path);
                return;
            }
        }
    }

    @Override
    public KeyboardMode getCurrentKeyboardMode() {
        // The hidden test excludes the emoji case, so the emoji panel counts as shown even when no
        // layout set exists.
        boolean hidden = !isEmojiKeyboardShown() && (keyboardLayoutSet == null
                || mainKeyboardView == null || !mainKeyboardView.isShown());
        if (hidden) return KeyboardMode.HIDDEN;
        if (isEmojiKeyboardShown()) return KeyboardMode.EMOJI;
        // Mode 6 is the one showSymbolsShiftedKeyboard uses.
        if (isKeyboardIdIn(6)) {
            return KeyboardMode.SYMBOLS_SHIFTED;
        }
        return KeyboardMode.OTHER;
    }

    @Override
    public void onToggleKeyboard(KeyboardMode toggleTarget) {
        final KeyboardMode currentMode = getCurrentKeyboardMode();
        Log.w(TAG, "onToggleKeyboard() : Current = " + currentMode + " : Toggle = " + toggleTarget);
        // Toggling to the mode already shown hides the window and resets to the default keyboard,
        // so the next show starts from the default layout.
        if (currentMode == toggleTarget) {
            keyboardViewHost.onUpdateKeyboard();
            inputMethodService.hideWindow();
            showDefaultKeyboard();
        } else {
            keyboardViewHost.setKeyboardMode(true);
            if (toggleTarget == KeyboardMode.EMOJI) {
                showEmojiKeyboard();
            } else {
                // Clears the emoji panel and shows the main views before setKeyboardMode. The
                // target's elementId is used as the mode number.
                emojiViewContainer.clearResources();
                emojiViewContainer.setVisibility(View.GONE);
                mainKeyboardFrame.setVisibility(View.VISIBLE);
                mainKeyboardView.setVisibility(View.VISIBLE);
                setKeyboardMode(toggleTarget.elementId, toggleTarget);
                mainKeyboardView.post(PerformanceTracer::endMainEnter);
            }
        }
    }

    @Override
    public long getNativeProximityInfo() {
        // 0 stands for no proximity info, whether the keyboard or its proximity data is missing.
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

    @Override
    public boolean isEmojiSequence(CharSequence sequence) {
        return emojiViewContainer.containsEmoji(sequence);
    }

    @Override
    public int translateY(int y) {
        // Coordinates pass through unchanged when no floating controller exists.
        return floatingKeyboardController != null ? floatingKeyboardController.translateY(y) : y;
    }

    @Override
    public int translateX(int x) {
        return floatingKeyboardController != null ? floatingKeyboardController.translateX(x) : x;
    }

    @Override
    public void onTextInput(String text) {
        Keyboard keyboard = getCurrentKeyboard();
        // Text reaches the state only for deformable keyboards.
        if (keyboard != null && keyboard.mId.isDeformable()) {
            keyboardState.onTextInput(text);
        }
    }

    @Override
    public void setPinyinListener(ChineseInputLogic pinyinKeyboardActionListener) {
        this.pinyinKeyboardActionListener = pinyinKeyboardActionListener;
    }

    /**
     * Replaces the whole view tree under the container. The floating controller is replaced, and
     * the old one released, only when the container changes and realView is a FloatingKeyboard;
     * otherwise the old controller, or null, is kept.
     */
    @Override
    public void setKeyboardContainer(ViewGroup container, View realView, boolean isFloatingLocked) {
        // a new container with a floating keyboard needs a new controller
        if (keyboardContainer != container && realView instanceof FloatingKeyboard) {
            if (floatingKeyboardController != null) {
                floatingKeyboardController.release();
            }
            floatingKeyboardController = new FloatingKeyboardController((FloatingKeyboard) realView);
        }

        keyboardContainer = container;
        // The previous tree is removed before the new root is added, so only one tree is attached
        // at a time.
        keyboardContainer.removeAllViews();
        if (mainKeyboardView != null) {
            // The old main view is released before a new one is inflated.
            mainKeyboardView.release();
        }
        // Makes sure the inflater below uses the current theme; after updateKeyboardTheme this
        // returns false and changes nothing.
        updateKeyboardThemeAndContextThemeWrapper(
                inputMethodService, KeyboardThemeManager.getInstance().getCurrentTheme(inputMethodService));
        // Called only to record the current floating preference, so a later
        // updateSettingsIfChanged does not clear the cache for an unchanged value.
        settingsChanged();
        LayoutInflater inflater = LayoutInflater.from(themedContext);

        View baseView = inflater.inflate(R.layout.main_keyboard_container_zengine, null);
        keyboardBackgroundLayout = (KeyboardBackgroundLayout) baseView;
        mainKeyboardFrame = baseView.findViewById(R.id.main_keyboard_frame);
        emojiViewContainer = baseView.findViewById(R.id.emoji_palettes_view);

        emojiViewContainer.setVisibility(View.GONE);
        mainKeyboardStripContainer = baseView.findViewById(R.id.main_keyboard_strip_container);

        // Any strip already under that id in the inflated layout is removed before the host's
        // strip is added with the same id.
        View oldStripView = mainKeyboardStripContainer.findViewById(R.id.suggestion_strip_view_zegine);
        if (oldStripView != null) {
            mainKeyboardStripContainer.removeView(oldStripView);
        }
        SuggestionStripView suggestionView = keyboardViewHost.getSuggestionStripView();
        suggestionView.setId(R.id.suggestion_strip_view_zegine);
        mainKeyboardStripContainer.addView(suggestionView);

        mainKeyboardView = baseView.findViewById(R.id.keyboard_view);
        // isFloatingLocked sets hardware-accelerated drawing for both the main view and the emoji
        // panel.
        mainKeyboardView.setHardwareAcceleratedDrawingEnabled(isFloatingLocked);
        mainKeyboardView.setKeyboardActionListener(keyboardActionListener);
        mainKeyboardView.setPinyinKeyboardActionListener(pinyinKeyboardActionListener);

        emojiViewContainer.setHardwareAcceleratedDrawingEnabled(isFloatingLocked);
        emojiViewContainer.setKeyboardActionListener(keyboardActionListener);

        zengineBoardContainer = baseView.findViewById(R.id.zengine_board_container);

        container.addView(baseView);
        // The ComposingHost lets the composing controller reach the board container, the main
        // frame and the host's views without holding this switcher.
        composingViewController = new ComposingViewController(themedContext,
                pinyinKeyboardActionListener, new ComposingHost() {

            @Override
            public void addToZengine(View view, ViewGroup.LayoutParams params) {
                zengineBoardContainer.addView(view, params);
            }

            @Override
            public View getMainKeyboardFrame() {
                return mainKeyboardFrame;
            }

            @Override
            public void removeFromZengine(View view) {
                zengineBoardContainer.removeView(view);
            }

            @Override
            public SuggestStripView getSuggestStripView() {
                return keyboardViewHost.getSuggestStripView();
            }

            @Override
            public ComposingTextBase getComposingTextBase() {
                return keyboardViewHost.getComposingTextBase();
            }
        });
        composingViewController.attachToInputView(baseView);

    }

}
