/*
 * Keeps keyboard usage counters in two database rows, a running total and a session row that is
 * replaced once it is not from today, and updates both in memory as touch, slide and suggestion
 * events arrive. A slide runs startTracking, then trackMove or onTouchMove for each point, then
 * endTracking, which counts it and sets committed. appendComposing then gathers the text that
 * follows, and finishComposing takes the count back if the finished text matches it. Suggestion
 * picks are counted at once by recordSuggestedWord, or held by setPendingWord until
 * commitPendingWord. flushStats writes the rows on an I/O thread, while onTouchStart and
 * resetStats write on the calling thread and then reload.
 */
package com.zennobex.keyboardtrace;

import android.text.TextUtils;

import com.zennobex.common.api.ApiServiceManager;
import com.zennobex.keyboardtrace.trace.TraceSuggestedWords;
import com.zennobex.keyboardtrace.trace.dao.LocalActionDbItem;
import com.zennobex.keyboardtrace.trace.dao.TraceDao;
import com.zennobex.keyboardtrace.trace.db.TraceDb;

import app.util.ScreenUtils;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

class InputStatsTracker {

    /**
     * Created when the class is first loaded, so the constructor's database reads and writes run
     * on that thread. minMoveDistance needs PerformanceTracer's context, so setContext must run
     * first or loading fails.
     */
    private static InputStatsTracker instance = new InputStatsTracker();
    /**
     * Read as positions 0 and 1 of the DAO's list; every counter change goes to both objects, and
     * only sendStats writes them back.
     */
    private LocalActionDbItem totalStats, sessionStats;
    private boolean inputActive;
    /**
     * 小于该距离的移动不计入滑行长度
     */
    private final float minMoveDistance = (int) (ScreenUtils.getScreenWidth(PerformanceTracer.getContext()) * 0.025f);
    private int lastX, lastY;
    private double travelDistance;
    /**
     * 是否开始move事件跟踪
     */
    private boolean tracking;
    /**
     * 一次滑行轨迹是否有移动
     */
    private boolean moved;
    /**
     * 滑行提交之后追加的文字，用于 finishComposing 时比对
     */
    private String composingBuffer = "";
    /**
     * Set by endTracking after a slide that moved and cleared by startTracking; while it is set,
     * appendComposing collects text.
     */
    private boolean committed;
    private TraceSuggestedWords.SuggestedWordInfo pendingWordInfo;
    private String pendingWord;

    private InputStatsTracker() {
        initStats();
    }

    private LocalActionDbItem newStats(TraceDao repository) {
        final LocalActionDbItem dbItem = LocalActionDbItem.create();
        // insertAll returns the generated ids; keeping the id lets later updates target this row
        // instead of inserting another.
        dbItem.id = repository.insertAll(new LocalActionDbItem[]{dbItem})[0];
        return dbItem;
    }

    private void recordWordInfo(TraceSuggestedWords.SuggestedWordInfo wordInfo, String text) {
        switch (wordInfo.getKind()) {
            case 1:
                totalStats.commitCorrectedSuggestionCount++;
                sessionStats.commitCorrectedSuggestionCount++;
                break;
            case 2:
                // 统计联想条已完成的词条数量
                totalStats.commitCompletedSuggestionCount++;
                // Counts the characters the completion added: the word's length beyond the typed
                // text's. Typing "hel" and committing "hello" adds 2.
                totalStats.completedSuggestionCharCount += wordInfo.mWord.length() - text.length();
                sessionStats.commitCompletedSuggestionCount++;
                sessionStats.completedSuggestionCharCount += wordInfo.mWord.length() - text.length();
                break;
            case 8:
                totalStats.commitPredictedSuggestionCount++;
                sessionStats.commitPredictedSuggestionCount++;
                break;
        }
        totalStats.commitSuggestionCount++;
        sessionStats.commitSuggestionCount++;
    }

    private void reportStats(LocalActionDbItem totalStats, LocalActionDbItem sessionStats) {
        sendStats(totalStats, sessionStats);
    }

    private void sendStats(LocalActionDbItem totalStats, LocalActionDbItem sessionStats) {
        if (totalStats == null || sessionStats == null) {
            return;
        }
        getRepository().update(totalStats, sessionStats);
    }

    static InputStatsTracker getInstance() {
        return instance;
    }

    private void initStats() {
        final TraceDao repository = getRepository();
        final List<LocalActionDbItem> stats = repository.getAll();
        // Any row count other than exactly two, including an empty table on first run, wipes the
        // table and recreates both rows.
        if (stats.size() != 2) {
            // 删除
            repository.deleteAll();
            for (int i = 0; i < 2; i++) {
                // 第一条为 total，第二条为 session
                final LocalActionDbItem item = newStats(repository);
                if (i == 0) {
                    // total
                    totalStats = item;
                } else {
                    // session
                    sessionStats = item;
                }
            }
        } else {
            totalStats = stats.get(0);
            sessionStats = stats.get(1);
            //判断是不是当天的日志，如果已经跨天，那么删除老的日志，把新的日志放入
            if (!sessionStats.isToday()) {
                // Only the session row is replaced on a new day; the total row keeps accumulating.
                repository.delete(sessionStats);
                sessionStats = newStats(repository);
            }
        }
    }

