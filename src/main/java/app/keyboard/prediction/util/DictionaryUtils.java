/*
 * Reports the engine version string and decides, by engine number, whether a downloaded dictionary
 * item is usable.
 */
package app.keyboard.prediction.util;

import com.zennobex.common.domain.DictionaryItem;

import dictionary.DictionaryValidator;

import java.io.File;

public final class DictionaryUtils {

    /**
     * The engine version the app runs, sent with the upgrade request: the server lists the
     * dictionaries whose target_engine_version is no higher.
     */
    private static final String ENGINE_VERSION = "1";

    private DictionaryUtils() {
    }

    public static String getVersion() {
        return ENGINE_VERSION;
    }

    /**
     * Engines 3 and 4 are not validated after unzip (DictionarySyncManager.unzipAndValidate) and the
     * validator knows no engine for them: their unzipped folder is enough.
     */
    public static boolean isValid(DictionaryItem item) {
        // For these engines only the unzipped path is checked: a null path, or one no longer on
        // disk, makes the item invalid. Every other engine goes to DictionaryValidator.checker.
        if (item.engine == 3 || item.engine == 4) {
            return item.path != null && new File(item.path).exists();
        }
        return DictionaryValidator.checker.isValid(item);
    }
}
