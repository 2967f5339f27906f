/*
 * Plain data holder filled by JSON parsing, one instance per theme in the list reply.
 */
package com.zennobex.keyboardview.theme.download.api;

/**
 * One theme of the theme list reply; the fields carry the JSON keys' names.
 */
public class DownloadThemeApiItem {
    /**
     * Keys absent from the reply leave the string fields null.
     */
    private String theme_id;
    private String theme_name;
    private String theme_url;
    private String theme_cover;
    private String theme_cover_with_border;
    /**
     * mode arrives as text, not a number, so it must be compared as a string.
     */
    private String mode;
    private String md5;
    /**
     * size and version are ints, so a missing key leaves them 0 rather than null.
     */
    private int size;
    private int version;

    public String getTheme_id() {
        return theme_id;
    }

    public String getTheme_name() {
        return theme_name;
    }

    public String getTheme_url() {
        return theme_url;
    }

    public String getTheme_cover() {
        return theme_cover;
    }

    public String getTheme_cover_with_border() {
        return theme_cover_with_border;
    }

    /** "0" light, "1" dark. */
    public String getMode() {
        return mode;
    }

    public String getMd5() {
        return md5;
    }

    public int getSize() {
        return size;
    }

    public int getVersion() {
        return version;
    }
}
