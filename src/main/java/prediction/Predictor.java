/*
 * Defines what a word predictor over one dictionary offers: candidate words paired with
 * probabilities for the composed input and text before the cursor, plus known-word and loaded
 * checks.
 */
package prediction;

import com.zennobex.common.domain.DictionaryItem;
import com.zennobex.inputmethod.latin.compose.ComposedData;

import java.util.List;

import kotlin.Pair;

/**
 * A word predictor over one dictionary: candidates with their probabilities.
 */
public abstract class Predictor {

    public Predictor(DictionaryItem dictItem) {
    }

    public abstract List<Pair<String, Float>> predict(ComposedData composedData, CharSequence textBeforeCursor, boolean inUsed);

    public abstract boolean isKnownWord(String word);

    public abstract boolean isLoaded();
}
