package app.dictionary;

import android.content.Context;

import com.zennobex.common.domain.DictionaryItems;

import java.util.Set;

/**
 * 词库管理类
 */
public class DictionaryManager {

    /**
     * Stateless facade: every call forwards to DictionaryManager2, so this instance holds no data
     * of its own.
     */
    private static DictionaryManager instance = new DictionaryManager();
    private DictionaryManager() {}

    public static void init(Context context) {
        DictionaryManager2.init(context);
    }

    public static DictionaryManager getInstance() {
        return instance;
    }

    /**
     * 获取词库列表
     *
     * @return 词库列表
     */
    public DictionaryItems getItems() {
        return DictionaryManager2.getInstance().getDictionaryItems();
    }

    /**
     * 设置词库列表更新的监听
     *
     * @param listener listener 监听
     */
    public void addListener(DictionaryListener listener) {
        // Forwards to setListener. Despite the method name, nothing here collects several
        // listeners.
        DictionaryManager2.getInstance().setListener(listener);
    }

    /**
     * @param dictionary 词库
     */
    public void removeDictionary(String dictionary) {
        // Marks the dictionary as ignored through addIgnoredId. No file is deleted here.
        DictionaryManager2.getInstance().addIgnoredId(dictionary);
    }

    /**
     * @param dictionarySet 词库列表
     */
    public void removeDictionaries(Set<String> dictionarySet) {
        DictionaryManager2.getInstance().removeIgnoredIds(dictionarySet);
    }

    /**
     * 获取词库最后一次完成的时间
     * @return long
     */
    public long getLastUpdated() {
        return DictionaryManager2.getInstance().getLastCompleteTime();
    }

    /**
     * @param dictionaryName 词库名字
     * @return 是否有对应的词库
     */
    public boolean hasDictionary(String dictionaryName) {
        // True when the name is not ignored, whether or not a file for it exists.
        return  DictionaryManager2.getInstance().isNotIgnored(dictionaryName);
    }

    public void clear() {
        DictionaryManager2.getInstance().clearListener();
    }

    /**
     * 根据locale删除对应的词库
     * @param locale 本地化语言
     */
    public void removeLocale(String locale) {
        // Calls removeIgnoredId, the opposite of the addIgnoredId call that removeDictionary
        // makes.
        DictionaryManager2.getInstance().removeIgnoredId(locale);
    }

    public void downloadDictionary(String name) {
        DictionaryManager2.getInstance().requestDictionaryConfig2(name);
    }
}
