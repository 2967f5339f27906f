/*
 * Suggests words for the text being typed, using a word-decoder language model read from five
 * fixed files in the dictionary's folder. predict cuts the word being composed from the text
 * before the cursor and turns the rest of the last line into vocabulary tokens. It then asks the
 * model for candidates from those tokens and the typed prefix, and drops special tokens. If the
 * model could not be built, the field stays null: predict returns an empty list, and isKnownWord
 * and isLoaded return false.
 */
package prediction;

import com.zennobex.common.domain.DictionaryItem;
import com.zennobex.inputmethod.latin.compose.ComposedData;

import app.predict.WordDecoder;
import app.keyboard.util.text.PatternHolder;

import kotlin.Pair;

import kotlin.text.StringsKt;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public final class NativePredictor extends Predictor {
    private final WordDecoder model;

    public NativePredictor(DictionaryItem dictItem) {
        super(dictItem);
        File vocabInWords = new File(dictItem.path + File.separator + "vocab_in_words");
        File vocabInKeycodes = new File(dictItem.path + File.separator + "vocab_in_keycodes");
        File vocabOutWords = new File(dictItem.path + File.separator + "vocab_out_words");
        File lmModel = new File(dictItem.path + File.separator + "model.tflite.lm_single_step_in.lm_single_step_out");
        File kcModel = new File(dictItem.path + File.separator + "model.tflite.kc_single_step_in.kc_single_step_out");
        WordDecoder model = null;
        try {
            // The constructor throws FileNotFoundException without declaring it; this lets it be caught.
            if (false) {
                throw (FileNotFoundException) null;
            }
            model = new WordDecoder(vocabInWords, vocabInKeycodes, vocabOutWords, lmModel, kcModel);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // A failed build leaves the field null instead of throwing, so the predictor is still
        // created and the other methods check for null.
        this.model = model;
    }

    // Maps the text before the cursor to model tokens; words outside the vocabulary become <pun>, <num> or <unk>.
    private final List<String> tokenize(CharSequence text) {
        String[] lines = PatternHolder.NEWLINE_PATTERN.split(text);
        // Splitting empty text still yields one empty line, so the length check is what returns
        // early for it.
        if (text.length() == 0 || lines.length == 0) {
            return CollectionsKt.emptyList();
        }

        List<String> result = new ArrayList<>();
        // Only the last line counts as context. It is read word by word from its end, so the
        // result is built backwards and reversed before returning.
        String[] words = PatternHolder.WHITESPACE_PATTERN.split(ArraysKt.last(lines));
        Stack<String> stack = new Stack<String>();

        // A word with clause punctuation adds <pun> and pushes its stripped form, which the inner
        // loop pops next and handles on its own. For example, with "you" known, "you," unknown and
        // "tom" unknown, "see you, tom" gives see, you, <pun>, <unk>, provided the clause pattern
        // matches the comma.
        for (String word: ArraysKt.reversed(words)) {
            stack.push(word);

            while (!stack.isEmpty()) {
                String token = stack.pop();
                // An empty token ends work on the current word; this covers empty split pieces and
                // words that were only punctuation.
                if (token.length() == 0) {
                    break;
                } else if (!isKnownWord(token) && !isKnownWord(token.toLowerCase())) {
                    if (PatternHolder.SENTENCE_END_PATTERN.matcher(token).find()) {
                        // Because words are read from the end, the nearest sentence end stops the
                        // scan, so the context never reaches into an earlier sentence and the word
                        // holding the sentence end is dropped.
                        return CollectionsKt.reversed(result);
                    } else if (PatternHolder.CLAUSE_END_PATTERN.matcher(token).find()) {
                        stack.push(PatternHolder.CLAUSE_END_PATTERN.matcher(token).replaceAll(""));
                        token = "<pun>";
                    } else if (PatternHolder.NUMBER_PATTERN.matcher(token).matches()) {
                        token = "<num>";
                    } else {
                        token = "<unk>";
                    }
                }

                result.add(token);
            }
        }

        return CollectionsKt.reversed(result);
    }

    private final List<Pair<String, Float>> removeSpecialCandidates(List<Pair<String, Float>> candidates) {
        ArrayList<Pair<String, Float>> filtered = new ArrayList<>();
        Iterator<Pair<String, Float>> localIterator = candidates.iterator();

        while (localIterator.hasNext()) {
            Pair<String, Float> element = localIterator.next();
            if (!isSpecialToken(element.getFirst())) {
                filtered.add(element);
            }
        }

        return filtered;
    }

    private final boolean isSpecialToken(String candidate) {
        // A null candidate counts as special, so it is filtered out.
        if (candidate == null) return true;
        switch (candidate) {
            case "<und>":
            case "<eos>":
            case "<num>":
            case "<pun>":
            case "<emoji>":
            case "<unk>":
                return true;
        }
        return false;
    }

    @Override
    public List<Pair<String, Float>> predict(ComposedData composedData, CharSequence textBeforeCursor, boolean inUsed) {
        if (composedData.mIsBatchMode || this.model == null || !inUsed
                || textBeforeCursor.length() < composedData.mTypedWordLength) {
            return CollectionsKt.emptyList();
        }
        CharSequence contextOnly = textBeforeCursor.subSequence(0, composedData.hasComposingPrefix() ? textBeforeCursor.length() - composedData.mTypedWordLength : textBeforeCursor.length());
        String word = composedData.mTypedWord;
        if (word == null) {
            word = "";
        }
        List<String> context = this.tokenize(StringsKt.trim(contextOnly));
        return this.removeSpecialCandidates(this.model.decodeWords(context, word));
    }

    @Override
    public boolean isKnownWord(String word) {
        WordDecoder model = this.model;
        if (model == null) {
            return false;
        }
        return model.getLmVocab().containsKey(word);
    }

    @Override
    public boolean isLoaded() {
        return model != null;
    }
}
