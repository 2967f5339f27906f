package testing;

import android.content.Context;

import com.zennobex.common.api.ApiServiceManager;
import com.zennobex.common.domain.DictionaryItem;
import com.zennobex.function.dictionary.db.DictionaryDb;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

import app.dict.storage.DictPaths;

/**
 * The test language-model dictionary (src/test/resources/dict/lm: "hello", "good", next words)
 * installed as en_US's external dictionary (engine 1, id 7); a pinyin dictionary as zh_CN's.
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

    /** The pinyin dictionary's lines as zh_CN's downloaded dictionary (engine 3, id 8), as DictionarySyncManager leaves it. */
    public static File installChinese(Context context, String... lines) throws Exception {
        File folder = DictPaths.downloadFileById(context, 8);
        folder.mkdirs();
        Files.write(new File(folder, "pinyin_dict.txt").toPath(), Arrays.asList(lines));
        DictionaryItem item = new DictionaryItem();
        item.id = 8;
        item.engine = 3;
        item.locales = Collections.singletonList("zh_CN");
        item.path = folder.getPath();
        ApiServiceManager.getInstance().create(DictionaryDb.class).getDictionaryDao().insert(new DictionaryItem[]{item});
        return folder;
    }
}
