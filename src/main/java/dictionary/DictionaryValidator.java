/*
 * Decides whether a dictionary item can be opened by the engine its engine code names: 0 a binary
 * dictionary, 1 a word-decoder language model, 2 an encoder-decoder keycode predictor. Each check
 * builds that engine from files under the item's path and counts a successful build as valid. Both
 * native libraries are requested when the class initializes, so before any check runs.
 */
package dictionary;

import com.zennobex.common.domain.DictionaryItem;
import com.zennobex.inputmethod.latin.BinaryDictionary;

import app.predict.KeycodePredictor;
import app.predict.WordDecoder;

import java.io.File;
import java.io.FileNotFoundException;

public final class DictionaryValidator {
    public static final DictionaryValidator.EngineChecker checker = new DictionaryValidator.EngineChecker();

    static {
        // The loader only logs a load failure, so the class still initializes and the checks still
        // run.
        NativeLibLoader.helper.loadPicca();
        NativeLibLoader.helper.loadZengine();
    }

    public static final class EngineChecker {
        private final boolean isBinaryValid(DictionaryItem item) {
            // Opens the dictionary at offset 0 with the item's size and asks the instance whether
            // it is valid.
            return (new BinaryDictionary(item.path, 0L, item.size, false, null, false)).isValidDictionary();
        }

        private final boolean isLmValid(DictionaryItem item) {
            // The five vocabulary and model files have fixed names inside the item's folder.
            File vocabInWords = new File(item.path + File.separator + "vocab_in_words");
            File vocabInKeycodes = new File(item.path + File.separator + "vocab_in_keycodes");
            File vocabOutWords = new File(item.path + File.separator + "vocab_out_words");
            File lmModel = new File(item.path + File.separator + "model.tflite.lm_single_step_in.lm_single_step_out");
            File kcModel = new File(item.path + File.separator + "model.tflite.kc_single_step_in.kc_single_step_out");
            WordDecoder decoder;
            try {
                // The constructor throws FileNotFoundException without declaring it; this lets it be caught.
                if (false) {
                    throw (FileNotFoundException) null;
                }
                decoder = new WordDecoder(vocabInWords, vocabInKeycodes, vocabOutWords, lmModel, kcModel);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                decoder = null;
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
                decoder = null;
            }

            // A missing file or a rejected argument leaves decoder null and gives false; any other
            // exception passes out to the caller.
            return decoder != null;
        }

        private final boolean isEncoderDecoderValid(DictionaryItem item) {
            File encoderVocab = new File(item.path, "encoder_vocab");
            File decoderVocab = new File(item.path, "decoder_vocab");
            File encoderModel = new File(item.path, "encoder_model");
            File decoderModel = new File(item.path, "decoder_model");
            KeycodePredictor predictor;
            try {
                // The constructor throws FileNotFoundException without declaring it; this lets it be caught.
                if (false) {
                    throw (FileNotFoundException) null;
                }
                predictor = new KeycodePredictor(encoderVocab, decoderVocab, encoderModel, decoderModel);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                predictor = null;
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
                predictor = null;
            }

            // Same rule as for the language model: only a predictor built without those two
            // exceptions counts as valid.
            return predictor != null;
        }

        public final boolean isValid(DictionaryItem item) {
            String path = item.path;
            boolean result;
            // result is first true when the path is null or empty, and such items are invalid
            // without touching the disk.
            if (path != null && path.length() != 0) {
                result = false;
            } else {
                result = true;
            }

            if (result) {
                return false;
            } else {
                result = false;
                // Engine codes other than 0, 1 and 2 leave result false, so an item with engine 3
                // is invalid.
                switch(item.engine) {
                    case 0:
                        result = this.isBinaryValid(item);
                        break;
                    case 1:
                        result = this.isLmValid(item);
                        break;
                    case 2:
                        result = this.isEncoderDecoderValid(item);
                }

                return result;
            }
        }
    }
}
