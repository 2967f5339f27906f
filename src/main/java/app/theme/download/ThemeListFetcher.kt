/*
 * Downloads the theme list over HTTP and copies each entry into a ThemeDownloadInfo for the theme
 * download manager. The request runs synchronously on the calling thread, and a failed request
 * gives back an empty list rather than an exception.
 */
package app.theme.download

import com.android.inputmethod.LEDKeyboardApplication
import com.zennobex.function.gifsending.dataclass.RequestManagerInternal
import com.zennobex.keyboardview.theme.download.ThemeDownloadInfo
import com.zennobex.keyboardview.theme.download.ThemeDownloadManager
import app.theme.download2.DownloadThemeItems

class ThemeListFetcher : ThemeDownloadManager.ThemeListProvider {

    override fun fetchThemes(): ArrayList<ThemeDownloadInfo> {

        val itemList = arrayListOf<ThemeDownloadInfo>()
        val app = LEDKeyboardApplication.getInstance()
        RequestManagerInternal.init(app)

        val originCall = RequestManagerInternal.getInstance().obtainRetrofit(RequestManagerInternal.RetrofitType.THEME).create(ItemsApi::class.java).fetchItems()

        var originList: Iterable<DownloadThemeItems.ThemeItem> = ArrayList()

        try {
            // execute blocks until the response arrives or fails.
            val response = originCall.execute()
            if (!response.isSuccessful) {
                return itemList
            }
            // A null body fails the !! check inside the try, so it lands in the catch and also
            // yields an empty list.
            if (response.body()!!.themeList == null) {
                return itemList
            }
            originList = response.body()!!.themeList as ArrayList<DownloadThemeItems.ThemeItem>
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Still empty after any early failure, so nothing is added and the empty list is returned.
        originList.forEach {
            val item = ThemeDownloadInfo()
            item.themeId = it.themeId
            item.themeName = it.themeName
            item.themeUrl = it.themeUrl
            item.themeCover = it.themeCover
            item.themeCoverWithBorder = it.themeCoverWithBorder
            item.mode = it.mode
            item.md5 = it.md5
            item.size = it.size
            item.version = it.version
            itemList.add(item)
        }

        return itemList

    }

}
