/*
 * Drives one progress notification per download from OkDownload's listener callbacks and hands the
 * end of the task to one of two callbacks attached beforehand. taskStart records the task id as
 * the notification id and shows an indeterminate bar. Each progress call updates the percent in
 * both the notification and the failure task. taskEnd runs the success runnable only for a
 * completed end. The notification stays until release cancels it and drops both callbacks.
 */
package app.task;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import io.megaapp.keyboard.ledrgb.pro.R;

/**
 * Shows a download's progress as a notification. When the task ends completed it runs the success
 * runnable; otherwise the failed task runs, its progress holding the percent reached. OkDownload
 * calls back on the main thread.
 */
public class TaskNotifier extends DownloadListener1 {

    private static final String CHANNEL_ID = "nlp_download_dict_channel";

    private final NotificationManager manager;
    private final NotificationCompat.Builder builder;
    private Runnable successRunnable;
    private ProgressTask failedTask;
    private int notificationId;

    public TaskNotifier(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String name = context.getString(R.string.download_dict_notification_title);
        // Channels exist only from Android 8 on. Creating one again with the same id just updates
        // it, so every new notifier can make this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW));
        }
        // Alert-once keeps the many progress updates from sounding again, and ongoing keeps the
        // user from swiping the notification away.
        builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_download_theme_notification)
                .setContentTitle(name)
                .setOnlyAlertOnce(true)
                .setOngoing(true);
    }

    public void attachTaskEndSuccessfulRunnable(Runnable runnable) {
        successRunnable = runnable;
    }

    public void attachTaskEndFailedRunnable(ProgressTask task) {
        failedTask = task;
    }

    public void setNotificationText(String title, String text) {
        // Changes the shared builder, so the new text shows from the next notify call on.
        builder.setContentTitle(title).setContentText(text);
    }

    public void release() {
        manager.cancel(notificationId);
        successRunnable = null;
        failedTask = null;
    }

    @Override
    public void taskStart(DownloadTask task, Listener1Assist.Listener1Model model) {
        notificationId = task.getId();
        manager.notify(notificationId, builder.setProgress(100, 0, true).build());
    }

    @Override
    public void retry(DownloadTask task, ResumeFailedCause cause) {
    }

    @Override
    public void connected(DownloadTask task, int blockCount, long currentOffset, long totalLength) {
    }

    @Override
    public void progress(DownloadTask task, long currentOffset, long totalLength) {
        // The percent is computed in long arithmetic before the cast; e.g. 512 of 2048 bytes gives
        // 25. An unknown or zero total shows 0.
        int percent = totalLength > 0 ? (int) (currentOffset * 100 / totalLength) : 0;
        if (failedTask != null) {
            failedTask.setProgress(percent);
        }
        manager.notify(notificationId, builder.setProgress(100, percent, false).build());
    }

    @Override
    public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, Listener1Assist.Listener1Model model) {
        // Any cause other than COMPLETED, such as an error or a cancel, runs the failure task.
        // Either callback runs on the callback thread, and one that is null is skipped.
        Runnable end = cause == EndCause.COMPLETED ? successRunnable : failedTask;
        if (end != null) {
            end.run();
        }
    }
}