    TraceDao getRepository() {
        // The database of the running application (each Application gets its own).
        return ApiServiceManager.getInstance().create(TraceDb.class).getTraceDao();
    }

    void startTracking(int x, int y) {
        lastX = x;
        lastY = y;
        tracking = true;
        moved = committed = false;
        travelDistance = 0;
    }

    void setPendingWord(TraceSuggestedWords suggestion, int position) {
        if (position < suggestion.size()) {
            pendingWordInfo = suggestion.getInfo(position);
            pendingWord = suggestion.getReplacedComposingText();
        }
    }

    void finishComposing(String text) {
        // Spaces are dropped first, so a buffer of "hel lo" matches a finished text of "hello".
        composingBuffer = composingBuffer.replaceAll(" ", "");
        // Example: a slide ends (count +1), "hel" and "lo" are appended, then
        // finishComposing("hello") brings the count back down. An empty text never matches, and
        // the buffer is cleared either way.
        if (!TextUtils.isEmpty(text)
                && text.equals(composingBuffer)) {
            // 提交的文字与滑行后追加的文字一致时，撤销一次滑行选词计数
            totalStats.slideInputCommitSuggestionCount--;
            sessionStats.slideInputCommitSuggestionCount--;
        }
        composingBuffer = "";
    }

    void endTracking(List<String> out) {
        tracking = false;
        // A touch with no movement counts nothing here.
        if (moved) {
            totalStats.slideInputLength += travelDistance;
            totalStats.slideInputCommitSuggestionCount++;
            sessionStats.slideInputLength += travelDistance;
            sessionStats.slideInputCommitSuggestionCount++;
            moved = false;
            committed = true;
        }
        travelDistance = 0;
    }

    void commitPendingWord() {
        // Clearing the pending word means a second commitPendingWord counts nothing.
        if (pendingWordInfo != null) {
            recordWordInfo(pendingWordInfo, pendingWord);
            pendingWordInfo = null;
            pendingWord = "";
        }
    }

    void onTouchMove(int x, int y) {
        // No tracking flag or minimum distance applies here: moving from (0, 0) to (3, 4) adds 5
        // at once. The call also marks the slide as moved and discards collected composing text.
        final float distance = (float) Math.hypot(x - lastX, y - lastY);
        travelDistance += distance;
        moved = true;
        lastX = x;
        lastY = y;
        composingBuffer = "";
    }

    void recordSuggestedWord(TraceSuggestedWords suggestion, int position) {
        if (position >= suggestion.size()) return;
        recordWordInfo(suggestion.getInfo(position), suggestion.getReplacedComposingText());
    }

    void appendComposing(String text) {
        if (committed) {
            composingBuffer = composingBuffer + text;
        }
    }

    public void countSentEmoji() {
        totalStats.sentEmojiCount += 1;
        sessionStats.sentEmojiCount += 1;
    }

    void trackMove(int x, int y) {
        // trackMove leaves moved unset, so its distance counts only if onTouchMove also ran before
        // endTracking.
        if (!tracking) return;
        final float distance = (float) Math.hypot(x - lastX, y - lastY);
        // Short steps are skipped without moving the anchor point, so they add up. With a
        // threshold of 27 and steps of 10 pixels along a line, nothing is added until the finger
        // is 30 pixels from the anchor, and then all 30 are added.
        if (distance < minMoveDistance) return;
        travelDistance += distance;
        lastX = x;
        lastY = y;
    }

    void flushStats() {
        // The references are captured now, so the background write uses these rows even if
        // onTouchStart or resetStats replaces the fields first.
        final LocalActionDbItem totalStats = this.totalStats;
        final LocalActionDbItem sessionStats = this.sessionStats;
        // 在后台线程写入数据库
        Completable.fromAction(() -> reportStats(totalStats, sessionStats))
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    void countSentImage() {
        totalStats.sentImageCount += 1;
        sessionStats.sentImageCount += 1;
    }

    void onTouchEnd() {
        // Every touch end counts one key tap, whether or not onTouchStart ran first.
        if (inputActive) {
            inputActive = false;
        }
        totalStats.keyTapCount++;
        sessionStats.keyTapCount++;
    }

    void onTouchStart() {
        // Writes the in-memory counts, then reloads both rows from the database, so no count is
        // lost to the reload.
        sendStats(totalStats, sessionStats);
        initStats();
        inputActive = true;
    }

    /**
     * Works like onTouchStart but leaves inputActive alone; the reload is also where a session row
     * from an earlier day gets replaced.
     */
    void resetStats() {
        sendStats(totalStats, sessionStats);
        initStats();
    }

}
