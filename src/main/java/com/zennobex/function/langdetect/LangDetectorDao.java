/*
 * Room data-access contract for the word/count table: read all rows or the rows for one word,
 * insert rows, clear the table and raise one word's count.
 */
package com.zennobex.function.langdetect;

import com.zennobex.function.langdetect.domain.LangDetectorDbItem;

import java.util.List;

public abstract class LangDetectorDao {

    public abstract List<LangDetectorDbItem> getAll();

    public abstract List<LangDetectorDbItem> findByWord(String word);

    public abstract void insertAll(LangDetectorDbItem... items);

    public abstract void deleteAll();

    public abstract void incrementCount(String word);
}
