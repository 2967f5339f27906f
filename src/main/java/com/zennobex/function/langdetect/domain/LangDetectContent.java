/*
 * Filled by Gson from the content object: the download_url key maps to downloadUrl, and the other
 * keys match the field names.
 */
package com.zennobex.function.langdetect.domain;

import com.google.gson.annotations.SerializedName;

/**
 * The newest detector file on the server: its version, MD5 and where to download it.
 */
public class LangDetectContent {

    public long version;

    public String md5;

    @SerializedName("download_url")
    public String downloadUrl;
}
