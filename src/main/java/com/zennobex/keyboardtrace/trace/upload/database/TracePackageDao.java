package com.zennobex.keyboardtrace.trace.upload.database;

import java.util.List;

/**
 * Storage for queued trace packages; each getter returns the rows of one strategyType (0, 1 or 2),
 * as assigned in TracePackageDbItem.
 */
public abstract class TracePackageDao {

    public abstract long[] insert(TracePackageDbItem... traceUsageDbItems);

    public abstract void delete(TracePackageDbItem tracePackageDbItem);

    public abstract List<TracePackageDbItem> getAetherPackages();

    public abstract List<TracePackageDbItem> getTesseractPackages();

    public abstract List<TracePackageDbItem> getScepterPackages();

    public abstract void deleteAll();

    public abstract void updateRetry(long id, int retryCount);

    public TracePackageDao() {
    }
}
