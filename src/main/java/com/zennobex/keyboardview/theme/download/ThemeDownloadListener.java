/*
 * Tracks a batch of OkDownload tasks, each tagged with a ThemeDownloadInfo, and shows one
 * notification per theme, using the theme id as the notification id. Start and progress callbacks
 * fill two per-theme byte maps, which the progress notification and taskEnd read. taskEnd compares
 * the zip on disk with the expected length, marks a failure if needed and records the theme as
 * ended. Once every task's theme is recorded, any failure deletes the zips of the whole batch, and
 * the recorded list then goes to ThemeDownloadManager.checkAndUnzip.
 */
package com.zennobex.keyboardview.theme.download;

import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

import io.megaapp.keyboard.ledrgb.pro.R;

import prefs.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 接收一组主题下载任务的回调，显示下载进度通知，所有任务结束后统一交给 ThemeDownloadManager 处理。
 */
public class ThemeDownloadListener implements DownloadListener {
    /**
     * Holds one notification per theme, keyed by theme id, and receives callbacks for every task
     * in tasks.
     */
    private final Context context;
    /**
     * Every task here must carry a ThemeDownloadInfo tag, and finishIfDone waits until each of
     * these tags has been recorded.
     */
    private final DownloadTask[] tasks;
    /**
     * Passed unchanged to checkAndUnzip when the batch ends.
     */
    private final ThemeDownloadInfo theme;
    private final String description;
    /**
     * Expected length per theme id, taken from BreakpointInfo when a download starts or resumes;
     * taskEnd compares the file size against it.
     */
    private final HashMap<Integer, Long> totalBytes;
    /**
     * Bytes counted by fetchProgress per theme id; only downloadFromBeginning resets an entry to
     * 0, and a missing entry reads as 0.
     */
    private final HashMap<Integer, Long> downloadedBytes;

    /**
     * Receives each theme whose task has ended, whether it succeeded or not.
     */
    private final ArrayList<ThemeDownloadInfo> completedThemes;
    /**
     * Set by any failed task and never cleared, so one failure changes the cleanup for the whole
     * batch.
     */
    private boolean hasFailure;

    public ThemeDownloadListener(
            Context context, DownloadTask[] tasks, ThemeDownloadInfo theme, String description) {
        this.context = context;
        this.tasks = tasks;
        this.theme = theme;
        this.description = description;

        totalBytes = new HashMap<>();
        downloadedBytes = new HashMap<>();

        completedThemes = new ArrayList<>();
        hasFailure = false;
    }

    /**
     * Returns early until every task in tasks has an entry in completedThemes. Membership uses
     * ThemeDownloadInfo equality through contains.
     */
    private void finishIfDone() {
        // 首先检查是否所有的主题下载都完成了
        for (DownloadTask task: tasks) {
            // Until every tag is present the batch is still running, so nothing is deleted or
            // unzipped yet.
            ThemeDownloadInfo themeInfo = (ThemeDownloadInfo) task.getTag();
            if (!completedThemes.contains(themeInfo)) {
                return;
            }
        }

        // 如果有任何一个失败了，清理掉已经下载的内容
        if (hasFailure) {
            // Deletes the zip of every task in the batch, including those that completed
            // correctly, at the same path taskEnd checked.
            for (DownloadTask task : tasks) {
                ThemeDownloadInfo themeInfo = (ThemeDownloadInfo) task.getTag();
                FileUtils.delete(new File(
                        ThemeDownloadTask.getDownloadDir(context), themeInfo.getId() + ".zip"));
            }
        }

        // Also reached after the failure deletions; by now completedThemes holds each task's
        // theme.
        ThemeDownloadManager.getInstance().checkAndUnzip(context, completedThemes, theme);
    }

    private void cancelNotification(ThemeDownloadInfo themeInfo) {
        NotificationManager manager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Uses the theme id as notification id, so this removes the progress notification posted
        // for that theme.
        manager.cancel(themeInfo.getId());
    }

    /**
     * Returns 0 when no callback has stored a count for this theme yet, so progress can be added
     * before any start callback.
     */
    private long getDownloaded(ThemeDownloadInfo themeInfo) {
        Long value = downloadedBytes.get(themeInfo.getId());
        if (value != null) {
            return value;
        }
        return 0;
    }

    private long getTotal(ThemeDownloadInfo themeInfo) {
        Long value = totalBytes.get(themeInfo.getId());
        if (value != null) {
            return value;
        }
        return 0;
    }

