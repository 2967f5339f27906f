/*
 * Fixed at construction: the length is taken once from the typed word, 0 for a null word, and
 * hasComposingPrefix is true only for a non-empty word.
 */
package com.zennobex.inputmethod.latin.compose;

/**
 * The word being composed, as the predictors read it.
 */
public class ComposedData {

    public final boolean mIsBatchMode;
    public final String mTypedWord;
    public final int mTypedWordLength;

    public ComposedData(boolean isBatchMode, String typedWord) {
        mIsBatchMode = isBatchMode;
        mTypedWord = typedWord;
        mTypedWordLength = typedWord == null ? 0 : typedWord.length();
    }

    public boolean hasComposingPrefix() {
        return mTypedWordLength > 0;
    }
}
