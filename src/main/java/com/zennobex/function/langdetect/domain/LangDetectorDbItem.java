/*
 * A mutable row holder: word and count are set after construction, while id is fixed by the
 * constructor and has no setter.
 */
package com.zennobex.function.langdetect.domain;

/**
 * One typed word and how many times it was typed: a row of the LangDetectorDbItem table
 * (LangDetectorDao_Impl reads and writes it).
 */
public class LangDetectorDbItem {

    private String word;
    private int count;
    private int id;

    /**
     * The no-argument constructor leaves id at 0, word null and count 0.
     */
    public LangDetectorDbItem() {
    }

    public LangDetectorDbItem(int id) {
        this.id = id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getId() {
        return id;
    }
}
