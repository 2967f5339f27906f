/*
 * Serves both as the entry loaded from the detector file and as the item passed to the result
 * dialog. The parcel carries locale, name, locales and thresholds in that order, and the Parcel
 * constructor reads them back in the same order. Words and count are left out, so an item rebuilt
 * from a parcel has an empty word set and a count of 0.
 */
package com.zennobex.function.langdetect.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A language of the detector file: its locale and name, the locales it offers to add, the share of
 * the typed words (one per level) its words must reach, and its words (lowercase). count is the
 * number of typed words found among them, worked out on the device. Only what the result dialog
 * shows travels in a parcel.
 */
public class LocaleItem implements Parcelable {

    public String locale;

    public String name;

    public List<String> locales = new ArrayList<>();

    public List<Float> thresholds = new ArrayList<>();

    public Set<String> words = new HashSet<>();

    /**
     * transient keeps count out of Java and Gson serialization, so it is never read from the file
     * and starts at 0.
     */
    public transient int count;

    public LocaleItem() {
    }

    protected LocaleItem(Parcel in) {
        locale = in.readString();
        name = in.readString();
        // Reads into the list that the field initializer already created; the read order must
        // mirror writeToParcel.
        in.readStringList(locales);
        in.readList(thresholds, Float.class.getClassLoader());
    }

    public List<String> getLocales() {
        return locales;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(locale);
        dest.writeString(name);
        dest.writeStringList(locales);
        dest.writeList(thresholds);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocaleItem> CREATOR = new Creator<LocaleItem>() {
        @Override
        public LocaleItem createFromParcel(Parcel in) {
            return new LocaleItem(in);
        }

        @Override
        public LocaleItem[] newArray(int size) {
            return new LocaleItem[size];
        }
    };
}
