/*
 * Holds the context of a picked suggestion: the composing text it replaced, which is never null,
 * and the offered words by position. size and getInfo pass straight to that list, so positions run
 * from 0 to size minus one.
 */
package com.zennobex.keyboardtrace.trace;

import java.util.List;

/**
 * The suggestions offered when one is picked, as the input statistics read them: the typed text
 * they replace and, per position, the word and its kind (1 corrected, 2 completion, 8 prediction).
 */
public class TraceSuggestedWords {

    private final String replacedComposingText;

    private final List<SuggestedWordInfo> infos;

    public TraceSuggestedWords(String replacedComposingText, List<SuggestedWordInfo> infos) {
        // A null composing text becomes an empty string, so callers can read it without a null
        // check.
        this.replacedComposingText = replacedComposingText == null ? "" : replacedComposingText;
        // The caller's list is stored as passed, so later changes to it show through size and
        // getInfo.
        this.infos = infos;
    }

    public int size() {
        return infos.size();
    }

    public SuggestedWordInfo getInfo(int position) {
        return infos.get(position);
    }

    public String getReplacedComposingText() {
        return replacedComposingText;
    }

    public static class SuggestedWordInfo {

        /**
         * The word is a public, non-final field and can be replaced after construction; the kind
         * is final.
         */
        public String mWord;

        private final int kind;

        public SuggestedWordInfo(String word, int kind) {
            this.mWord = word;
            this.kind = kind;
        }

        public int getKind() {
            return kind;
        }
    }
}
