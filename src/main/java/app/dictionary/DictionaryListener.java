package app.dictionary;

public interface DictionaryListener {
    void onDictionariesChanged();
    /**
     * Removal reports an int id, while DictionaryManager names dictionaries by String.
     */
    void onDictionaryRemoved(int id);
}
