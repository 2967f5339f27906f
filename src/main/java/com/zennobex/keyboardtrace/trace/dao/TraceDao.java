/*
 * Abstract access contract for the daily statistics rows: batch insert returning ids, read all
 * rows, batch update by id, delete one row, and delete every row.
 */
package com.zennobex.keyboardtrace.trace.dao;

import java.util.List;

/**
 * 操作表的数据库Dao类，用于封装操作表的相关逻辑
 */
public abstract class TraceDao {

    public abstract long[] insertAll(LocalActionDbItem... localActionDbItem);

    //查询所有记录，并将其返回
    public abstract List<LocalActionDbItem> getAll();

    public abstract void update(LocalActionDbItem... originalItem);

    //删除数据
    public abstract void delete(LocalActionDbItem localActionDbItem);

    public abstract void deleteAll();
}
