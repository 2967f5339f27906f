/*
 * Builds the list of dictionary files for a set of requested locales by drawing on three sources
 * in turn: the items held by DictionaryManager under the download directory, a dictionary.json
 * list under the external directory, and a dictionary.json bundled in the app's assets. A later
 * source is read only while loadedLocales still lacks one of the requested locales;
 * getDictionaryFiles clears it at the start and filterDictionaries fills it. Asset dictionaries
 * not yet on disk are extracted in the background and tracked in pendingCopyIds so that a second
 * copy of the same id is not started while one is pending. Such an item can be returned only by a
 * later call, after its file exists.
 */
package app.dictionary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.zennobex.common.domain.DictionaryItem;
import com.zennobex.common.domain.DictionaryItems;

import com.google.gson.Gson;
import app.util.AppLog;
import prefs.FileUtils;

import app.dict.storage.DictPaths;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 本地词库获取类, 用于遍历获取本地所有DictionaryItem
 */
public final class BinaryDictionaryGetter {
    /**
     * Locales covered so far by the current getDictionaryFiles call. It is static and shared,
     * cleared at the start of each call and filled by filterDictionaries.
     */
    private static Set<String> loadedLocales = new HashSet<>();  // 已经加载的本地化
    /**
     * Ids of asset dictionaries whose background extraction has started but not finished. It is
     * synchronized because the io thread removes entries while callers check and add them.
     */
    private static Set<Integer> pendingCopyIds = Collections.synchronizedSet(new HashSet<>());  // 仍然在拷贝的词库



    /**
     * 依次从管理的词库列表、外部存储、assets中获取词库, 直到覆盖所有语言
     *
     * @param locales 语言类型集合
     * @param context Context
     * @return 本地文件词库
     */
    public static ArrayList<DictionaryItem> getDictionaryFiles(List<String> locales, Context context, boolean notifyDictionaryPackForUpdates) {
        AppLog.log("xthkb", "BinaryDictionaryGetter.getDictionaryFiles() locale = " + ";notifyDictionaryPackForUpdates = " + notifyDictionaryPackForUpdates);
        // Clearing first makes the coverage checks below see only this call's results, not those
        // of a previous call.
        loadedLocales.clear();
        ArrayList<DictionaryItem> dicts = new ArrayList<>(collectManagedDictionaries(locales, context));
        // Example: requested [en,fr] and the managed items cover only [en], so containsAll fails
        // and the external list is read; if that adds fr, the assets are skipped.
        if (!loadedLocales.containsAll(locales)) {
            dicts.addAll(collectExternalDictionaries(locales, context));
        }
        if (!loadedLocales.containsAll(locales)) {
            dicts.addAll(collectAssetDictionaries(locales, context));
        }

        return dicts;
    }

    // 根据locale获取管理的词库列表中对应的Dictionary
    private static ArrayList<DictionaryItem> collectManagedDictionaries(List<String> locales, Context context) {
        ArrayList<DictionaryItem> dicts = new ArrayList<>();
        DictionaryItems dictionaryItems = DictionaryManager.getInstance().getItems();
        // With no managed items the result is empty, which leaves every locale to the later
        // sources.
        if (dictionaryItems.dictionaryItemList == null || dictionaryItems.dictionaryItemList.size() == 0) {
            return dicts;
        }
        String dirPath = DictPaths.downloadDirPath(context);
        dicts.addAll(filterDictionaries(locales, dictionaryItems.dictionaryItemList, dirPath));
        return dicts;
    }

    /**
     * @param locales 传入的locales
     * @return 外部存储词库的地址
     */
    private static ArrayList<DictionaryItem> collectExternalDictionaries(List<String> locales, Context context) {
        ArrayList<DictionaryItem> dicts = new ArrayList<>();
        // 获取dictionary.json文件
        File file = DictPaths.dictionaryJsonFile(context);
        // 获取目录返回的词库列表数据
        DictionaryItems external = new Gson().fromJson(FileUtils.readFile(file), DictionaryItems.class);
        if (external == null) {
            return dicts;
        }

        if (external.dictionaryItemList == null || external.dictionaryItemList.size() == 0) {
            return dicts;
        }

        String dirPath = DictPaths.exDictDirPath(context);
        dicts.addAll(filterDictionaries(locales, external.dictionaryItemList, dirPath));

        return dicts;
    }

