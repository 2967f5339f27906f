package app.callback;

/**
 * 可取消的进度回调
 */
public interface CancelableProgressListener {
    /**
     * Reports progress as a plain int durationTime, and no range is enforced here.
     */
    void onProgress(int durationTime);

    /**
     * 是否取消任务
     * @return boolean
     */
    boolean isCancelled();
}
