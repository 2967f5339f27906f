/*
 * Holds one row of daily input statistics. The row records the date it was started, stored as the
 * Calendar year, the zero-based month and the day of month plus one. It also holds counters for
 * committed suggestions, slide input, key taps, completed characters, and sent emoji and images.
 * New items take today's date in the default time zone, and isToday recomputes the date with the
 * same encoding to tell whether the row belongs to today.
 */
package com.zennobex.keyboardtrace.trace.dao;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 本地行为统计数据库对象，这个对应数据表LocalActionDbItem。
 */
public class LocalActionDbItem {

    //id为自增长主键
    public long id;

    //开始刷本地数据的时间
    public int year = 0;
    public int month = 0;
    public int day = 0;

    //commitSuggestionCount:    确认内容的Suggestion数量
    public long commitSuggestionCount = 0;
    //commitCorrectedSuggestionCount:  确认内容的Suggestion被Corrected的数量
    public long commitCorrectedSuggestionCount = 0;
    //commitCompletedSuggestionCount:  确认内容的Suggestion被Completed的数量
    public long commitCompletedSuggestionCount = 0;
    //commitPredictedSuggestionCount:  确认内容的Suggestion被Predicted的数量
    public long commitPredictedSuggestionCount = 0;

    //滑动输入长度，指按下，一直滑到抬起的路径长度
    public long slideInputLength = 0;
    //滑动输入commit确认的Suggestion数量
    public long slideInputCommitSuggestionCount = 0;

    //点击按键的次数
    public long keyTapCount = 0;

    //补全的候选词中的字符数量(长度)
    public long completedSuggestionCharCount = 0;
    //输出的emoji数量
    public long sentEmojiCount = 0;
    //输出的图片数量
    public long sentImageCount = 0;

    /**
     * Same as calling the constructor: the returned item carries today's date and all counters at
     * 0.
     */
    public static LocalActionDbItem create() {
        return new LocalActionDbItem();
    }
    public boolean isToday(){
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int todayYear =  calendar.get(Calendar.YEAR);
        int todayMonth =  calendar.get(Calendar.MONTH);
        // Applies the same +1 offset as the constructor, so a row created today compares equal.
        // For example, on day 5 of a month both sides hold day 6, and month is 0 for January.
        int todayDay = calendar.get(Calendar.DATE) + 1;

        return (year == todayYear) && (month == todayMonth) && (day == todayDay);
    }
    public LocalActionDbItem() {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        year =  calendar.get(Calendar.YEAR);
        month =  calendar.get(Calendar.MONTH);
        // day is the day of month plus one, so the 31st is stored as 32. month is Calendar.MONTH,
        // which counts from 0.
        day = calendar.get(Calendar.DATE) + 1;
    }

    @Override
    public String toString() {
        // The year, month and day fields are left out of this text.
        return "LocalActionDbItem{" +
                "id=" + id +

                ", commitSuggestionCount=" + commitSuggestionCount +
                ", commitCorrectedSuggestionCount=" + commitCorrectedSuggestionCount +
                ", commitCompletedSuggestionCount=" + commitCompletedSuggestionCount +
                ", commitPredictedSuggestionCount=" + commitPredictedSuggestionCount +

                ", slideInputLength=" + slideInputLength +
                ", slideInputCommitSuggestionCount=" + slideInputCommitSuggestionCount +

                ", keyTapCount=" + keyTapCount +

                ", completedSuggestionCharCount=" + completedSuggestionCharCount +
                ", sentEmojiCount=" + sentEmojiCount +
                ", sentImageCount=" + sentImageCount +
                '}';
    }
}
