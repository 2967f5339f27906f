/*
 * A plain row holder whose constructor stamps the creation time. id stays 0 until the caller sets
 * it or a read fills it in.
 */
package com.zennobex.keyboardtrace.trace.tesseract;

/**
 * A row of table TesseractEventDbItem: an event's type and its encrypted JSON (column data), with
 * the time the row was made (column ts).
 */
public class TesseractDbItem {

    /**
     * An id of 0 means no row yet; the insert statement turns it into NULL so the database picks
     * the id.
     */
    public long id;

    public int type;

    public String content;

    public long timestamp;

    public TesseractDbItem(int type, String content) {
        this.type = type;
        this.content = content;
        this.timestamp = System.currentTimeMillis();
    }
}
