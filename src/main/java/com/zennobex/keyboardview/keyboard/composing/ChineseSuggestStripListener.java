package com.zennobex.keyboardview.keyboard.composing;

/**
 * Told which Chinese candidate was tapped.
 */
public interface ChineseSuggestStripListener {

    /** index: the candidate's place in the whole candidate list. */
    void selectSuggestion(int index);
}
