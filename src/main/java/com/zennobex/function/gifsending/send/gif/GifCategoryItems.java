/*
 * Holds the server's trending categories as Gson parses them: a list of tags, each giving a
 * display name and the term searched to fill that category.
 */
package com.zennobex.function.gifsending.send.gif;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The GIF server's trending categories: each a tag whose search term fills the category's page.
 */
public final class GifCategoryItems {
    @SerializedName("tags")
    private List<Tag> tags;

    public List<Tag> getTags() {
        return tags;
    }

    public static final class Tag {
        /**
         * The search text, kept separate from the shown name.
         */
        @SerializedName("searchterm")
        private String searchterm;
        @SerializedName("name")
        private String name;

        public String getSearchterm() {
            return searchterm;
        }

        public String getName() {
            return name;
        }
    }
}
