/*
 * Turns letters typed in Chinese mode into pinyin candidates and commits the chosen one through
 * InputHelper. sendKey is the entry point: it edits the spelling held in DecodingInfo, and update
 * then reruns decode against whatever dictionary the background load has set, pushing the new
 * state to the listener. selectCandidate commits a candidate and trims the letters it used, so the
 * rest of the spelling keeps composing. One DecodingInfo is changed in place and shared with the
 * listener's views. Until a listener is set, sendKey declines every key.
 */
package com.zennobex.inputmethod.latin.ime.chinese;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.android.inputmethod.latin.InputHelper;

import app.ime.language.LanguageManager;
import app.util.AppLog;
import io.reactivex.schedulers.Schedulers;

/**
 * The pinyin input logic: turns letters into Chinese candidates and commits the chosen ones. Until
 * pinyin is composed, nothing is composing: keys are typed as they are.
 */
public final class ChineseInputLogic {
    private final InputHelper inputHelper;
    private final DecodingInfo decInfo = new DecodingInfo();
    private ChineseInputListener listener;
    private String dictionaryPath;
    /**
     * Volatile because the single-scheduler thread writes it and the key thread reads it in
     * decode. A key typed during a load sees the previous dictionary, or null.
     */
    private volatile PinyinDictionary dictionary;

    public ChineseInputLogic(InputHelper inputHelper) {
        this.inputHelper = inputHelper;
    }

    public void setChineseInputListener(ChineseInputListener listener) {
        this.listener = listener;
    }

    /**
     * The pinyin dictionary's folder, loaded in the background; an unchanged path is ignored.
     * Until it is loaded (or when it cannot be read), the letters typed are the only candidate.
     */
    public void setDictionaryPath(String path) {
        // path must not be null, because equals is called on it. Loads run one after another on
        // Schedulers.single, so the path set last is the one loaded last and its dictionary is the
        // one kept.
        if (path.equals(dictionaryPath)) {
            return;
        }
        dictionaryPath = path;
        Schedulers.single().scheduleDirect(() -> {
            try {
                dictionary = PinyinDictionary.load(new File(path));
            } catch (IOException e) {
                AppLog.log("ChineseInputLogic", "no pinyin dictionary in " + path + ": " + e);
                // A failed load also drops any earlier dictionary, so decode falls back to
                // offering the spelling itself.
                dictionary = null;
            }
        });
    }

    /** Drops what is being composed. */
    public void reset() {
        clearComposing();
    }

    public void clearComposing() {
        decInfo.spelling.setLength(0);
        // With an empty spelling, decode(null) leaves candidates and lengths empty and the display
        // "". The composing state is cleared even when no listener is set.
        decInfo.decode(null);
        if (listener == null) {
            return;
        }
        listener.setComposingState(false, decInfo, ComposingImeStatus.IDLE);
        listener.refreshSuggestStrip();
        listener.hideSuggestStrip();
        listener.hideMorePage(false);
    }

    /** Commits the candidate; the letters it leaves of the spelling stay composing. */
    public void selectCandidate(int index) {
        // index must be a valid candidate index. lengths.get(index) is how many leading letters
        // the candidate stands for. Example: spelling "nihao" and a candidate for "ni" with length
        // 2 leaves "hao", which update decodes again. A candidate for the whole spelling empties
        // it, and update then clears composing.
        commit(decInfo.candidates.get(index));
        decInfo.spelling.delete(0, decInfo.lengths.get(index));
        update();
    }

    /**
     * true: the key was taken for pinyin. A letter starts composing (in the letter modes) and
     * adds to it; while composing, delete drops the last letter, space commits the active
     * candidate, enter the letters as typed, and another character commits the first candidates,
     * then is typed itself.
     */
    public boolean sendKey(Object key, int code, boolean isRepeat) {
        // Only ASCII letters count; other scripts fall to the last branch.
        boolean letter = code >= 'a' && code <= 'z' || code >= 'A' && code <= 'Z';
        boolean composing = decInfo.spelling.length() > 0;
        // A key is declined without a listener, outside Chinese, or when nothing is composing and
        // the key is not a letter the listener lets start candidates.
        if (listener == null || !LanguageManager.getInstance().isChineseCurrent()
                || !composing && !(letter && listener.isCandidateSelectable())) {
            return false;
        }
        if (letter) {
            decInfo.spelling.append(Character.toLowerCase((char) code));
        } else if (code == -5) {
            decInfo.spelling.setLength(decInfo.spelling.length() - 1);
        } else if (code == ' ') {
            // Returns at once because selectCandidate has already run update.
            selectCandidate(listener.getActiveSuggestionIndex());
            return true;
        } else if (code == '\n') {
            // Enter commits the raw letters, not a candidate.
            commit(decInfo.spelling.toString());
            clearComposing();
            return true;
        } else {
            // Each pass commits the first candidate and shortens the spelling by that candidate's
            // length, which is at least one letter, so the loop ends. Returning false lets the
            // caller type the character itself. For codes of 0 or below, the loop never runs and
            // the composing text stays.
            while (code > 0 && decInfo.spelling.length() > 0) {
                selectCandidate(0);
            }
            return false;
        }
        update();
        return true;
    }

    /**
     * An empty spelling ends composing. Otherwise the candidates are recomputed and shown. The
     * listener is used here without a null check.
     */
    private void update() {
        if (decInfo.spelling.length() == 0) {
            clearComposing();
            return;
        }
        decInfo.decode(dictionary);
        listener.setComposingState(true, decInfo, ComposingImeStatus.INPUT);
        listener.showDecInfo(decInfo, false);
        listener.showSuggestStrip();
    }

    private void commit(String text) {
        inputHelper.commitText(text);
    }

    /**
     * The spelling being composed and its candidates, kept up to date in place: the views that
     * hold it read the current state.
     */
    public static final class DecodingInfo {
        private final StringBuilder spelling = new StringBuilder();
        private final List<String> candidates = new ArrayList<>();
        /** How many letters of the spelling each candidate takes. */
        private final List<Integer> lengths = new ArrayList<>();
        /**
         * Rebuilt by every decode; "" after clearComposing.
         */
        private String composingDisplay = "";

        public List<String> getCandidates() {
            return candidates;
        }

        /** The spelling's syllables joined by "'". */
        public String getComposingDisplay() {
            return composingDisplay;
        }

        /**
         * Without a dictionary, the whole spelling is one piece and its only candidate. With one,
         * lookUp fills candidates and lengths, and the spelling itself is added only when nothing
         * matched. Example: "xq" with no match gives candidate "xq" with length 2. "nihao" split
         * as [ni, hao] displays "ni'hao".
         */
        private void decode(PinyinDictionary dictionary) {
            String letters = spelling.toString();
            List<String> pieces = dictionary == null ? Collections.singletonList(letters) : dictionary.split(letters);
            candidates.clear();
            lengths.clear();
            if (dictionary != null) {
                dictionary.lookUp(pieces, candidates, lengths);
            }
            if (candidates.isEmpty() && !letters.isEmpty()) {
                candidates.add(letters);
                lengths.add(letters.length());
            }
            composingDisplay = TextUtils.join("'", pieces);
        }
    }

    public enum ComposingImeStatus {
        IDLE, INPUT, PREDICT
    }
}
