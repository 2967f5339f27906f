/*
 * Implements ScepterDao with no queries; the constructor keeps nothing from the database.
 */
package com.zennobex.keyboardtrace.trace.scepter.dao;

import androidx.room.RoomDatabase;

public final class ScepterDaoImpl extends ScepterDao {

    public ScepterDaoImpl(RoomDatabase __db) {
    }
}
