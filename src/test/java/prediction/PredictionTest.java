/*
 * Runs the two predictors and the dictionary validator against the test dictionaries lm and kc on
 * the test classpath. item builds a DictionaryItem from an engine number and a path; both
 * NativePredictor and DictionaryUtils.isValid take one. KeycodePredictor is built from four files
 * in kc. Predictions come back as ordered (word, score) pairs.
 */
package prediction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.keyboard.prediction.util.DictionaryUtils;
import app.predict.KeycodePredictor;

import com.zennobex.common.domain.DictionaryItem;
import com.zennobex.inputmethod.latin.compose.ComposedData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Pair;

/**
 * The test dictionaries under src/test/resources/dict: lm (engine 1) and kc (engine 2), their models
 * in the TensorFlow Lite stand-in's format.
 */
@RunWith(RobolectricTestRunner.class)
public class PredictionTest {

    /**
     * Resolves a name under /dict on the test classpath. getResource returns null for a missing
     * name, so the toURI call then throws.
     */
    private static File data(String name) throws Exception {
        return new File(PredictionTest.class.getResource("/dict/" + name).toURI());
    }

    private static DictionaryItem item(int engine, File path) {
        DictionaryItem item = new DictionaryItem();
        item.engine = engine;
        item.path = path.getPath();
        return item;
    }

    @Test
    public void nativePredictorPredictsTheNextWordFromTheContext() throws Exception {
        NativePredictor predictor = new NativePredictor(item(1, data("lm")));
        // The word being composed, "wo", is used unchanged with all three contexts.
        ComposedData typed = new ComposedData(false, "wo");

        // The word before "wo" decides the scores: after "hello", world scores 0.6 and work 0.3.
        assertEquals(Arrays.asList(new Pair<>("world", 0.6f), new Pair<>("work", 0.3f)),
                predictor.predict(typed, "hello wo", true));
        // the context stops at the sentence end: only "good" precedes
        assertEquals(Arrays.asList(new Pair<>("work", 0.5f), new Pair<>("word", 0.4f)),
                predictor.predict(typed, "Hello morning. good wo", true));
        assertTrue(predictor.predict(typed, "hello wo", false).isEmpty());
    }

    @Test
    public void keycodePredictorSpellsWordsByBeamSearch() throws Exception {
        File kc = data("kc");
        KeycodePredictor predictor = new KeycodePredictor(new File(kc, "encoder_vocab"), new File(kc, "decoder_vocab"),
                new File(kc, "encoder_model"), new File(kc, "decoder_model"));

        assertTrue(predictor.predict("c").isEmpty());
        // "ca" goes on from the encoded "c"
        List<Pair<String, Float>> words = predictor.predict("ca");
        List<String> spelled = new ArrayList<>();
        for (Pair<String, Float> word : words) {
            spelled.add(word.getFirst());
        }
        assertEquals(Arrays.asList("cat", "car", "can"), spelled);
        // The best score is the product of the step probabilities, 0.9*0.9*0.5*0.8 = 0.324,
        // checked within 1e-4.
        assertEquals(0.9f * 0.9f * 0.5f * 0.8f, words.get(0).getSecond(), 1e-4f);
        // An input the model cannot continue yields an empty list.
        assertTrue(predictor.predict("cx").isEmpty());
    }

    @Test
    public void dictionariesAreValidatedByTheirEngine() throws Exception {
        File lm = data("lm");
        File kc = data("kc");
        File empty = Files.createTempDirectory("dict").toFile();
        // Engines 0 and 2 accept kc; 0 refuses an empty folder and 2 refuses lm. Engine 1 accepts
        // lm and refuses kc, engine 3 accepts even an empty folder, and engine 5 refuses lm.
        assertTrue(DictionaryUtils.isValid(item(0, kc)));
        assertFalse(DictionaryUtils.isValid(item(0, empty)));
        assertTrue(DictionaryUtils.isValid(item(1, lm)));
        assertFalse(DictionaryUtils.isValid(item(1, kc)));
        assertTrue(DictionaryUtils.isValid(item(2, kc)));
        assertFalse(DictionaryUtils.isValid(item(2, lm)));
        assertTrue(DictionaryUtils.isValid(item(3, empty)));
        assertFalse(DictionaryUtils.isValid(item(5, lm)));
    }
}
