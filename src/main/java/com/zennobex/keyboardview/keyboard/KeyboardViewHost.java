/*
 * Callbacks the switcher needs from its host: suggestion strip views and their visibility, the
 * composing text base, fullscreen state, and notices when the keyboard is updated or hidden.
 */
package com.zennobex.keyboardview.keyboard;

import android.view.View;

import com.zennobex.keyboardview.keyboard.composing.ComposingTextBase;
import com.zennobex.keyboardview.keyboard.composing.SuggestStripView;
import com.zennobex.keyboardview.suggestions.SuggestionStripView;

public interface KeyboardViewHost {
    void setSuggestionStripVisible(boolean visible);

    void setKeyboardMode(boolean keyboardMode);

    boolean isSuggestionEnabled();

    SuggestStripView getSuggestStripView();

    void onUpdateKeyboard();

    void onKeyboardHidden();

    ComposingTextBase getComposingTextBase();

    boolean isFullscreenMode();

    SuggestionStripView getSuggestionStripView();

    void setSuggestionView(View keyboardContainer);
}
