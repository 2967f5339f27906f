/*
 * A callback contract with no state of its own. The push calls carry the decoding info and status
 * to display. The getters let the logic ask the views what is composing, which suggestion is
 * active and whether a candidate can be picked.
 */
package com.zennobex.inputmethod.latin.ime.chinese;

/**
 * What the pinyin logic tells the views (ComposingViewController): candidates, the composing
 * state, and the strip and more page to show or hide.
 */
public interface ChineseInputListener {

    void showDecInfo(ChineseInputLogic.DecodingInfo decInfo, boolean isPrediction);

    void setComposingState(boolean visible, ChineseInputLogic.DecodingInfo decInfo,
                           ChineseInputLogic.ComposingImeStatus imeStatus);

    void showSuggestStrip();

    void hideSuggestStrip();

    void refreshSuggestStrip();

    boolean isComposing();

    boolean isComposingActive();

    String getComposingText();

    int getActiveSuggestionIndex();

    boolean isCandidateSelectable();

    void hideMorePage(boolean animated);
}
