/*
 * Carries one downloadable theme entry between the remote catalogue, the saved bundle file and
 * download callbacks, and can travel inside a Parcel. A catalogue theme can appear twice, once per
 * mode, with both entries sharing themeId. The id field is the local key that names the zip, the
 * install directory and the notification, and switchedId links an entry to its twin of the other
 * mode. Gson saves and restores these objects through their fields, and after a fetch the manager
 * assigns id and switchedId through the package-private setters.
 */
package com.zennobex.keyboardview.theme.download;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class ThemeDownloadInfo implements Parcelable {
    private String themeId;
    private String themeName;
    private String themeUrl;

    /**
     * 主题封面
     */
    private String themeCover;

    /**
     * 带有外边框的主题封面
     */
    private String themeCoverWithBorder;

    private int mode;
    private String md5;
    private int size;

    private int version;

    /**
     * Local key that stays zero until the manager's resolveId assigns it. It becomes the download
     * file name (id.zip), the install directory name and, plus one, the unzip notification id.
     */
    private int id = 0;

    /**
     * -777 marks an entry with no twin yet. The manager's pairing loop links two entries only
     * while both still hold it, and ThemeDownloadTask uses the same value when no twin is known.
     */
    private int switchedId = -777;

    public ThemeDownloadInfo(){
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field must go in the
     * same place in both methods, or every later field is read from the wrong slot.
     */
    protected ThemeDownloadInfo(Parcel in) {
        themeId = in.readString();
        themeName = in.readString();
        themeUrl = in.readString();
        themeCover = in.readString();
        themeCoverWithBorder = in.readString();
        mode = in.readInt();
        md5 = in.readString();
        size = in.readInt();
        version = in.readInt();
        id = in.readInt();
        switchedId = in.readInt();
    }

    public static final Creator<ThemeDownloadInfo> CREATOR = new Creator<ThemeDownloadInfo>() {
        @Override
        public ThemeDownloadInfo createFromParcel(Parcel in) {
            return new ThemeDownloadInfo(in);
        }

        @Override
        public ThemeDownloadInfo[] newArray(int size) {
            return new ThemeDownloadInfo[size];
        }
    };

    public String getThemeId() {
        return themeId;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public String getThemeUrl() {
        return themeUrl;
    }

    public void setThemeUrl(String themeUrl) {
        this.themeUrl = themeUrl;
    }

    public String getThemeCover() {
        return themeCover;
    }

    public void setThemeCover(String themeCover) {
        this.themeCover = themeCover;
    }

    public String getThemeCoverWithBorder() {
        return themeCoverWithBorder;
    }

    public void setThemeCoverWithBorder(String themeCoverWithBorder) {
        this.themeCoverWithBorder = themeCoverWithBorder;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Package-private, so only classes in this package read or assign local ids and twin links.
     */
    int getId() {
        return id;
    }

    void setId(int id) {
        this.id = id;
    }

    int getSwitchedId() {
        return switchedId;
    }

    void setSwitchedId(int switchedId) {
        this.switchedId = switchedId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the same eleven values, in the same order, that the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(themeId);
        dest.writeString(themeName);
        dest.writeString(themeUrl);
        dest.writeString(themeCover);
        dest.writeString(themeCoverWithBorder);
        dest.writeInt(mode);
        dest.writeString(md5);
        dest.writeInt(size);
        dest.writeInt(version);
        dest.writeInt(id);
        dest.writeInt(switchedId);
    }

    @Override
    public String toString() {
        return "ThemeDownloadInfo{" +
                "themeId='" + themeId + '\'' +
                ", themeName='" + themeName + '\'' +
                ", themeUrl='" + themeUrl + '\'' +
                ", themeCover='" + themeCover + '\'' +
                ", themeCoverWithBorder='" + themeCoverWithBorder + '\'' +
                ", mode=" + mode +
                ", md5='" + md5 + '\'' +
                ", size=" + size +
                ", version=" + version +
                ", id=" + id +
                ", switchedId=" + switchedId +
                '}';
    }
}
