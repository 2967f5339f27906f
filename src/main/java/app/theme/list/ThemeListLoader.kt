/*
 * Builds the list of theme entries shown to the user from the keyboard theme manager's themes and
 * returns it through a callback. loadThemeItems reads the current theme and the full theme list.
 * It turns each entry after the first into a ThemeItem, with a numeric type taken from the
 * download status, and marks which one is selected. It then calls the listener once,
 * synchronously, with the finished list.
 */
package app.theme.list

import com.android.inputmethod.LEDKeyboardApplication
import com.zennobex.keyboardview.theme.download.ThemeDownloadTask
import com.zennobex.keyboardview.theme.BaseThemeTask
import com.zennobex.keyboardview.theme.KeyboardThemeManager

/**
 * A single instance is created eagerly in the companion object and shared through getInstance.
 */
class ThemeListLoader {
    companion object {
        private val instance = ThemeListLoader()
        fun getInstance(): ThemeListLoader = instance
    }

    fun getCurrentTheme(): BaseThemeTask {
        return KeyboardThemeManager.getInstance().getCurrentTheme(LEDKeyboardApplication.getInstance())
    }

    interface ThemeListListener {
        fun onThemesLoaded(themes: ArrayList<ThemeItem>)
    }

    fun loadThemeItems(listener: ThemeListListener) {
        val currentTheme = KeyboardThemeManager.getInstance().getCurrentTheme(LEDKeyboardApplication.getInstance())
        val keyboardThemes =
            KeyboardThemeManager.getInstance().getThemes(LEDKeyboardApplication.getInstance())
        val themeItems: ArrayList<ThemeItem> = ArrayList();
        // Index 0 is skipped, so the first theme in the manager's list never gets an item.
        keyboardThemes.forEachIndexed { index, theme ->
            if (index !=0) {
                // Themes that are not download tasks keep type 0, and so does a download task
                // whose status is neither 0 nor 1.
                var type = 0
                if (theme is ThemeDownloadTask) {
                    when (theme.status) {
                        0 -> {
                            // themes whose name ends with "Pro" are premium
                            type = if (theme.themeName.contains(Regex("Pro$")))
                                3 else 1
                        }
                        1 -> {
                            type = 2
                        }
                    }
                }

                var item = ThemeItem(
                    "https://www.google.com.tw/",
                    theme.themeName,
                    theme.position,
                    type
                )
                // Only a type 0 item can be selected, so a download task stays unselected even
                // when it is the current theme.
                item.isSelected = (currentTheme == theme && type == 0)

                if (theme is ThemeDownloadTask) item.downloadInfo = theme.info
                themeItems.add(item)
            }
        }

        listener.onThemesLoaded(themeItems)
    }
}
