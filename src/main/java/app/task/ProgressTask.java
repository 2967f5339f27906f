/*
 * Runnable base whose progress value subclasses read and same-package code sets; run does nothing
 * unless overridden.
 */
package app.task;

public abstract class ProgressTask implements Runnable {

    private int progress;

    protected int getProgress() {
        return progress;
    }

    void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public void run() {
    }
}
