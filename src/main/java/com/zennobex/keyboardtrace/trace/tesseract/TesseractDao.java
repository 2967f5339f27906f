/*
 * Declares the operations on stored usage events, which TesseractDaoImpl carries out over Room;
 * rows come back as TesseractDbItem.
 */
package com.zennobex.keyboardtrace.trace.tesseract;

import java.util.List;

/**
 * Stored usage events (table TesseractEventDbItem).
 */
public abstract class TesseractDao {

    /**
     * Returns the assigned row ids in argument order.
     */
    public abstract long[] insertAll(TesseractDbItem... items);

    public abstract List<TesseractDbItem> getAll();

    /**
     * Returns only the rows whose type column equals the argument.
     */
    public abstract List<TesseractDbItem> getByType(int type);

    /**
     * Replaces only the data column of the row with that id.
     */
    public abstract void updateContent(long id, String content);

    public abstract void delete(TesseractDbItem... items);
}
