/*
 * JSON response shape: the fuel_list array becomes a list of DictionaryItem, and request_locale is
 * kept as a string.
 */
package com.zennobex.common.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DictionaryItems {

    @SerializedName("fuel_list")
    public List<DictionaryItem> dictionaryItemList;

    @SerializedName("request_locale")
    public String requestLocale;

}
