package testing;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.dict.storage.DictPaths;

/**
 * The test language-model dictionary (src/test/resources/dict/lm: "hello", "good", next words)
 * installed as en_US's external dictionary (engine 1, id 7).
 */
public final class TestDictionary {

    private TestDictionary() {
    }

    public static void installEnglish(Context context) throws Exception {
        File folder = new File(DictPaths.exDictDirPath(context), "7");
        folder.mkdirs();
        for (File file : new File(TestDictionary.class.getResource("/dict/lm").toURI()).listFiles()) {
            Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
        }
        Files.write(Paths.get(DictPaths.exDictDirPath(context), "dictionary.json"),
                "{\"fuel_list\":[{\"id\":7,\"engine\":1,\"locale_list\":[\"en_US\"]}]}".getBytes());
    }
}
