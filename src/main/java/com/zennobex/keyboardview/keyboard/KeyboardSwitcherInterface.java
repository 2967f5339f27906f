/*
 * The contract between the input method and whichever switcher drives the keyboard views. It
 * extends KeyboardState.Listener so the shift and page state machine can call back into the
 * switcher. Calls cover the input lifecycle (starting, resuming, loading for an editor, hiding,
 * freeing memory), touch and gesture forwarding, and queries about the shown keyboard. Each touch
 * call carries the editor's caps state, so KeyboardState can update shift with every key. The
 * geometry queries (keyboard rect, floating offset, coordinate translation, touchable region) let
 * the input method place the window around the keys.
 */
package com.zennobex.keyboardview.keyboard;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.zennobex.inputmethod.latin.ime.chinese.ChineseInputLogic;
import com.zennobex.inputmethod.latin.settings.Settings;
import com.zennobex.keyboardview.keyboard.internal.KeyboardState;
import com.zennobex.keyboardview.theme.BaseThemeTask;

import app.callback.CancelableProgressListener;
import app.keyboard.input.event.KeyboardEvent;

/**
 * What the input method asks of the keyboard views: KeyboardSwitcher for the typing keyboard,
 * KeyboardPreviewSwitcher for the app's preview. The (autoCaps, recapitalizeMode) pairs are the
 * editor's cursor caps mode and the recapitalize mode, passed on to KeyboardState.
 */
public interface KeyboardSwitcherInterface extends KeyboardState.Listener {

    /**
     * The view that draws the typing keys and turns touches into KeyboardInputListener calls.
     */
    MainKeyboardView getMainKeyboardView();

    BaseThemeTask getKeyboardTheme();

    Context getThemedContext();

    KeyboardState getKeyboardState();

    int getKeyboardLayoutSetId();

    /** The shown keyboard's shift: 1 shifted, 5 auto-shifted, 3 locked, else 0. */
    int getKeyboardModeValue();

    View getKeyboardViewAnchor();

    boolean isFullscreenMode();

    boolean isEmojiKeyboardShown();

    boolean isKeyboardBusy();

    boolean isFloatingKeyboardMode();

    float getFloatingKeyboardLeft();

    /** The keyboard's area in a window of the given height. */
    Rect getKeyboardRect(int height);

    KeyboardMode getCurrentKeyboardMode();

    long getNativeProximityInfo();

    boolean isEmojiSequence(CharSequence sequence);

    boolean shouldHideKeyboardViews(Settings settings, KeyboardMode keyboardMode);

    int translateX(int x);

    int translateY(int y);

    void reloadKeyboardIfNeeded();

    void reloadCurrentKeyboard();

    void setKeyboardSwitchListener(CancelableProgressListener listener);

    void onHideKeyboard();

    void refreshKeyboardView();

    void deallocateMemory();

    void onSetEnabled(boolean enabled);

    void dismissEmojiKeyboard();

    void setSuggestionsEnabled(boolean enabled);

    void closeKeyboardPopups();

    void cancelKeyboardInput();

    void onResumeKeyboard();

    void onStartInputView();

    void updateBackgroundLayout();

    void updateSettingsIfChanged();

    void onEditorInfoChanged(EditorInfo editorInfo, boolean restarting);

    void onRedraw(boolean refresh);

    void onWindowVisibilityChanged(boolean visible);

    void updateKeyboardTheme(boolean forceReload);

    void updateFloatingKeyboardMode();

    /** A key is pressed. */
    void onTouchDown(int code, boolean isSinglePointer, int autoCaps, int recapitalizeMode);

    /** A key is released. */
    void onTouchCancel(int code, boolean withSliding, int autoCaps, int recapitalizeMode);

    void onTouchUp(int autoCaps, int recapitalizeMode);

    void onTouchMove(int autoCaps, int recapitalizeMode);

    void onMoveUp(int autoCaps, int recapitalizeMode);

    void onGestureEvent(KeyboardEvent event, int autoCaps, int recapitalizeMode);

    void updateDeformableKey(String emojiList);

    void onTextInput(String text);

    void setTouchableRegion(Region region);

    void loadKeyboard(EditorInfo editorInfo, Settings settings, int autoCaps, int recapitalizeMode);

    /**
     * The target's elementId names the keyboard mode to show: 6 (the shifted symbols) for
     * SYMBOLS_SHIFTED, and 0 for the other values.
     */
    void onToggleKeyboard(KeyboardMode toggleTarget);

    void setPinyinListener(ChineseInputLogic chineseInputLogic);

    void setKeyboardContainer(ViewGroup container, View realView, boolean isFloatingLocked);
}
