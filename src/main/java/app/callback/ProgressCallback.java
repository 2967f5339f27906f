/*
 * Callback that reports completion along with a count of dictionaries.
 */
package app.callback;

/**
 * 完成回调
 */
public interface ProgressCallback {

    void onComplete(int dictionaryCount);
}