    /**
     * 获取assets中的词库, 尚未拷贝的词库会在后台拷贝
     *
     * @param locales 客户端语言设置
     * @return 词库的路径数据
     */
    @SuppressLint("CheckResult")
    private static ArrayList<DictionaryItem> collectAssetDictionaries(List<String> locales, Context context) {
        ArrayList<DictionaryItem> dicts = new ArrayList<>();

        // The same kind of list as the external file, but read from the bundled assets.
        DictionaryItems mainDict = new Gson().fromJson(FileUtils.readAsset(context, "dictionary.json"), DictionaryItems.class);
        if (mainDict == null) {
            return dicts;
        }

        if (mainDict.dictionaryItemList == null || mainDict.dictionaryItemList.size() == 0) {
            return dicts;
        }

        // The "fromAsset" marker passes the non-empty path check in filterDictionaries and tells
        // it not to set a path. The real path comes from assetFileById below.
        for (final DictionaryItem dict : filterDictionaries(locales, mainDict.dictionaryItemList, "fromAsset")) {
            File file = DictPaths.assetFileById(context, dict.id);
            // An id already being copied is skipped, so it is neither returned nor queued a second
            // time.
            if (pendingCopyIds.contains(dict.id)) {
                continue;
            }
            if (!file.exists()) {
                // The id is marked before the copy is scheduled, so a call that arrives before the
                // io thread starts does not queue another copy.
                pendingCopyIds.add(dict.id);
                // observeOn moves delivery of the asset name, and with it the extraction, onto the
                // io scheduler. This call returns without the item, and errors are only printed.
                Observable.just(dict.id + ".xz")
                        .observeOn(Schedulers.io())
                        .subscribe(assetName -> copyAssetDictionary(context, dict, assetName), Throwable::printStackTrace);
            } else {
                dict.path = file.getAbsolutePath();
                if (!TextUtils.isEmpty(dict.path)) {
                    dicts.add(dict);
                }
            }
        }
        return dicts;
    }

    /**
     * 在词库列表中, 筛选对应的语言的词库信息
     *
     * @param list    词库列表
     * @param locales 语言类型列表
     * @param path    词库文件的父目录
     * @return 返回词库路径信息
     */
    private static List<DictionaryItem> filterDictionaries(List<String> locales, List<DictionaryItem> list, String path) {
        List<DictionaryItem> dicts = new ArrayList<>();
        // An empty parent directory yields no items and adds no locales to loadedLocales.
        if (TextUtils.isEmpty(path)) {
            return dicts;
        }

        // Unsupported items are removed from the given list itself, not from a copy.
        for (Iterator<DictionaryItem> iter = list.iterator(); iter.hasNext(); ) {
            DictionaryItem newDict = iter.next();
            if (!localesSupported(locales, newDict)) {
                iter.remove();
            }
        }
        // An item is dropped when another item covers a strict superset of its locales. For
        // example [en], [en,fr] and [en,fr], [en] both keep only [en,fr].
        for (int i = 0; i < list.size(); ++i) {
            DictionaryItem newDict = list.get(i);
            boolean isLargest = true;
            for (int j = 0; j < list.size(); ++j) {
                DictionaryItem oldDict = list.get(j);
                // Equal locale sets are not a strict superset, so two items that both cover
                // [en,fr] are both kept.
                if (oldDict.locales.containsAll(newDict.locales)
                        && oldDict.locales.size() > newDict.locales.size()) {
                    //not the biggest dictionary so no need to load it.
                    isLargest = false;
                    break;
                }
            }
            // assets中的词库不在这里设置路径
            if (isLargest && ("fromAsset".equals(path)
                    || !TextUtils.isEmpty(newDict.path = new File(path + File.separator + newDict.id).getAbsolutePath()))) {
                // Each kept item's locales count as covered, and this decides whether
                // getDictionaryFiles consults the next source.
                loadedLocales.addAll(newDict.locales);
                dicts.add(newDict);
            }
        }
        return dicts;
    }

    private static void copyAssetDictionary(Context context, DictionaryItem dict, String assetName) throws Exception {
        // Extracts the .xz asset named by the caller to dir/id under the assets directory. The id
        // leaves pendingCopyIds only after extractAsset returns.
        String out = DictPaths.assetsDirPath(context) + File.separator + dict.id;
        FileUtils.extractAsset(context, assetName, out);
        pendingCopyIds.remove(dict.id);
    }

    /**
     * 根据语言列表验证词库文件
     *
     * @return true 语言列表支持该词库文件, false 不支持
     */
    private static boolean localesSupported(List<String> locales, DictionaryItem dict) {
        // An item with no locales passes. Example: for requested [en,fr], an item with [en,de]
        // fails at de.
        for (String item : dict.locales) {
            if (!locales.contains(item)) {
                return false;
            }
        }
        return true;
    }
}
