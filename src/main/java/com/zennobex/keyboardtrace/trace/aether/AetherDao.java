/*
 * Abstract access contract for stored event rows: batch insert returning row ids, read every row,
 * and delete a single row by its id.
 */
package com.zennobex.keyboardtrace.trace.aether;

import java.util.List;

/**
 * 操作表的数据库Dao类，用于封装操作表的相关逻辑
 */
public abstract class AetherDao {
    public abstract long[] insertAll(AetherEventDbItem... events);

    public abstract List<AetherEventDbItem> getAll();

    public abstract void delete(AetherEventDbItem dbItem);
}
