package com.zennobex.inputmethod.latin.ime.chinese;

import android.inputmethodservice.InputMethodService;

/**
 * The pinyin input logic: turns letters into Chinese candidates and commits the chosen ones. Until
 * pinyin is composed, nothing is composing: keys are typed as they are.
 */
public final class ChineseInputLogic {
    public static final String NOT_YET = "not yet: Chinese pinyin input";

    private final InputMethodService ime;
    private ChineseInputListener listener;
    private String dictionaryPath;

    public ChineseInputLogic(InputMethodService ime) {
        this.ime = ime;
    }

    public void setChineseInputListener(ChineseInputListener listener) {
        this.listener = listener;
    }

    /** The pinyin dictionary's folder; an unchanged path is ignored. */
    public void commitPath(String path) {
        dictionaryPath = path;
    }

    /** Drops what is being composed; nothing is composed yet, so nothing is left to drop. */
    public void reset() {
    }

    public void clearComposing() {
        throw new UnsupportedOperationException(NOT_YET);
    }

    public void selectCandidate(int index) {
        throw new UnsupportedOperationException(NOT_YET);
    }

    /** true: the key was taken for pinyin. */
    public boolean sendKey(Object key, int code, boolean isRepeat) {
        throw new UnsupportedOperationException(NOT_YET);
    }

    /** The candidates of the spelling being composed. */
    public static final class DecodingInfo {
    }

    public enum ComposingImeStatus {
        IDLE, INPUT, PREDICT
    }
}
