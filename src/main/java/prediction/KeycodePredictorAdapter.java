/*
 * Loads four model files from the dictionary folder once, in the constructor, and predicts only
 * while a field is composing a typed word. When loading failed, every prediction takes the empty
 * path and isLoaded reports false.
 */
package prediction;

import com.zennobex.common.domain.DictionaryItem;
import com.zennobex.inputmethod.latin.compose.ComposedData;

import app.predict.KeycodePredictor;

import java.io.File;
import java.util.Collections;
import java.util.List;

import kotlin.Pair;

/**
 * A keycode dictionary (engine 2) as a Predictor: completes the typed word from its keycodes. A
 * dictionary whose files do not load predicts nothing.
 */
public final class KeycodePredictorAdapter extends Predictor {
    private final KeycodePredictor predictor;

    public KeycodePredictorAdapter(DictionaryItem dictItem) {
        super(dictItem);
        KeycodePredictor loaded = null;
        // Only runtime exceptions are caught: the failure is printed and predictor stays null.
        try {
            // the file names DictionaryValidator checks
            loaded = new KeycodePredictor(new File(dictItem.path, "encoder_vocab"), new File(dictItem.path, "decoder_vocab"),
                    new File(dictItem.path, "encoder_model"), new File(dictItem.path, "decoder_model"));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        predictor = loaded;
    }

    @Override
    public List<Pair<String, Float>> predict(ComposedData composedData, CharSequence textBeforeCursor, boolean inUsed) {
        // Batch mode, an unused dictionary and a word with no composing prefix all give an empty
        // list before the model runs.
        if (predictor == null || composedData.mIsBatchMode || !inUsed || !composedData.hasComposingPrefix()) {
            return Collections.emptyList();
        }
        return predictor.predict(composedData.mTypedWord);
    }

    /** The keycode model spells words; it keeps no word list to look one up in. */
    @Override
    public boolean isKnownWord(String word) {
        return false;
    }

    @Override
    public boolean isLoaded() {
        return predictor != null;
    }
}
