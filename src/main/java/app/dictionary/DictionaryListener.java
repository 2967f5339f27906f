package app.dictionary;

public interface DictionaryListener {
    void onDictionariesChanged();
    /**
     * The download failed; errorCode is the failure's code.
     */
    void onDictionaryDownloadFailed(int errorCode);
}
