/*
 * Declares the Room database for the trace store, with one abstract accessor per DAO; TraceDb_Impl
 * supplies the schema and builds each DAO lazily.
 */
package com.zennobex.keyboardtrace.trace.db;

import androidx.room.RoomDatabase;

import com.zennobex.keyboardtrace.trace.aether.AetherDao;
import com.zennobex.keyboardtrace.trace.dao.TraceDao;
import com.zennobex.keyboardtrace.trace.scepter.dao.ScepterDao;
import com.zennobex.keyboardtrace.trace.tesseract.TesseractDao;
import com.zennobex.keyboardtrace.trace.upload.database.TracePackageDao;

/**
 * Room makes the concrete subclass; callers get the five DAOs only through these accessors.
 */
public abstract class TraceDb extends RoomDatabase {

    public abstract TraceDao getTraceDao();

    public abstract TracePackageDao getTracePackageDao();

    public abstract TesseractDao getTesseractDao();

    public abstract AetherDao getAetherDao();

    public abstract ScepterDao getScepterDao();
}
