/*
 * Dictionary package record that is read from JSON, where three fields use SerializedName keys,
 * and stored as a row of the DictionaryItem table in DictionaryDb_Impl. equals and hashCode use
 * the same nine fields and leave out dbID and id, so a parsed item with dbID 0 equals a stored
 * copy whose other content is the same.
 */
package com.zennobex.common.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

public class DictionaryItem {

    /**
     * Filled in by the table's autoincrement primary key. It is excluded from equals and hashCode.
     */
    public int dbID;

    public int engine;

    @SerializedName("locale_list")
    public List<String> locales;

    @SerializedName("target_engine_version")
    public int targetEngineVersion;

    public int category;
    public int version;
    public int size;
    /**
     * Also excluded from equals and hashCode, so two items that differ only in id are equal.
     */
    public int id;

    public String md5;
    @SerializedName("download_url")
    public String downloadUrl;
    public String path;

    public DictionaryItem() {

    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (o instanceof DictionaryItem) {
            DictionaryItem item = (DictionaryItem) o;
            if (engine != item.engine) {
                return false;
            }
            // Lists are compared element by element in order, so ["en","fr"] and ["fr","en"] are
            // not equal. Two null lists are equal.
            if (!Objects.equals(locales, item.locales)) {
                return false;
            }
            if (targetEngineVersion != item.targetEngineVersion) {
                return false;
            }
            if (category != item.category) {
                return false;
            }
            if (version != item.version) {
                return false;
            }
            if (size != item.size) {
                return false;
            }
            if (!Objects.equals(md5, item.md5)) {
                return false;
            }
            if (!Objects.equals(downloadUrl, item.downloadUrl)) {
                return false;
            }
            if (!Objects.equals(path, item.path)) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal items always produce the same
        // hash.
        return Objects.hash(engine, locales, targetEngineVersion, category, version, size, md5, downloadUrl, path);
    }

}
