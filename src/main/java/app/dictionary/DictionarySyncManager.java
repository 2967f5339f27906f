/*
 * Keeps the on-device dictionaries in line with a server list for one locale.
 * requestDictionaryConfig sends the locally stored ids, and on a matching response onResponse,
 * running on a single background scheduler, splits the items into ready ones and ones to download.
 * startDownload creates one task per id, and completion runs through onReceive and
 * onReceiveComplete, which check the file, unzip it and mark the id done. When no id is active any
 * more, onComplete rewrites the database table from readyItems and deletes unneeded files. Any
 * failure goes through onFailed instead, and stopped blocks further work until the next request.
 */
package app.dictionary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.liulishuo.okdownload.DownloadTask;
import com.zennobex.common.api.ResultData;
import com.zennobex.common.api.ApiServiceManager;
import com.zennobex.common.domain.DictionaryItem;
import com.zennobex.common.domain.DictionaryItems;
import com.zennobex.function.dictionary.db.DictionaryDb;

import app.task.ProgressTask;
import app.task.TaskNotifier;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import app.crypto.Md5Util;
import app.dict.storage.DictPaths;
import app.util.AppLog;
import io.megaapp.keyboard.ledrgb.pro.R;
import prefs.FileUtils;
import app.keyboard.prediction.util.DictionaryUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DictionarySyncManager {
    private static DictionarySyncManager instance = null;
    /**
     * Set by onComplete, and stays 0 until a run completes.
     */
    private long lastCompleteTime;
    /**
     * Set by onFailed and onReceiveComplete, and cleared only by requestDictionaryConfig.
     */
    private boolean stopped;
    /**
     * The locale of the newest request; a response naming any other locale is dropped.
     */
    private String locale;

    /**
     * Set by isFileValid or unzipAndValidate and read right afterwards by the caller that passes
     * it to onFailed.
     */
    private int errorCode;

    /**
     * Nothing in this class changes it, so setWifiRequired(!allowMobile) always lets downloads use
     * mobile data.
     */
    private boolean allowMobile = true;
    /**
     * In this class it affects only what isNotIgnored returns; no download step consults it.
     */
    private Set<String> ignoredIds = new HashSet<String>();
    private static Context appContext;

    /**
     * Ids whose download is still outstanding in the current run; once it is empty, the run
     * completes.
     */
    private Set<String> activeIds = new HashSet<>();
    private Map<String, List<DictionaryItem>> itemsById = new ConcurrentHashMap<>(); // 该种类下载任务列表
    /**
     * Items that onComplete writes to the database.
     */
    private Set<DictionaryItem> readyItems = new HashSet<>();

    /**
     * One task per id string; startDownload checks it so that an id already downloading does not
     * get a second task.
     */
    private Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();
    private Retrofit retrofit = ApiServiceManager.getInstance().getRetrofit();
    private DictionaryDb dictionaryDb = ApiServiceManager.getInstance().create(DictionaryDb.class);
    private DictionaryListener listener;

    private DictionarySyncManager() {
    }

    public static void init(Context context) {
        // another application (each Robolectric test has its own) gets a new instance, with its database
        if (appContext != context) {
            instance = null;
        }
        appContext = context;
    }

    /**
     * init must be called first, or this throws.
     */
    public static DictionarySyncManager getInstance() {
        if (appContext == null) {
            throw new RuntimeException(
                    "Missing context. Do you forget to call Agent.init() ?");
        }
        // The second check inside the class lock makes concurrent first callers build only one
        // instance.
        if (instance == null) {
            synchronized (DictionarySyncManager.class) {
                if (instance == null) {
                    instance = new DictionarySyncManager();
                }
            }
        }
        return instance;
    }

    public void setListener(DictionaryListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored ids are cleared on every completion or failure by clearState.
     */
    public void addIgnoredId(String id) {
        ignoredIds.add(id);
    }

    public void removeIgnoredIds(Set<String> ignored) {
        ignoredIds.removeAll(ignored);
    }

    /**
     * stopped, locale, errorCode and the listener are left as they are. Tasks are only forgotten
     * here, so callers that need them cancelled must do that first.
     */
    private void clearState() {
        readyItems.clear();
        ignoredIds.clear();
        itemsById.clear();
        activeIds.clear();
        tasks.clear();
    }

    /**
     * Rebuilds the state from the server list. Valid files go straight to readyItems. Invalid ones
     * lose their file and database row and are queued for download. Each item gets its path from
     * its id.
     */
    private void onResponse(final List<DictionaryItem> list) {
        // tasks is kept on purpose, so downloads that are still running can be matched to ids in
        // the new list.
        itemsById.clear();
        activeIds.clear();
        readyItems.clear();
        AppLog.log("xthdict", "onResponse size = " + list.size());
        Set<DictionaryItem> items = new HashSet<>();
        for (DictionaryItem item : list) {
            // The path is set before isValid so that validation looks at the id's download
            // location.
            File f = DictPaths.downloadFileById(appContext, item.id);
            item.path = f.getAbsolutePath();
            if (DictionaryUtils.isValid(item)) {
                readyItems.add(item);
            } else {
                // 1. 如果已下载完成词典不完整，清理。
                // 2. 没有下载任务的词典，删除该词典的临时文件
                FileUtils.delete(f);
                // The row is removed now, and onComplete later rebuilds the table from readyItems.
                dictionaryDb.getDictionaryDao().deleteById(item.id);
                String key = String.valueOf(item.id);
                // A temp file is kept only while a task for this id is still running, so an
                // in-flight download is not deleted under it. startDownload then marks that id
                // active again instead of starting a second task.
                if(!tasks.containsKey(key)) {
                    FileUtils.delete(DictPaths.tempFileById(appContext, item.id));
                }
                addItemToMap(item, key, items);
            }
        }
        // Downloads start only after the whole list has been sorted, so itemsById already holds
        // every item of an id when its task is created.
        for(DictionaryItem item : items) {
            startDownload(item);
        }
        // A task that failed to build has already called onFailed and cleared the state; returning
        // here keeps that failure from being followed by a completion.
        if (stopped) {
            return;
        }
        // Tasks left over from an earlier request whose ids are not in this response are cancelled
        // and their temp files deleted.
        cancelUnneededTasks();
        // If the list is empty or every item is already valid, nothing is downloading, so the
        // result is committed at once.
        if (activeIds.size() <= 0) {
            onComplete();
        }
    }

    /**
     * Sets stopped so that startDownload, onReceive and onResponse's follow-up steps do nothing
     * until requestDictionaryConfig clears it. Every task is cancelled and all state, ignored ids
     * included, is wiped. The listener is read into a local before the callback is scheduled.
     */
    private void onFailed(final int error) {
        AppLog.log("xthdict", "onFailed()=" + error);
        // stopped is set before cancelling, so callbacks that arrive during cancellation return
        // early in startDownload and onReceive.
        stopped = true;
        for (String id : tasks.keySet()) {
            if (id == null) {
                continue;
            }
            cancelTask(id);
        }
        clearState();

        final DictionaryListener onDownloadListener = this.listener;
        if (onDownloadListener == null) {
            return;
        }
        // onFailed is reached from several threads, the single scheduler among them, but the
        // listener is always called on the main thread.
        Observable.just(onDownloadListener)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DictionaryListener>() {
                    @Override
                    public void accept(DictionaryListener dictionaryListener) throws Exception {
                        if (dictionaryListener != null) {
                            dictionaryListener.onDictionaryDownloadFailed(error);
                        }
                    }
                });
    }

    // sets errorCode when the file is not valid
    private boolean isFileValid(final List<DictionaryItem> items, final File f) {
        // Only the first item is checked, because every item in an id's list shares that id's one
        // file. The codes are 106 for no items, 105 for a missing file and 104 for a hash
        // mismatch, and a valid file leaves errorCode unchanged.
        int error;
        if (items == null || items.get(0) == null) {
            error = 106;
        } else if (!FileUtils.exists(f)) {
            error = 105;
        } else {
            DictionaryItem item = items.get(0);
            String md5 = Md5Util.hashFile(f);
            AppLog.log("xthdict", "isValid f.md5=" + md5 + ";item.md5=" + item.md5);
            // String equality is exact, so the two hashes must agree in case and format.
            boolean isValid = md5.equals(item.md5);
            if (!isValid) {
                errorCode = 104;
            }
            return isValid;
        }
        errorCode = error;
        return  false;
    }


    /**
     * Removes the whole temp directory, then every download entry whose name is not a ready id.
     * For example, if the valid ids are {"3","7"}, an entry named "12" is deleted.
     */
    private void cleanUselessDictFiles(final Set<String> validItems) {
        AppLog.log("xthdict", "cleanUselessDictFiles() size = " + validItems.size());
        // The temp directory goes first, so no partial download outlives a completed run.
        deleteDictRoot();
        File[] files = DictPaths.downloadFileList(appContext);
        if(files == null) {
            return;
        }
        for (File file : files) {
            if ((file != null) && !validItems.contains(file.getName())) {
                FileUtils.delete(file);
            }
        }
    }

    /**
     * Unzips the temp archive into a directory named by the id. Error 107 means the unzip failed,
     * and 103 means the unzipped dictionary is not valid.
     */
    private boolean unzipAndValidate(final DictionaryItem item, final String id) {
        // unzip
        File temp = DictPaths.tempFileByName(appContext, id);
        String unzipTo = DictPaths.downloadDirPath(appContext) + File.separator + id;
        boolean result = FileUtils.unzip(temp.getAbsolutePath(), unzipTo);
        AppLog.log("xthdict", "unzxDictAndValid() idStr=" + id + ";result=" + result);
        if (!result) {
            errorCode = 107;
            return false;
        }

        // engines 3 and 4 are not validated after unzip
        if (item.engine == 3 || item.engine == 4) {
            return true;
        }
        // item.path is updated only here, after a successful unzip, for engines other than 3 and
        // 4.
        item.path = DictPaths.downloadFileByName(appContext, id).getAbsolutePath();
        // isValid now checks the unzipped location rather than the temp archive.
        boolean validSuc = DictionaryUtils.isValid(item);
        if (!validSuc) {
            errorCode = 103;
        }
        return validSuc;
    }

    /**
     * The id's items join readyItems. Completion fires only when the last active id finishes,
     * which is why removeId must run before the size check.
     */
    private void onSuccess(final String id) {
        AppLog.log("xthdict", "onSuccess() idStr=" + id);
        // A missing list adds nothing, but the id is still finished.
        List<DictionaryItem> items = itemsById.get(id);
        if (items != null) {
            readyItems.addAll(items);
        }
        removeId(id);
        if (activeIds.size() <= 0) {
            onComplete();
        }
        tasks.remove(id);
        Log.d("xthdict", "onSuccess delete task : " + id);
    }


    /**
     * Replaces the whole database table with readyItems, deletes files not owned by a ready id,
     * then clears state. Any item that was neither ready nor downloaded drops out of the table
     * here.
     */
    @SuppressLint("CheckResult")
    private void onComplete() {
        AppLog.log("xthdict", "onComplete()");
        // The time is recorded before the database and the files change.
        lastCompleteTime = System.currentTimeMillis();
        // The table is emptied, then each ready item is inserted on its own.
        dictionaryDb.getDictionaryDao().deleteAll();

        Set<String> validIds = new HashSet<>();
        for (DictionaryItem item : readyItems) {
            // Ids are kept as strings so they can be compared with file names in
            // cleanUselessDictFiles.
            validIds.add(String.valueOf(item.id));
            dictionaryDb.getDictionaryDao().insert(new DictionaryItem[]{item});
        }
        cleanUselessDictFiles(validIds);
        // State is cleared only after readyItems has been written and used for cleanup.
        clearState();

        final DictionaryListener onDownloadListener = this.listener;
        if (onDownloadListener == null) {
            return;
        }
        Observable.just(onDownloadListener)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DictionaryListener>() {
                    @Override
                    public void accept(final DictionaryListener dictionaryListener) throws Exception {
                        dictionaryListener.onDictionariesChanged();
                    }
                });
    }
    /**
     * Taking the id out of activeIds is what lets onSuccess see that the run has ended.
     */
    private void removeId(final String id) {
        activeIds.remove(id);
        itemsById.remove(id);
        tasks.remove(id);
    }
    private void cancelUnneededTasks() {
        // Entries are removed through the iterator, so the loop can change the map while walking
        // it.
        Iterator<String> it = tasks.keySet().iterator();
        while (it.hasNext()) {
            String id = it.next();
            // A task counts as needed only if startDownload in onResponse marked its id active
            // again; every other id is cancelled.
            if (!activeIds.contains(id)) {
                cancelTask(id);
                it.remove();
                activeIds.remove(id);
            }
        }
    }

    /**
     * Does not remove the entry from tasks; callers remove it themselves or clear the map
     * afterwards.
     */
    private void cancelTask(final String id) {
        Log.i("xthdict", "cancelTask = " + id);
        // An unknown id does nothing.
        final DownloadTask task = tasks.get(id);
        if (task == null) {
            return;
        }
        task.cancel();
        // The partial temp file of the cancelled task is deleted with it.
        FileUtils.delete(DictPaths.tempFileByName(appContext, id));
    }

    /**
     * Reached on the single scheduler after the checksum has passed. A failed unzip or validation
     * stops the whole run with the code unzipAndValidate set.
     */
    private void onDownloadSuccess(final DictionaryItem item, final String id) {
        AppLog.log("xthdict", "onDownloadSuccess() idStr=" + id);
       if (unzipAndValidate(item, id)) {
            onSuccess(id);
        } else {
            onFailed(errorCode);
        }
    }


    public DictionaryItems getDictionaryItems() {
        // Shows the last onComplete, less any rows that onResponse has since deleted for invalid
        // items.
        List<DictionaryItem> dictionaryItems = dictionaryDb.getDictionaryDao().getAll();
        DictionaryItems items = new DictionaryItems();
        items.dictionaryItemList = dictionaryItems;
        return items;
    }


    private void deleteDictRoot() {
        final File root = DictPaths.tempDictDir(appContext);
        FileUtils.delete(root);
    }


    /**
     * Several items may share one id. The set makes each item download once, and the per-id list
     * keeps each distinct item once so one finished file can satisfy all of them.
     */
    private void addItemToMap(final DictionaryItem item, final String key, final Set<DictionaryItem> items) {
        items.add(item);
        if (itemsById.get(key) == null) {
            List<DictionaryItem> itemList = new ArrayList<>();
            itemList.add(item);
            itemsById.put(key, itemList);
        } else {
            // skip items already in the list
            if (!itemsById.get(key).contains(item)) {
                itemsById.get(key).add(item);
            }
        }
    }

    /**
     * Returns early when stopped. A task that is already running for this id is reused and only
     * marked active.
     */
    private void startDownload(final DictionaryItem item) {
        if (stopped) {
            return;
        }
        final String idStr = String.valueOf(item.id);
        if (tasks.containsKey(idStr)) {
            activeIds.add(idStr);
            return;
        }

        // The id is marked active before the task exists, so a failed build leaves it active until
        // onFailed clears the state.
        activeIds.add(idStr);

        AppLog.log("xthdict", "download() url = " + item.downloadUrl + " ;id=" + idStr);
        Uri uri = Uri.parse(item.downloadUrl);
        try {
            File downloadFile = DictPaths.tempFileByName(appContext, idStr);
            // The task saves into the temp file's folder, using the id string as its file name.
            DownloadTask.Builder builder = new DownloadTask.Builder(uri.toString(), downloadFile.getParentFile());
            builder.setFilename(idStr);
            // Progress callbacks come at most once every 30 ms, and a file completed earlier is
            // downloaded again.
            builder.setMinIntervalMillisCallbackProcess(30);
            builder.setPassIfAlreadyCompleted(false);
            builder.setWifiRequired(!allowMobile);
            final DownloadTask task = builder.build();
            final TaskNotifier notifier = new TaskNotifier(appContext);
            notifier.attachTaskEndSuccessfulRunnable(() -> {
                Log.i("xthdict", "attachTaskEndSuccessfulRunnable()=" + idStr);
                // Success goes through onReceive, so the stopped and action checks apply and the
                // work runs on the Schedulers.single() scheduler.
                onReceive("com.zennobex.function.dictionary.DOWNLOAD_DICT_COMPLETE", idStr);
                notifier.release();
            });
            notifier.attachTaskEndFailedRunnable(new ProgressTask() {
                @Override
                public void run() {
                    super.run();
                    Log.i("xthdict", "attachTaskEndFailedRunnable()=" + idStr);
                    // The failure code passed on is whatever getProgress() returns.
                    int error = getProgress();
                    onFailed(error);
                    notifier.release();
                }
            });
            // The title is the first locale when one is present; otherwise the default
            // notification title string is used.
            String title = appContext.getResources().getString(R.string.download_dict_notification_title);
            notifier.setNotificationText((item.locales == null || item.locales.isEmpty() || item.locales.get(0) == null)?
                    title : item.locales.get(0), title);
            // The task is registered only after its notifier is fully wired, so a failure while
            // building leaves no entry behind.
            tasks.put(idStr, task);
            task.enqueue(notifier);
        } catch (Throwable t) {
            // Any exception while building the task stops the whole run with error 102.
            onFailed(102);
            AppLog.log("xthdict", "download() fail=" + item.downloadUrl);
        }
    }


    private void onReceive(String action, final String id) {
        AppLog.log("xthdict", "onReceive()");
        if (stopped) {
            return;
        }

        if (!"com.zennobex.function.dictionary.DOWNLOAD_DICT_COMPLETE".equals(action)) {
            return;
        }
        // The completed id is handled on Schedulers.single(), the same scheduler onResponse uses,
        // so the shared sets are changed from that one thread there.
        Observable.just(id)
                .observeOn(Schedulers.single())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String completedId) throws Exception {
                        onReceiveComplete(completedId);
                    }
                });
    }

    private void onReceiveComplete(final String id) {
        AppLog.log("xthdict", "onReceive.complete()  id=" + id);
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // Ignores ids that are no longer active, such as cancelled tasks or tasks from a previous
        // request.
        if (!activeIds.contains(id)) {
            return;
        }
        // The items and the temp file are found by the same id string the task was registered
        // under.
        List<DictionaryItem> items = itemsById.get(id);
        File f = DictPaths.tempFileByName(appContext, id);
        // Any invalid file stops the whole run. onFailed then receives the errorCode that
        // isFileValid just set.
        if (!isFileValid(items, f)) {
            AppLog.log("xthdict", "OnReceive() file not exist=" + f.getName());
            // stopped is set before onFailed, so tasks that finish in the meantime are dropped in
            // onReceive.
            stopped = true;
        }
        if(stopped) {
            onFailed(errorCode);
        } else {
            // items cannot be null here, because a null list fails isFileValid with 106.
            onDownloadSuccess(items.get(0), id);
        }
    }

    public void clearListener() {
        listener = null;
    }

    public void removeIgnoredId(String id) {
        ignoredIds.remove(id);
    }

    /**
     * Joins the stored ids with ";", e.g. [3, 7, 12] becomes "3;7;12". A null or empty list gives
     * "".
     */
    private String getLocalIds() {
        // The integer ids are joined in the order the DAO returns them.
        List<Integer> itemIds = dictionaryDb.getDictionaryDao().getAllIds();
        if(itemIds == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for(int i =0; i< itemIds.size(); i++) {
            sb.append(itemIds.get(i));
            if(i< itemIds.size()-1) {
                sb.append(";");
            }
        }
        return sb.toString();
    }
    /**
     * Clears stopped and records the locale so that a late response for an older locale is
     * dropped.
     */
    public void requestDictionaryConfig(String locale) {
        // Earlier tasks are not cancelled here; onResponse keeps or cancels them against the new
        // list.
        stopped = false;
        this.locale = locale;
        String ids = getLocalIds();
        AppLog.log("xthdict", "requestDictionaryConfig() locale = " + this.locale +"----------------------");
        Call<ResultData<DictionaryItems>> call = retrofit.create(DictionaryUpgradeApi.class).checkUpgrade(this.locale, DictionaryUtils.getVersion(),ids);
        AppLog.log("xthdict", "requestDictionaryConfig() url = " + call.request().url());
        call.enqueue(new Callback<ResultData<DictionaryItems>>() {
            @Override
            @SuppressLint("CheckResult")
            public void onResponse(Call<ResultData<DictionaryItems>> originalCall, Response<ResultData<DictionaryItems>> response) {
                AppLog.log("xthdict", "onResponse url = " + response.raw().request().url());
                // A missing body, data or list fails the run with 100, before the locale check is
                // made.
                if(response.body() == null || response.body().data == null || response.body().data.dictionaryItemList == null) {
                    onFailed(100);
                    return;
                }

                AppLog.log("xthdict", "onResponse request = " + response.body().data.requestLocale);
                String request = response.body().data.requestLocale;
                // ignore responses for a locale that is no longer requested
                if(!DictionarySyncManager.this.locale.equals(request)) {
                    return;
                }
                // The list is handled on the single scheduler, the same one that handles
                // completions.
                Observable.just(response.body().data.dictionaryItemList)
                        .observeOn(Schedulers.single())
                        .subscribe(new Consumer<List<DictionaryItem>>() {
                            @Override
                            public void accept(List<DictionaryItem> dictionaryItems) throws Exception {
                                DictionarySyncManager.this.onResponse(dictionaryItems);
                            }
                        });
            }

            @Override
            public void onFailure(Call<ResultData<DictionaryItems>> call, Throwable t) {
                AppLog.log("xthdict", "onFailure");
                // A transport failure stops the run with 101.
                onFailed(101);
            }
        });
    }


    public boolean isNotIgnored(final String id) {
        // True for any id not added through addIgnoredId since the last clearState.
        return !ignoredIds.contains(id);
    }

    public long getLastCompleteTime() {
        return lastCompleteTime;
    }

}
