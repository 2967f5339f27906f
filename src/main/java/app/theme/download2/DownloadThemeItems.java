/*
 * Gson model for a downloaded theme catalogue: a JSON object whose theme_list array maps to a list
 * of ThemeItem values. Each ThemeItem maps its JSON keys to fields through @SerializedName and
 * exposes them through getters, and the toString methods print every field for logging.
 */
package app.theme.download2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class DownloadThemeItems {

    @SerializedName("theme_list")
    private List<ThemeItem> themeList;

    public final List<ThemeItem> getThemeList() {
        return themeList;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("DownloadThemeItems(theme_list=").append(themeList).append(")");
        return sb.toString();
    }

    public final class ThemeItem {
        /**
         * Kept as the string received; nothing here computes or checks it.
         */
        @SerializedName("md5")
        private String md5;

        /**
         * A missing key leaves the int default of 0; the same holds for size and version.
         */
        @SerializedName("mode")
        private int mode;

        @SerializedName("size")
        private int size;

        @SerializedName("theme_cover")
        private String themeCover;

        @SerializedName("theme_cover_with_border")
        private String themeCoverWithBorder;

        @SerializedName("theme_id")
        private String themeId;

        @SerializedName("theme_name")
        private String themeName;

        @SerializedName("theme_url")
        private String themeUrl;

        @SerializedName("version")
        private int version;

        public final String getMd5() {
            return md5;
        }

        public final int getMode() {
            return mode;
        }

        public final int getSize() {
            return size;
        }

        public final String getThemeCover() {
            return themeCover;
        }

        public final String getThemeCoverWithBorder() {
            return themeCoverWithBorder;
        }

        public final String getThemeId() {
            return themeId;
        }

        public final String getThemeName() {
            return themeName;
        }

        public final String getThemeUrl() {
            return themeUrl;
        }

        public final int getVersion() {
            return version;
        }

        @Override
        public String toString()
        {
            // Keys are printed with their JSON names, not the field names.
            StringBuilder sb = new StringBuilder();
            sb.append("{md5=").append(md5);
            sb.append(",mode=").append(mode);
            sb.append(",size=").append(size);
            sb.append(",theme_cover=").append(themeCover);
            sb.append(",theme_cover_with_border=").append(themeCoverWithBorder);
            sb.append(",theme_id=").append(themeId);
            sb.append(",theme_name=").append(themeName);
            sb.append(",theme_url=").append(themeUrl);
            sb.append(",version=").append(version);
            sb.append("}");

            return sb.toString();
        }
    }

    public final void setActive(boolean isActive) {
    }
}
