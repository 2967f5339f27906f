/*
 * Learns from the words a user types which languages they seem to use beyond the ones already
 * chosen, and offers those languages in a dialog. Typed text goes through triggerLangSave into a
 * Room table of word counts, and triggerLangDetect scores those counts against a locale word-list
 * JSON file on an IO thread. The same call keeps that file current: it fetches info from the API
 * into an info JSON file, DownloadManager writes the file to a temp directory, and
 * DownloadReceiver installs it after an MD5 check. init must run before any other call, and
 * setDictionaryFacilitator must run before triggerLangSave.
 */
package com.zennobex.function.langdetect

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.room.Room
import com.google.gson.Gson
import com.zennobex.common.api.ApiServiceManager
import com.zennobex.common.api.ResultData
import com.zennobex.function.langdetect.domain.LangDetectContent
import com.zennobex.function.langdetect.domain.LangDetectResponse
import com.zennobex.function.langdetect.domain.LangDetectorDbItem
import com.zennobex.function.langdetect.domain.LangDetectorLocales
import com.zennobex.function.langdetect.domain.LocaleItem
import com.zennobex.inputmethod.latin.DictionaryFacilitator
import com.zennobex.keyboardtrace.KeyboardTrace
import app.crypto.Md5Util
import app.util.AppLog
import app.ime.common.util.Prefs as PrefUtil
import com.android.inputmethod.latin.LatinIME
import app.ime.language.LanguageManager
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.regex.Pattern
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Process-wide singleton, reached only through instance; its state lives in the Room database,
 * preference keys and files under the app's external files directories.
 */