    /**
     * Posted under the theme id, so it replaces that theme's progress notification; unlike that
     * one it is not ongoing and can be dismissed.
     */
    private void showFailNotification(ThemeDownloadInfo themeInfo) {
        NotificationManager manager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "nlp_download_theme_channel");
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_download_theme_notification);
        builder.setContentTitle("Download theme fail");
        builder.setContentText("The theme " + themeInfo.getThemeName() + " download fail. Please try again.");
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setOnlyAlertOnce(true);
        manager.notify(themeInfo.getId(), builder.build());
    }

    private void showProgressNotification(ThemeDownloadInfo themeInfo) {
        NotificationManager manager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);

        long downloaded = getDownloaded(themeInfo);
        long total = getTotal(themeInfo);

        float downloadedMb = 0.0f;
        if (downloaded != 0) {
            // For example, 5,242,880 bytes gives 5,242,880 / 1024 / 1024 = 5.00 MB in the text.
            downloadedMb = ((float) downloaded / 1024) / 1024;
        }

        float totalMb = 0.0f;
        if (total != 0) {
            totalMb = ((float) total / 1024) / 1024;
        }

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "nlp_download_theme_channel");
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_download_theme_notification);
        builder.setContentTitle(description);
        builder.setContentText(String.format("%.2f MB/%.2f MB", downloadedMb, totalMb));
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);

        // 进度以千分比显示
        double progress = downloaded;
        // Done in double: 2,621,440 of 5,242,880 bytes is 0.5, times 1000 is 500 of a maximum of
        // 1000. A zero total does not throw here.
        progress /= total;
        progress *= 1000;
        builder.setProgress(1000, (int) progress, false);
        manager.notify(themeInfo.getId(), builder.build());
    }

    @Override
    public void taskStart(DownloadTask task) {
        // Ignore
    }

    @Override
    public void downloadFromBeginning(
            DownloadTask task, BreakpointInfo info,
            ResumeFailedCause cause) {
        ThemeDownloadInfo themeInfo = (ThemeDownloadInfo) task.getTag();
        // A fresh download counts from 0 against the total length from BreakpointInfo.
        totalBytes.put(themeInfo.getId(), info.getTotalLength());
        downloadedBytes.put(themeInfo.getId(), 0L);
    }

    @Override
    public void downloadFromBreakpoint(DownloadTask task, BreakpointInfo info) {
        ThemeDownloadInfo themeInfo = (ThemeDownloadInfo) task.getTag();
        // On resume only the total is refreshed; the downloaded count keeps its stored value, or
        // reads as 0 if none was stored.
        totalBytes.put(themeInfo.getId(), info.getTotalLength());
    }

    @Override
    public void fetchProgress(
            DownloadTask task, int blockIndex, long increaseBytes) {
        // 累加该任务已下载的字节数，并刷新进度通知
        ThemeDownloadInfo themeInfo = (ThemeDownloadInfo) task.getTag();
        // Each chunk adds its increment and reposts the notification; setOnlyAlertOnce keeps the
        // repeated updates silent after the first.
        long bytes = getDownloaded(themeInfo);
        bytes += increaseBytes;
        downloadedBytes.put(themeInfo.getId(), bytes);
        showProgressNotification(themeInfo);
    }

    @Override
    public void fetchStart(
            DownloadTask task, int blockIndex,
            long currentOffset) {
        // Ignore
    }

    @Override
    public void fetchEnd(
            DownloadTask task, int blockIndex,
            long currentOffset) {
        // Ignore
    }

    @Override
    public void connectEnd(
            DownloadTask task, int blockIndex, int responseCode,
            Map<String, List<String>> responseHeaderFields) {
        // Ignore
    }

    @Override
    public void connectTrialEnd(
            DownloadTask task, int responseCode,
            Map<String, List<String>> responseHeaderFields) {
        // Ignore
    }

    @Override
    public void connectStart(
            DownloadTask task, int responseCode,
            Map<String, List<String>> responseHeaderFields) {
        // Ignore
    }

    @Override
    public void taskEnd(
            DownloadTask task,
            EndCause cause,
            Exception realCause) {
        // 某个任务已经完成了，需要判断是正常完成，还是出现了异常（比如网络问题）
        ThemeDownloadInfo themeInfo = (ThemeDownloadInfo) task.getTag();

        // Same path that finishIfDone deletes on failure: the download directory plus the theme id
        // and .zip.
        File file = new File(ThemeDownloadTask.getDownloadDir(context), themeInfo.getId() + ".zip");
        long total = getTotal(themeInfo);
        // COMPLETED counts as success only if the file exists with exactly the expected length;
        // for example, a total of 1000 with a 900-byte file fails. Every other end cause fails.
        if (cause == EndCause.COMPLETED) {
            boolean correct = (file.exists() && file.length() == total);
            if (correct) {
                cancelNotification(themeInfo);
            } else {
                showFailNotification(themeInfo);
                hasFailure = true;
            }
        } else {
            showFailNotification(themeInfo);
            hasFailure = true;
        }
        // Recorded on success and failure alike, so finishIfDone can see the batch end even when
        // tasks fail.
        completedThemes.add(themeInfo);
        finishIfDone();
    }

    @Override
    public void connectTrialStart(DownloadTask task,
                  Map<String, List<String>> requestHeaderFields) {
        // Ignore
    }
}
