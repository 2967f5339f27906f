/*
 * Wraps a theme entry as a keyboard theme task. An installed task is built from a local theme on
 * disk, and a remote task from catalogue data only. The manager creates tasks through create and
 * createLocal, caches them and changes their status as downloads start, finish or are removed.
 * getDownloadDir and getThemeDir give the on-disk layout that the manager's id.zip files and id
 * directories live in.
 */
package com.zennobex.keyboardview.theme.download;

import android.content.Context;

import com.zennobex.keyboardview.theme.BaseThemeTask;

import io.megaapp.keyboard.ledrgb.pro.R;

import java.io.File;

@SuppressWarnings("unused")
public class ThemeDownloadTask extends BaseThemeTask {
    private ThemeDownloadInfo info;

    // 0: 未安装, 1: 下载中, 2: 已安装
    private int status;

    private LocalThemeInfo localTheme;

    /**
     * Remote entry: status is 1 while a download runs, else 0. The twin id comes from
     * switchedInfo, or is -777 when there is none, and mode 0 picks the light style while any
     * other mode picks the dark one.
     */
    private ThemeDownloadTask(ThemeDownloadInfo info, ThemeDownloadInfo switchedInfo, boolean isDownloading) {
        super(2, info.getId(), info.getThemeName(),
                info.getMode() == 0 ? R.style.KeyboardTheme_Custom_Light : R.style.KeyboardTheme_Custom_Dark,
                21, info.getMode(),
                (switchedInfo == null ? -777 :switchedInfo.getId()),
                0);
        this.info = info;
        this.status = isDownloading ? 1 : 0;
    }

    /**
     * Installed entry: status is 1 while a redownload runs, else 2. The twin id and cover type
     * come from the local theme.
     */
    private ThemeDownloadTask(LocalThemeInfo theme, boolean isDownloading) {
        super(2, theme.getId(), theme.getName(),
                theme.getMode() == 0 ? R.style.KeyboardTheme_Custom_Light : R.style.KeyboardTheme_Custom_Dark,
                21, theme.getMode(),
                theme.getSwitchedId(),
                theme.getCoverType());
        this.localTheme = theme;
        this.info = theme.getDownloadInfo();
        this.status = isDownloading ? 1 : 2;
    }


    /**
     * context is not used by either factory.
     */
    public static ThemeDownloadTask create(Context context, ThemeDownloadInfo info, ThemeDownloadInfo switchedInfo, boolean isDownloading) {
        return new ThemeDownloadTask(info, switchedInfo, isDownloading);
    }


    public static ThemeDownloadTask createLocal(Context context, LocalThemeInfo theme, boolean isDownloading) {
        return new ThemeDownloadTask(theme, isDownloading);
    }



    public static String getDownloadDir(Context context) {
        // Creates the directory on every call, so callers can write into it right away; the path
        // is the app's files directory plus /theme/download_theme.
        File file = new File(context.getFilesDir().getAbsolutePath() + "/theme/download_theme");
        //noinspection ResultOfMethodCallIgnored
        file.mkdirs();
        return file.getAbsolutePath();
    }

    public static String getThemeDir(Context context, int id) {
        // Also creates the id directory, so it exists once this method returns.
        File file = new File(getDownloadDir(context) + "/" + id);
        //noinspection ResultOfMethodCallIgnored
        file.mkdirs();
        return file.getAbsolutePath();
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ThemeDownloadInfo getInfo() {
        return info;
    }

    public int getStatus() {
        return status;
    }

    public LocalThemeInfo getLocalTheme() {
        return localTheme;
    }
}
