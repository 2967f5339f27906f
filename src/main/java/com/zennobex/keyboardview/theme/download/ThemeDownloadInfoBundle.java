/*
 * Holds the fetched theme list with its fetch time, so both can be saved and restored as one JSON
 * value.
 */
package com.zennobex.keyboardview.theme.download;

import java.util.ArrayList;

/**
 * The theme list as last fetched, kept as JSON in download_theme_item_bundle.
 */
public class ThemeDownloadInfoBundle {
    /**
     * Null until it is set or read from JSON; fetchTime likewise stays 0.
     */
    private ArrayList<ThemeDownloadInfo> themeDownloadInfos;
    private long fetchTime;

    public ArrayList<ThemeDownloadInfo> getThemeDownloadInfos() {
        return themeDownloadInfos;
    }

    public void setThemeDownloadInfos(ArrayList<ThemeDownloadInfo> themeDownloadInfos) {
        this.themeDownloadInfos = themeDownloadInfos;
    }

    public long getFetchTime() {
        return fetchTime;
    }

    public void setFetchTime(long fetchTime) {
        this.fetchTime = fetchTime;
    }
}
