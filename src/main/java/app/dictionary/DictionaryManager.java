package app.dictionary;

import android.content.Context;

import com.zennobex.common.domain.DictionaryItems;

import java.util.Set;

/**
 * 词库管理类
 */
public class DictionaryManager {

    /**
     * Stateless facade: every call forwards to DictionarySyncManager, so this instance holds no data
     * of its own.
     */
    private static DictionaryManager instance = new DictionaryManager();
    private DictionaryManager() {}

    public static void init(Context context) {
        DictionarySyncManager.init(context);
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
        return DictionarySyncManager.getInstance().getDictionaryItems();
    }

    /**
     * 设置词库列表更新的监听
     *
     * @param listener listener 监听
     */
    public void setListener(DictionaryListener listener) {
        // Forwards to setListener: a later listener replaces the earlier one.
        DictionarySyncManager.getInstance().setListener(listener);
    }

    /**
     * @param dictionary 词库
     */
    public void removeDictionary(String dictionary) {
        // Marks the dictionary as ignored through addIgnoredId. No file is deleted here.
        DictionarySyncManager.getInstance().addIgnoredId(dictionary);
    }

    /**
     * @param dictionarySet 词库列表
     */
    public void removeDictionaries(Set<String> dictionarySet) {
        DictionarySyncManager.getInstance().removeIgnoredIds(dictionarySet);
    }

    /**
     * 获取词库最后一次完成的时间
     * @return long
     */
    public long getLastUpdated() {
        return DictionarySyncManager.getInstance().getLastCompleteTime();
    }

    /**
     * @param dictionaryName 词库名字
     * @return 是否有对应的词库
     */
    public boolean hasDictionary(String dictionaryName) {
        // True when the name is not ignored, whether or not a file for it exists.
        return  DictionarySyncManager.getInstance().isNotIgnored(dictionaryName);
    }

    public void clear() {
        DictionarySyncManager.getInstance().clearListener();
    }

    /**
     * 根据locale删除对应的词库
     * @param locale 本地化语言
     */
    public void removeLocale(String locale) {
        // Calls removeIgnoredId, the opposite of the addIgnoredId call that removeDictionary
        // makes.
        DictionarySyncManager.getInstance().removeIgnoredId(locale);
    }

    public void downloadDictionary(String name) {
        DictionarySyncManager.getInstance().requestDictionaryConfig(name);
    }
}
