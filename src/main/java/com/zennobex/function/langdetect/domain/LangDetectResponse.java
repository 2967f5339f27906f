/*
 * A plain holder read and written as a whole: content holds the server's fields, and fetchTime is
 * the one field the device sets.
 */
package com.zennobex.function.langdetect.domain;

/**
 * The detector info: the server's answer to phoenix/ld/get, kept in the info file with the time it
 * was fetched.
 */
public class LangDetectResponse {

    public LangDetectContent content;

    /** When the app fetched it (ms), stamped on the device. */
    public long fetchTime;
}
