/*
 * Fetches the downloadable theme list through Retrofit on the calling thread and turns each API
 * item into a ThemeDownloadInfo. A missing body, missing data or an IOException gives an empty
 * list instead of an error.
 */
package com.zennobex.keyboardview.theme.download.api;

import android.util.Log;

import com.zennobex.common.api.ResultData;
import com.zennobex.common.api.ApiServiceManager;
import com.zennobex.keyboardview.theme.download.ThemeDownloadInfo;
import com.zennobex.keyboardview.theme.download.ThemeDownloadManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class ThemeListLoader implements ThemeDownloadManager.ThemeListProvider {
    private static final String TAG = "b";

    @Override
    public ArrayList<ThemeDownloadInfo> fetchThemes() {
        ArrayList<ThemeDownloadInfo> result = new ArrayList<>();

        ApiServiceManager manager = ApiServiceManager.getInstance();
        Call<ResultData<List<DownloadThemeApiItem>>> call
                = manager.getRetrofit().create(ThemeApi.class).fetchThemeList();
        try {
            // execute blocks until the response arrives; body is null when the response is not
            // successful.
            ResultData<List<DownloadThemeApiItem>> rawBody = call.execute().body();
            if (rawBody == null) {
                return result;
            }

            List<DownloadThemeApiItem> rawItems = rawBody.data;
            if (rawItems == null) {
                return result;
            }

            for (DownloadThemeApiItem item : rawItems) {
                ThemeDownloadInfo theme = new ThemeDownloadInfo();
                theme.setThemeId(item.getTheme_id());
                theme.setThemeName(item.getTheme_name());
                theme.setThemeUrl(item.getTheme_url());
                theme.setThemeCover(item.getTheme_cover());
                theme.setThemeCoverWithBorder(item.getTheme_cover_with_border());

                // The mode arrives as a string; a non-numeric value throws NumberFormatException,
                // which the IOException handler below does not catch.
                int mode = Integer.parseInt(item.getMode());
                theme.setMode(mode);

                theme.setMd5(item.getMd5());
                theme.setSize(item.getSize());
                theme.setVersion(item.getVersion());
                result.add(theme);
            }
        } catch (IOException e) {
            // The failure comes from execute before any item is added, so the returned list is
            // empty.
            Log.e(TAG, "Fetch download theme data e: " + e);
        }
        return result;
    }
}
