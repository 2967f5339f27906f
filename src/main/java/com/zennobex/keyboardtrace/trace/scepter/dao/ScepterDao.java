package com.zennobex.keyboardtrace.trace.scepter.dao;

/**
 * DAO of table TraceDbItem (scepter traces). Nothing reads or writes that table yet.
 */
public abstract class ScepterDao {
}