class LangDetector
private constructor() {

    private val langDetectDir = "langDetect"

    private val tempDetectDir = "tempLangDetect"

    // 判断语言词库
    private val detectorFileName = "langDetector"

    // 判断语言词库信息
    private val detectorInfoFileName = "langDetectorInfo"

    private val prefDetectUpdate = "pref_detect_update"

    private val prefFirstDetect = "pref_first_detect"

    private val prefFirstDetectLevel = "pref_first_detect_level"

    private val prefDetectorVersion = "pref_detector_version"

    // 2 * 60 * 60 * 100 = 720,000 ms; triggerLangDetect compares it with the saved info's
    // fetchTime to decide between downloading and fetching the info again.
    private val detectorInterval = 2 * 60 * 60 * 100

    // 词语分隔符
    internal val wordSeparator = Pattern.compile("\\s+|;+|\\.+|,+|\\?+|!+|/+|:+")

    private val downloadCompleteAction = "com.zennobex.function.langdetect.DOWNLOAD_LANGDETECT_COMPLETE"

    private val downloadIdExtra = "download_langdetect_id"

    // Fixed at false, so init and DownloadReceiver use the DownloadManager system actions and the
    // extra DownloadManager.EXTRA_DOWNLOAD_ID.
    private val useCustomAction = false

    private var dataVersion = 201912L

    lateinit var context: Context
    private lateinit var detectorDb: LangDetectorDb
    // Set when a download is enqueued and cleared in completeDownload; while it is true,
    // triggerLangDetect starts no new fetch or download.
    private var downloading = false
    private lateinit var downloadManager: DownloadManager
    // Id returned by enqueue; DownloadReceiver ignores completions carrying any other id.
    private var downloadId = 0L

    // 输入的读过的词语库
    private lateinit var dictionaryFacilitator: DictionaryFacilitator

    companion object {
        val instance: LangDetector by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LangDetector() }
    }

    // Must run before any other method, because context, detectorDb and downloadManager are
    // lateinit and every path reads them.
    fun init(outerContext: Context) {
        this.context = outerContext
        // With fallbackToDestructiveMigration, a schema change drops the stored word counts rather
        // than failing to open.
        detectorDb = Room.databaseBuilder(context, LangDetectorDb::class.java, "detector_db")
                .fallbackToDestructiveMigration()
                .build()

        downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        val intentFilter = IntentFilter()
        if (useCustomAction) {
            intentFilter.addAction(downloadCompleteAction)
        } else {
            // ACTION_NOTIFICATION_CLICKED is registered as well, but DownloadReceiver returns
            // early for it.
            intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED)
        }
        val receiver = DownloadReceiver()
        // From Android 13 the receiver is registered as exported: DownloadManager's broadcast comes
        // from the download provider, another app; the system lets only it send that action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED)
        } else {
            context.registerReceiver(receiver, intentFilter)
        }
    }

    /**
     * 设置已经输入过的词库
     */
    fun setDictionaryFacilitator(dictionaryFacilitator: DictionaryFacilitator) {
        this.dictionaryFacilitator = dictionaryFacilitator
    }

    // Detection is queued on an IO thread first, so it reads whatever detector file is already
    // installed; the refresh below only affects later calls.
    fun triggerLangDetect(charset: String) {
        AppLog.log("langdet", "triggerLangDetect() charset=${charset}")
        if (!isLangDetectEnabled()) return
        langDetect()

        if (downloading) return

        val detectorInfo = getLangDetectorInfo()
        // Info fetched within detectorInterval is reused to check or start the download; otherwise
        // fresh info is requested, and that request calls triggerDownloadDetector itself.
        if (detectorInfo != null && System.currentTimeMillis() - detectorInfo.fetchTime <= detectorInterval) {
            triggerDownloadDetector()
        } else {
            fetchLangDetectorInfo(charset)
        }
    }

    @SuppressLint("CheckResult")
    fun triggerLangSave(words: String) {
        if (!isLangDetectEnabled()) return
        AppLog.log("langdet", "triggerLangSave()")
        // The empty item only carries the work onto Schedulers.io(); the database writes in
        // saveWords run there, and errors are only logged.
        Observable.just("")
                .observeOn(Schedulers.io())
                .subscribe(object : Consumer<String> {
                    override fun accept(t: String?) {
                        saveWords(words)
                    }
                }, { e -> AppLog.log("langdet", "triggerLangSave() error: $e") })
    }

    @SuppressLint("CheckResult")
    private fun langDetect() {
        AppLog.log("langdet", "langDetect()")
        Observable.just("")
                .observeOn(Schedulers.io())
                .subscribe(object : Consumer<String> {
                    override fun accept(t: String?) {
                        detectLang()
                    }
                }, { e -> AppLog.log("langdet", "langDetect() error: $e") })

    }

    private fun isLangDetectEnabled(): Boolean {
        return PrefUtil.getBoolean(context, "pref_enable_lang_detect", true)
    }

    @SuppressLint("DefaultLocale")
    private fun detectLang() {
        // 检测语言用的本地词库
        val detectorLocales = getLangDetectorLocales() ?: return

        val words = detectorDb.dao.all ?: return

        AppLog.log("langdet", "detectLang() words size=${words.size}")

        val isFirstDetect = PrefUtil.getBoolean(context, prefFirstDetect, true)
        AppLog.log("langdet", "是否为 First detect: $isFirstDetect")

        if (!isFirstDetect) {
            // Check if it is time
            val current = System.currentTimeMillis()
            val lastDetect = PrefUtil.getLong(context, prefDetectUpdate, 0L)
            if (current - lastDetect < detectorLocales.interval) {
                return
            }
        }

        var totalCount = 0 // 收集的总词数
        var findIndex = -1
        // totalCount sums the occurrence counts, so a word typed three times adds 3.
        for (word in words) {
            totalCount += word.count
        }
        AppLog.log("langdet", "detectLang() word totalCount=$totalCount")

        var detectCountLevel = 0
        // findIndex ends at the last level that totalCount reaches. Example: levels [50, 200, 500]
        // and totalCount 230 give findIndex 1 and detectCountLevel 200. Once the final index is
        // reached, first-detect mode is switched off for later calls.
        for ((i, level) in detectorLocales.levels.withIndex()) {
            if (totalCount >= level) {
                findIndex = i
                detectCountLevel = level
            }
            if (isFirstDetect && findIndex == detectorLocales.levels.size - 1) {
                // Final level, clear first detect mode
                PrefUtil.putBoolean(context, prefFirstDetect, false)
            }
        }

        // In first-detect mode a result is shown at most once per level: with 200 stored from a
        // previous run, another 230-word run returns here until the count reaches 500.
        if (isFirstDetect) {
            AppLog.log("langdet", "det=${detectCountLevel};PREF=${PrefUtil.getInt(context, prefFirstDetectLevel, 0)}")
            if (detectCountLevel <= PrefUtil.getInt(context, prefFirstDetectLevel, 0)) {
                return
            } else {
                PrefUtil.putInt(context, prefFirstDetectLevel, detectCountLevel)
            }
        }

        AppLog.log("langdet", "detectLang() detectCountLevel=$detectCountLevel")
        // No level reached; returning here also keeps the percentage division below from running.
        if (detectCountLevel == 0) return

        AppLog.log("langdet", "用户输入而被检测到语言的词:")
        // 重新计算各语言词占的比例
        for (locale in detectorLocales.locales) {
            // Locales the user already has are skipped, so their counts get nothing added and they
            // are not offered again.
            if (LanguageManager.getInstance().containsLocale(locale.locale)) {
                // 绕过用户选择的语言
                continue
            }
            for (word in words) {
                if (TextUtils.isEmpty(word.word)) continue
                // Stored words are lowercased before lookup, so the locale word lists are matched
                // in lowercase.
                if (locale.words.contains(word.word!!.toLowerCase())) {
                    locale.count += word.count
                    AppLog.log("langdet", "${locale.name}, 词频:${word.count}")
                }
            }
        }

        AppLog.log("langdet", "各种语言的词占比:")
        val langLocales = ArrayList<LocaleItem>()
        var hitLang = ""
        for (item in detectorLocales.locales) {
            // Each locale's share of all counted words is compared with its threshold for the
            // level found. Example: 70 of 230 words scores about 30, and a threshold of 0.3
            // becomes 30, so that locale passes.
            val percent = item.count * 100 / totalCount
            val threshold = item.thresholds[findIndex].toFloat() * 100
            AppLog.log("langdet", "${item.name} ${percent}")
            if (percent >= threshold) {
                langLocales.add(item)
                hitLang += "${item.name},"
            }
        }

        if (langLocales.size == 0) return

        traceDetectedLangs(hitLang)

        showLangDetectResultDialog(langLocales)
        AppLog.log("langdet", "showLangDetectResultDialog: ${langLocales}")

        // Counts are cleared after a shown result. In first-detect mode they are cleared only at
        // the final level, so they keep accumulating toward higher levels.
        if (!isFirstDetect) {
            detectorDb.dao.deleteAll()
        } else {
            if (findIndex == detectorLocales.levels.size - 1) {
                detectorDb.dao.deleteAll()
            }
        }

        PrefUtil.putLong(context, prefDetectUpdate, System.currentTimeMillis())
    }

    // Both values are comma-joined with a trailing comma, such as "de,fr,".
    private fun traceDetectedLangs(hitLang: String) {
        val attrs = HashMap<String, String>()
        attrs["detected_langs"] = hitLang

        var currentStr = ""
        val currentList = LanguageManager.getInstance().currentLocales
        for (item in currentList) {
            currentStr += "$item,"
        }
        attrs["current_langs"] = currentStr

        KeyboardTrace.traceEvent(context, "language_lang_detected", attrs)
    }

    @SuppressLint("CheckResult")
    private fun triggerDownloadDetector() {
        AppLog.log("langdet", "triggerDownloadDetector()")
        // No download if the detector file exists and the version saved at its install is at least
        // the info's version.
        if (getDetectorFile() != null && getDetectorFile()!!.exists() && hasUpToDateDetector()) return
        val detectorInfo = getLangDetectorInfo()
        if (detectorInfo == null) return
        detectorInfo.content?.let { downloadDetector(it) }
    }

    @SuppressLint("CheckResult")
    private fun fetchLangDetectorInfo(charset: String) {
        val engine = LatinIME.getCurrentDictionaryLanguage()
        AppLog.log("langdet", "fetchLangDetectorInfo() charset=${charset} engine=${engine}")

        ApiServiceManager.getInstance().retrofit.create(LangDetectApi::class.java)
                .getLangDetectResult(charset, engine)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(object : Consumer<ResultData<LangDetectResponse>> {
                    override fun accept(item: ResultData<LangDetectResponse>) {
                        val detectorInfo: LangDetectResponse? = item.data
                        // fetchTime is stamped before saving; triggerLangDetect measures
                        // detectorInterval from it.
                        detectorInfo?.fetchTime = System.currentTimeMillis()

                        // Info is stored, and a download considered, only when errorCode is 0 and
                        // data is present; otherwise the old info stays.
                        if (item.errorCode == 0 && item.data != null) {
                            saveDetectorInfo(item.data)

                            triggerDownloadDetector()
                        }
                    }
                }, { e -> AppLog.log("langdet", "fetchLangDetectorInfo() error: $e") })
    }

    @SuppressLint("CheckResult")
    private fun completeDownload() {
        val detectorInfo = getLangDetectorInfo()
        if (detectorInfo == null) return

        val md5 = Md5Util.hashFile(getTempDetectorFile())
        if (detectorInfo.content != null) {
            installDetector(detectorInfo.content!!, md5)
        }
        downloading = false
    }

    /**
     * 展示询问框
     */
    private fun showLangDetectResultDialog(langs: ArrayList<LocaleItem>) {
        // detectLang runs on an IO thread, so the activity is started from the main looper.
        Handler(Looper.getMainLooper()).post {
            if (context != null) {
                LangDetectResultDialogActivity.start(context, langs)
            }
        }
    }

    private fun getDetectorFile(): File? {
        // getExternalFilesDir returns null when shared storage is unavailable; callers then treat
        // the file as missing.
        val localDir = context.getExternalFilesDir(langDetectDir) ?: return null
        val baseDir = localDir.absolutePath
        return File(baseDir + File.separator + detectorFileName)
    }

    // Same file name as the detector but in a separate directory, so an unfinished download never
    // replaces the installed file.
    private fun getTempDetectorFile(): File? {
        val localDir = context.getExternalFilesDir(tempDetectDir) ?: return null
        val baseDir = localDir.absolutePath
        return File(baseDir + File.separator + detectorFileName)
    }

    private fun getInfoFile(): File? {
        val localDir = context.getExternalFilesDir(langDetectDir) ?: return null
        val baseDir = localDir.absolutePath
        return File(baseDir + File.separator + detectorInfoFileName)
    }

    // A missing, unreadable or malformed info file gives null, which makes triggerLangDetect fetch
    // the info again.
    private fun getLangDetectorInfo(): LangDetectResponse? {
        val detectorInfoFile = getInfoFile() ?: return null
        if (!detectorInfoFile.exists()) return null

        try {
            val jsonString = FileInputStream(detectorInfoFile).bufferedReader().use { it.readText() }
            return Gson().fromJson(jsonString, LangDetectResponse::class.java)
        } catch (e: Exception) {
            AppLog.log("langdet", "getLangDetectorInfo() error: $e")
        }
        return null
    }

    private fun saveDetectorInfo(detectorInfo: LangDetectResponse?) {
        if (detectorInfo == null) return
        try {
            val jsonString = Gson().toJson(detectorInfo)
            // A null info file throws here; the exception is caught and logged, and nothing is
            // saved.
            FileOutputStream(getInfoFile()!!).use { it.write(jsonString.toByteArray()) }
        } catch (e: Exception) {
            AppLog.log("langdet", "save LangDetectorInfo error: $e")
        }
    }

    private fun getLangDetectorLocales(): LangDetectorLocales? {
        val detectorFile = getDetectorFile() ?: return null
        if (!detectorFile.exists()) return null
        try {
            val jsonString = FileInputStream(detectorFile).bufferedReader().use { it.readText() }
            return Gson().fromJson(jsonString, LangDetectorLocales::class.java)
        } catch (e: Exception) {
            AppLog.log("langdet", "getLangDetectorLocales() error: $e")
        }
        return null
    }

    // The version preference is written only by installDetector after an MD5 match, so a failed
    // install leaves the detector counted as outdated.
    private fun hasUpToDateDetector(): Boolean {
        val detectorLocales = getLangDetectorLocales()
        val detectorInfo = getLangDetectorInfo()

        if (detectorInfo == null || detectorLocales == null || detectorInfo.content == null) return false
        return PrefUtil.getLong(context, prefDetectorVersion, 0L) >= detectorInfo.content!!.version
    }

    /**
     * Has DownloadManager fetch the detector file into the temp file; the receiver installs it when
     * the download completes.
     */
    private fun downloadDetector(content: LangDetectContent) {
        val tempFile = getTempDetectorFile() ?: return
        try {
            // Any previous temp file is removed first, so the one DownloadManager writes is the
            // only file hashed later.
            tempFile.delete()
            val request = DownloadManager.Request(Uri.parse(content.downloadUrl))
                    .setDestinationUri(Uri.fromFile(tempFile))
            // The flag is set before enqueue; if building or enqueuing the request throws, the
            // catch resets it.
            downloading = true
            downloadId = downloadManager.enqueue(request)
        } catch (e: Exception) {
            downloading = false
            AppLog.log("langdet", "downloadDetector() error: $e")
        }
    }

    /** A downloaded detector whose MD5 is the info's takes the detector's place, with its version. */
    private fun installDetector(content: LangDetectContent, md5: String) {
        val tempFile = getTempDetectorFile() ?: return
        val detectorFile = getDetectorFile() ?: return
        // The MD5 comparison ignores case. On a mismatch or a missing temp file, the installed
        // detector and version stay unchanged.
        if (tempFile.exists() && md5.equals(content.md5, ignoreCase = true)) {
            tempFile.copyTo(detectorFile, overwrite = true)
            PrefUtil.putLong(context, prefDetectorVersion, content.version)
        }
        // The temp file is deleted whether or not it was installed, so the next download starts
        // from an empty slot.
        tempFile.delete()
    }

    private fun saveWords(words: String) {
        AppLog.log("langdet", "saveWords() words=${words}")

        val locales = LanguageManager.getInstance().currentLocales
        // Takes the words from the typed text by way of WordExtractor, the current locales and the
        // dictionary facilitator; this is why setDictionaryFacilitator must run first.
        val extractedWords = WordExtractor.extractWords(locales, words, dictionaryFacilitator)
        AppLog.log("langdet", "saveWords() size=${extractedWords.size}")

        for (word in extractedWords) {
            if (TextUtils.isEmpty(word)) continue
            val result = detectorDb.dao.findByWord(word)
            // A new word is inserted with count 1 and a known word has its count incremented, so
            // each word keeps one row.
            if (result.size <= 0) {
                val item = LangDetectorDbItem()
                item.word = word
                item.count = 1
                detectorDb.dao.insertAll(item)
            } else {
                detectorDb.dao.incrementCount(word)
            }
        }
    }

    inner class DownloadReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (useCustomAction) {
                if (intent.action != downloadCompleteAction) return
            } else {
                if (intent.action != DownloadManager.ACTION_DOWNLOAD_COMPLETE) return
            }
            val downloadIdExtraName = if (useCustomAction) downloadIdExtra else DownloadManager.EXTRA_DOWNLOAD_ID
            val id = intent.getLongExtra(downloadIdExtraName, 0L)
            AppLog.log("langdet", "onReceive(), downloadId = $id")
            // Completions of other apps' downloads, or of an earlier enqueue, are ignored. The id
            // defaults to 0, which matches downloadId only before any enqueue.
            if (id != downloadId) return
            completeDownload()
        }
    }
}
