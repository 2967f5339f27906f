/*
 * Checks that the bundled en_US dictionary is reported only after its background copy from assets
 * finishes. The first lookup starts the copy and returns nothing, and later lookups poll until the
 * copied file is listed with its id and path.
 */
package app.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.dict.storage.DictPaths;

import com.zennobex.common.domain.DictionaryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import prefs.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class BinaryDictionaryGetterTest {

    @Test
    public void theAssetDictionaryIsFoundOnceItsCopyIsDone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<String> locales = Collections.singletonList("en_US");
        // the first call starts the copy of 900.xz and leaves the dictionary out
        List<DictionaryItem> found = BinaryDictionaryGetter.getDictionaryFiles(locales, context, false);
        assertTrue(found.isEmpty());
        // Polls up to 250 times at 20 ms, about five seconds, and stops as soon as the dictionary
        // appears.
        for (int i = 0; i < 250 && found.isEmpty(); i++) {
            Thread.sleep(20);
            found = BinaryDictionaryGetter.getDictionaryFiles(locales, context, false);
        }

        assertEquals(1, found.size());
        assertEquals(900, found.get(0).id);
        assertEquals(DictPaths.assetFileById(context, 900).getAbsolutePath(), found.get(0).path);
        // The copied file reads as text beginning with a tab-separated entry, so it holds
        // dictionary content and isn't just an empty placeholder.
        assertTrue(FileUtils.readFile(DictPaths.assetFileById(context, 900)).startsWith("the\t255\n"));
    }
}
