/*
 * Keeps the local theme catalogue in step with a remote list, downloads theme zips, unpacks them
 * and exposes the results as ThemeDownloadTask entries. syncAsync runs syncWithServer on an io
 * thread. That sync fetches the list when the saved bundle is stale, assigns ids, pairs mode
 * twins, prunes install directories, writes the bundle and re-downloads themes whose version rose.
 * downloadTheme queues both modes of a theme as one batch, and checkAndUnzip unpacks each finished
 * zip on an io thread and replaces the cached task. Threads share the static tasks list, guarded
 * by the instance monitor, and the downloading and unzipping id maps, guarded by lock; status
 * changes go out as broadcasts.
 */
package com.zennobex.keyboardview.theme.download;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.zennobex.keyboardview.theme.download.api.ThemeListLoader;

import com.google.gson.Gson;
import com.liulishuo.okdownload.DownloadTask;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import com.zennobex.keyboardview.theme.BaseTaskManager;
import com.zennobex.keyboardview.theme.BaseThemeTask;
import com.zennobex.keyboardview.theme.KeyboardThemeManager;

import io.megaapp.keyboard.ledrgb.pro.R;

import prefs.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class ThemeDownloadManager extends BaseTaskManager<ThemeDownloadTask> {
    public static final String TAG = BaseThemeTask.class.getSimpleName();
    /**
     * -1 selects the default interval in isExpired; nothing in this class assigns another value.
     */
    private long refreshIntervalMs = -1;
    private final Object lock = new Object();
    /**
     * Ids queued for download but not yet installed, used as a set whose key equals its value. Ids
     * are added in enqueueDownloads and removed after install or when the zip turns out missing.
     */
    private HashMap<Integer, Integer> downloadingIds = new HashMap<>();
    /**
     * Ids whose zip is being unpacked right now; loadTasks skips them so it never deletes a
     * directory that is still being written.
     */
    private HashMap<Integer, Integer> unzippingIds = new HashMap<>();
    /**
     * Static cache that loadTasks fills lazily. syncWithServer empties it so the next loadTasks
     * rebuilds it from the new bundle.
     */
    private static final ArrayList<ThemeDownloadTask> tasks = new ArrayList<>();
    private ThemeListProvider themeListProvider = new ThemeListLoader();

    private static final ThemeDownloadManager INSTANCE = new ThemeDownloadManager();

    private ThemeDownloadManager() {

    }

    /**
     * Keeps ids stable across fetches: an entry with the same themeId and mode in the saved bundle
     * keeps its old id, so its zip and install directory still match. Otherwise a new id comes
     * from the clock's low 32 bits made positive plus a random 0 to 999, for example 1234567000 +
     * 42 = 1234567042.
     */
    private int resolveId(ThemeDownloadInfo info, ThemeDownloadInfoBundle bundle) {
        if (bundle != null) {
            for (ThemeDownloadInfo item : bundle.getThemeDownloadInfos()) {
                if (info.getThemeId().equals(item.getThemeId()) && info.getMode() == item.getMode()) {
                    return item.getId();
                }
            }
        }
        return Math.abs((int) System.currentTimeMillis()) + (new Random().nextInt(1000));
    }

    private ThemeDownloadInfoBundle buildBundle(ArrayList<ThemeDownloadInfo> infos) {
        ThemeDownloadInfoBundle bundle = new ThemeDownloadInfoBundle();
        bundle.setThemeDownloadInfos(infos);
        bundle.setFetchTime(System.currentTimeMillis());
        return bundle;
    }

    /**
     * Linear search of the cache. It returns null when no task has the id, for instance before
     * loadTasks has run or right after a sync cleared the list.
     */
    private synchronized ThemeDownloadTask findTask(int taskId) {
        for (ThemeDownloadTask task : tasks) {
            if (task.getId() == taskId) {
                return task;
            }
        }
        return null;
    }

    public static ThemeDownloadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Queues every bundle entry that shares info's themeId, so both modes download together as one
     * batch. Each zip is saved in the download directory as id.zip, with its entry as the task
     * tag. When a bundle exists, info's themeId must be in it; otherwise the list is empty and the
     * last-element lookup throws.
     */
    private void enqueueDownloads(Context context, ThemeDownloadInfo info, boolean isUpdate) {
        ArrayList<ThemeDownloadInfo> sameThemeList = collectSameTheme(context, info);
        DownloadTask[] downloadTasks = new DownloadTask[sameThemeList.size()];
        for (int i = 0; i < downloadTasks.length; i++) {
            ThemeDownloadInfo tmpInfo = sameThemeList.get(i);
            int taskId = tmpInfo.getId();
            String url = tmpInfo.getThemeUrl();
            File zipFile = new File(ThemeDownloadTask.getDownloadDir(context), taskId + ".zip");
            ThemeDownloadTask task = findTask(tmpInfo.getId());
            if (task != null) {
                // Status 1 marks the cached task as downloading, so lists show it at once.
                task.setStatus(1);
            }
            synchronized (lock) {
                // Recorded before enqueueing, so a loadTasks that runs meanwhile builds this task
                // with isDownloading true.
                downloadingIds.put(taskId, taskId);
            }
            DownloadTask.Builder builder = new DownloadTask.Builder(url, zipFile.getParentFile());
            builder.setFilename(zipFile.getName());
            builder.setMinIntervalMillisCallbackProcess(30);
            // Forces a fresh transfer even when the library sees a completed file, because an
            // update reuses the same id.zip name.
            builder.setPassIfAlreadyCompleted(false);
            DownloadTask okTask = builder.build();
            okTask.setTag(tmpInfo);
            downloadTasks[i] = okTask;
        }
        // The last entry stands for the whole batch. Its name titles the listener, and only its
        // install posts the final status 2 in unzipAndInstall.
        final ThemeDownloadInfo exampleInfo = sameThemeList.get(sameThemeList.size() - 1);
        DownloadTask.enqueue(downloadTasks, new ThemeDownloadListener(context, downloadTasks, exampleInfo, (isUpdate ? "Update theme: " : "Download theme: ") + exampleInfo.getThemeName()));
        Intent startIntent = new Intent("com.zennobex.keyboardview.DownloadThemeReceiver");
        startIntent.putExtra("download_theme_id", info.getThemeId());
        startIntent.putExtra("download_theme_status", 1);
        // Status 1 is broadcast right away for the catalogue themeId, before any bytes arrive.
        context.sendBroadcast(startIntent);
    }


    /**
     * A failed, null or empty fetch returns without touching the saved bundle. Exceptions thrown
     * later, from file writes or id parsing, reach logError through syncAsync.
     */
    private void syncWithServer(Context context, String ignored) throws Exception {
        ThemeDownloadInfoBundle localBundle = readBundle(context);
        // A fresh bundle skips the network entirely; the fetch runs only when there is no bundle
        // or it has expired.
        if (localBundle != null && !isExpired(localBundle)) {
            return;
        }

        ArrayList<ThemeDownloadInfo> networkTheme;
        try {
            networkTheme = themeListProvider.fetchThemes();
        } catch (Exception e) {
            return;
        }

        if (networkTheme == null || networkTheme.size() == 0) {
            return;
        }

        // 给新的 bundle 分配 ID
        for (ThemeDownloadInfo info : networkTheme) {
            // Ids must be set before pairing, because each twin stores the other's id.
            info.setId(resolveId(info, localBundle));
        }

        // 关联 mode 0-1
        for (ThemeDownloadInfo info : networkTheme) {
            // Pairs each entry with the first other-mode entry of the same themeId. Once both hold
            // ids other than -777 they are never re-paired, so a third entry of that theme stays
            // unlinked.
            for (ThemeDownloadInfo other : networkTheme) {
                if (info.getThemeId().equals(other.getThemeId())
                        && info.getMode() != other.getMode()
                        && info.getSwitchedId() == -777 && other.getSwitchedId() == -777) {
                    info.setSwitchedId(other.getId());
                    other.setSwitchedId(info.getId());
                }
            }
        }


        ThemeDownloadInfoBundle newBundle = buildBundle(networkTheme);
        if (localBundle != null) {
            // Index 0 is the active theme's id and index 1 its twin. Both stay installed even when
            // the server list drops them.
            int[] currentThemeIds = getCurrentThemeIds(context, localBundle);
            File downloadDir = new File(ThemeDownloadTask.getDownloadDir(context));
            // listFiles returns null when the directory cannot be listed, so the loop is skipped.
            if (downloadDir.listFiles() != null) {
                for (File file : downloadDir.listFiles()) {
                    if (file.isDirectory()) {
                        // Directory names are taken to be numeric ids; any other name throws here
                        // and ends the sync through logError.
                        int id = Integer.parseInt(file.getName());

                        boolean contains = false;
                        for (ThemeDownloadInfo info : newBundle.getThemeDownloadInfos()) {
                            if (id == info.getId()) {
                                contains = true;
                                break;
                            }
                        }

                        if (!contains) {
                            // A dropped theme that is still in use is carried over from the old
                            // bundle so it keeps loading; any other dropped directory is deleted.
                            if (id == currentThemeIds[0] || id == currentThemeIds[1]) {
                                for (ThemeDownloadInfo info : localBundle.getThemeDownloadInfos()) {
                                    if (info.getId() == id) {
                                        newBundle.getThemeDownloadInfos().add(info);
                                        break;
                                    }
                                }
                            } else {
                                FileUtils.delete(file);
                            }
                        }
                    }
                }
            }

        }

        // 写入到文件 (before the updates below, which read their entries from it)
        String json = new Gson().toJson(newBundle);
        // The whole file is overwritten, and the fetchTime that buildBundle stamped is what
        // isExpired later compares against.
        FileOutputStream outputStream = new FileOutputStream(getBundleFile(context));
        outputStream.write(json.getBytes());
        outputStream.close();

        ArrayList<ThemeDownloadInfo> updatedInfo = new ArrayList<>();

        if (localBundle != null) {
            for (int i = 0; i < localBundle.getThemeDownloadInfos().size(); i++) {
                ThemeDownloadInfo localInfo = localBundle.getThemeDownloadInfos().get(i);
                for (int j = 0; j < newBundle.getThemeDownloadInfos().size(); j++) {
                    ThemeDownloadInfo newInfo = newBundle.getThemeDownloadInfos().get(j);
                    // Entries are matched by local id, which resolveId kept stable, so a higher
                    // version for the same theme and mode counts as an update.
                    if (newInfo.getId() == localInfo.getId() && newInfo.getVersion() > localInfo.getVersion()) {
                        // updatedInfo stops the same entry from being queued twice. The old
                        // install directory is deleted before the redownload is queued.
                        if (!updatedInfo.contains(newInfo)) {
                            File file = new File(ThemeDownloadTask.getThemeDir(context, localInfo.getId()));
                            if (file.exists()) {
                                FileUtils.delete(file);
                                // enqueueDownloads reads the bundle just written, so every entry
                                // with this themeId is queued, not only this one.
                                enqueueDownloads(context, newInfo, true);
                                updatedInfo.add(newInfo);
                            }
                        }
                    }

                }
            }
        }

        synchronized (this) {
            // Clearing the cache forces the next loadTasks to rebuild it from the new bundle. The
            // broadcast that follows carries no theme id or status.
            tasks.clear();
        }
        Intent intent = new Intent("com.zennobex.keyboardview.DownloadThemeReceiver");
        context.sendBroadcast(intent);
    }

    private void postStatusDelayed(Context context, String themeId, int status) {
        // Posts on the main looper 1000 ms later, so it can be called from any thread, including
        // the io thread.
        new Handler(Looper.getMainLooper()).postDelayed(() -> sendStatusBroadcast(themeId, status, context), 1000);
    }

    /**
     * Runs on an io thread started by checkAndUnzip. The last parameter is the Observable's dummy
     * item and is not used.
     */
    private void unzipAndInstall(File zipFile,
                                 ThemeDownloadInfo info,
                                 Context context,
                                 ThemeDownloadInfo example,
                                 String ignored) throws Exception {
        File destDir = new File(zipFile.getParent(), String.valueOf(info.getId()));
        // The id is marked before extraction so that loadTasks does not delete the half-written
        // directory.
        synchronized (lock) {
            unzippingIds.put(info.getId(), info.getId());
        }
        showUnzipNotification(context, info);
        unzip(zipFile, destDir);
        cancelNotification(context, info);
        synchronized (lock) {
            unzippingIds.remove(info.getId());
        }

        // The zip is deleted only after extraction. A zip left on disk therefore marks an
        // unfinished install, and loadTasks clears that install's directory.
        FileUtils.delete(zipFile);
        LocalThemeInfo themeInfo = new LocalThemeInfo(destDir, info);
        ThemeDownloadTask task = ThemeDownloadTask.createLocal(context, themeInfo, false);
        synchronized (lock) {
            // The id leaves downloadingIds only at this point, so a loadTasks running in between
            // still builds the task as downloading.
            downloadingIds.remove(info.getId());
        }
        // Replaces the cached task that has this id, or adds one, so lists show status 2 without a
        // full rebuild.
        updateTask(task);
        // Only the batch's representative entry posts status 2, once, for the catalogue themeId;
        // its twin installs without a broadcast.
        if (info.getId() != example.getId()) {
            return;
        }
        postStatusDelayed(context, info.getThemeId(), 2);
    }

    private void unzip(File zipFile, File destDir) {
        FileUtils.unzip(zipFile.getAbsolutePath(), destDir.getAbsolutePath() + File.separator);
    }


    private static void sendStatusBroadcast(String id, int status, Context context) {
        Intent startIntent = new Intent("com.zennobex.keyboardview.DownloadThemeReceiver");
        startIntent.putExtra("download_theme_id", id);
        startIntent.putExtra("download_theme_status", status);
        context.getApplicationContext().sendBroadcast(startIntent);
    }

    /**
     * Declared as throwing so it fits the Rx error consumer; it only logs the throwable's text.
     */
    private static void logError(Throwable throwable) throws Exception {
        Log.e(TAG, throwable.toString());
    }

    private boolean isExpired(ThemeDownloadInfoBundle bundle) {
        // The default interval is 200 * 60 * 60 = 720000 ms, twelve minutes. A bundle fetched 13
        // minutes ago therefore counts as expired.
        long target = refreshIntervalMs == -1 ? 200 * 60 * 60 : refreshIntervalMs;
        return System.currentTimeMillis() - bundle.getFetchTime() > target;
    }

    private int[] getCurrentThemeIds(Context context, ThemeDownloadInfoBundle localBundle) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing or non-numeric preference leaves currentThemeId at -1, which matches no entry,
        // so switchedId also stays -1.
        String savedThemeId = preferences.getString("pref_keyboard_theme_20140509", null);
        int currentThemeId = -1;
        int switchedId = -1;
        if (savedThemeId != null) {
            try {
                currentThemeId = Integer.parseInt(savedThemeId);
            } catch (Exception ignored) { }
        }

        // If several entries share the id, the switchedId of the last one wins.
        for (ThemeDownloadInfo info : localBundle.getThemeDownloadInfos()) {
            if (info.getId() == currentThemeId) {
                switchedId = info.getSwitchedId();
            }
        }

        return new int[]{currentThemeId, switchedId};
    }

    private void cancelNotification(Context context, ThemeDownloadInfo info) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the local id plus one, the same id showUnzipNotification posts with.
        manager.cancel(info.getId() + 1);
    }

    /**
     * Without a bundle file, only info itself is returned. Otherwise the result is every bundle
     * entry with info's themeId, taken from the file, and it may be empty.
     */
    private ArrayList<ThemeDownloadInfo> collectSameTheme(Context context, ThemeDownloadInfo info) {
        ArrayList<ThemeDownloadInfo> sameThemeInfos = new ArrayList<>();
        ThemeDownloadInfoBundle bundle = readBundle(context);
        if (bundle == null){
            sameThemeInfos.add(info);
            return sameThemeInfos;
        }

        for (ThemeDownloadInfo item : bundle.getThemeDownloadInfos()) {
            if (item.getThemeId().equals(info.getThemeId())) {
                sameThemeInfos.add(item);
            }
        }
        return sameThemeInfos;
    }

    /**
     * Returns null when the file is missing or unreadable, and Gson also yields null for empty
     * content. A malformed file raises a Gson runtime exception, which is not caught here.
     */
    private ThemeDownloadInfoBundle readBundle(Context context) {
        File bundleFile;
        BufferedReader reader;
        try {
            bundleFile = getBundleFile(context);
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(bundleFile)));
            StringBuilder content = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null){
                content.append(line).append("\n");
            }
            reader.close();
            return new Gson().fromJson(content.toString(), ThemeDownloadInfoBundle.class);
        } catch (IOException ignored) {
        }
        return null;
    }

    private void showUnzipNotification(Context context, ThemeDownloadInfo info) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "nlp_download_theme_channel");
        mBuilder.setAutoCancel(true);
        mBuilder.setSmallIcon(R.drawable.ic_download_theme_notification);
        mBuilder.setContentTitle("Unzip theme: " + info.getThemeName());
        mBuilder.setContentText("please wait...");
        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        mBuilder.setOngoing(true);
        mBuilder.setOnlyAlertOnce(true);
        // The indeterminate bar animates without tracking any byte count.
        mBuilder.setProgress(1000, 1000, true);
        manager.notify(info.getId() + 1, mBuilder.build());
    }

    private File getBundleFile(Context context) {
        return new File(ThemeDownloadTask.getDownloadDir(context), "download_theme_item_bundle");
    }

    /**
     * Rebuilds the cache only when it is empty; otherwise it returns a copy of the cache as it
     * stands.
     */
    @Override
    public synchronized ArrayList<ThemeDownloadTask> loadTasks(Context context) {
        if (tasks.size() == 0) {
            ThemeDownloadInfoBundle localBundle = readBundle(context);
            if (localBundle == null){
                return new ArrayList<>(tasks);
            }
            File downloadDir = new File(ThemeDownloadTask.getDownloadDir(context));
            File[] downloadDirFiles = downloadDir.listFiles();
            if (downloadDir.exists() && downloadDirFiles != null && downloadDirFiles.length > 0) {
                for (File file : downloadDirFiles) {
                    // A leftover id.zip that is not being unpacked marks an interrupted install.
                    // Its directory is deleted, and the zip itself stays.
                    if (file.exists() && file.getName().contains(".zip")) {
                        int id = Integer.parseInt(file.getName().replace(".zip", ""));
                        synchronized (lock) {
                            if (unzippingIds.containsKey(id)) {
                                continue;
                            }
                        }
                        FileUtils.delete(new File(file.getParent(), file.getName().replace(".zip", "")));
                    }
                }
            }
            for (ThemeDownloadInfo info : localBundle.getThemeDownloadInfos()) {
                boolean isInstalled = false;
                if (downloadDir.exists() && downloadDirFiles != null && downloadDirFiles.length > 0) {
                    for (File file : downloadDirFiles) {
                        // downloadDirFiles was listed before the deletions above, so directories
                        // removed there are still in the array and exists filters them out.
                        if (file.exists()) {
                            if (file.isDirectory()) {
                                // A directory name that is not numeric throws here, out of
                                // loadTasks.
                                int id = Integer.parseInt(file.getName());
                                if (id == info.getId()) {
                                    isInstalled = true;
                                    LocalThemeInfo themeInfo = new LocalThemeInfo(file, info);
                                    boolean isDownloading;
                                    synchronized (lock) {
                                        isDownloading = downloadingIds.containsKey(id);
                                    }
                                    addTask(ThemeDownloadTask.createLocal(context, themeInfo, isDownloading));
                                    break;
                                }
                            }
                        }
                    }
                }
                if (!isInstalled) {
                    // The other-mode entry of the same themeId supplies the task's twin id. If
                    // several match, the last one wins; if none match, the task gets -777.
                    ThemeDownloadInfo switchedInfo = null;
                    for (ThemeDownloadInfo tmp : localBundle.getThemeDownloadInfos()) {
                        if (tmp.getThemeId().equals(info.getThemeId()) && tmp.getMode() != info.getMode()) {
                            switchedInfo = tmp;
                        }
                    }
                    boolean isDownloading;
                    synchronized (lock) {
                        isDownloading = downloadingIds.containsKey(info.getId());
                    }
                    addTask(ThemeDownloadTask.create(context, info, switchedInfo, isDownloading));
                }
            }
        }
        // a copy, so the io thread's installs do not change a list its caller walks
        return new ArrayList<>(tasks);
    }


    public void downloadTheme(Context context, ThemeDownloadInfo info) {
        enqueueDownloads(context, info, false);
    }


    /**
     * Deletes the install directories of every installed task that shares the theme's themeId, so
     * both modes go together, and resets those tasks to status 0.
     */
    public void removeTheme(Context context, ThemeDownloadTask task) {
        ArrayList<ThemeDownloadInfo> sameThemeList = collectSameTheme(context, task.getInfo());
        int currentId = KeyboardThemeManager.getInstance().getCurrentTheme(context).getId();
        boolean removedCurrent = false;
        // loadTasks returns a new list holding the same task objects, so setStatus here changes
        // the cached tasks.
        for (ThemeDownloadTask register : loadTasks(context)) {
            if (register.getStatus() == 2) {
                int registerId = register.getId();
                for (ThemeDownloadInfo sameInfo : sameThemeList) {
                    if (registerId == sameInfo.getId()) {
                        FileUtils.delete(new File(ThemeDownloadTask.getDownloadDir(context), String.valueOf(registerId)));
                        register.setStatus(0);
                        removedCurrent |= registerId == currentId;
                    }
                }
            }
        }
        if (removedCurrent) {
            KeyboardThemeManager.getInstance().refreshTheme(context);
        } else {
            KeyboardThemeManager.getInstance().reload(context);
        }
        Intent intent = new Intent("com.zennobex.keyboardview.DownloadThemeReceiver");
        intent.putExtra("download_theme_id", task.getInfo().getThemeId());
        // Status 3 reports the removal for the catalogue themeId.
        intent.putExtra("download_theme_status", 3);
        context.sendBroadcast(intent);
    }


    @SuppressLint("CheckResult")
    public void checkAndUnzip(Context context, ArrayList<ThemeDownloadInfo> downloadInfos, ThemeDownloadInfo info) {
        for (ThemeDownloadInfo tmpInfo : downloadInfos) {
            File downloadedFile = new File(ThemeDownloadTask.getDownloadDir(context), tmpInfo.getId() + ".zip");
            // A missing zip means this download produced no file. Its id is cleared, its task is
            // reset to 0 and status 0 is posted, while the batch's other entries still proceed.
            if (!downloadedFile.exists()) {
                synchronized (lock) {
                    downloadingIds.remove(tmpInfo.getId());
                }
                ThemeDownloadTask registerTask = findTask(tmpInfo.getId());
                if (registerTask != null) {
                    registerTask.setStatus(0);
                }
                postStatusDelayed(context, tmpInfo.getThemeId(), 0);
                continue;
            }
            // Each zip is unpacked in its own io subscription, so twins may install in either
            // order; errors are only logged.
            Observable.just("").subscribeOn(Schedulers.io()).subscribe(s -> unzipAndInstall(downloadedFile, tmpInfo, context, info, s), ThemeDownloadManager::logError);
        }
    }


    /**
     * Appends without checking for an existing id; updateTask is the call that replaces a task.
     */
    public synchronized void addTask(ThemeDownloadTask task) {
        tasks.add(task);
    }

    public void setThemeListProvider(ThemeListProvider provider) {
        themeListProvider = provider;
    }

    public void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(
                "nlp_download_theme_channel",
                "NLP Download theme Channel", NotificationManager.IMPORTANCE_LOW);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }

    public synchronized void updateTask(ThemeDownloadTask task) {
        // 找到就更新，找不到就添加
        boolean found = false;
        for (int i = 0; i < tasks.size(); i++) {
            ThemeDownloadTask localTask = tasks.get(i);
            if (localTask.getId() == task.getId()) {
                found = true;
                tasks.set(i, task);
                break;
            }
        }
        if (!found) {
            addTask(task);
        }
    }

    @SuppressLint("CheckResult")
    public void syncAsync(final Context context) {
        if (themeListProvider == null) {
            return;
        }

        Observable.just("")
                .subscribeOn(Schedulers.io())
                .subscribe(s -> syncWithServer(context, s), ThemeDownloadManager::logError);
    }


    /**
     * Called on the io thread. Returning null or an empty list, or throwing, leaves the saved
     * bundle as it is.
     */
    public interface ThemeListProvider {
        ArrayList<ThemeDownloadInfo> fetchThemes();
    }
}
