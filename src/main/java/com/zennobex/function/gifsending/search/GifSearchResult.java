/*
 * Gson model of one search response page: the results list and the offset of the next page, plus a
 * noResult flag that starts true and is cleared by the repository when a response body arrives.
 */
package com.zennobex.function.gifsending.search;

import com.zennobex.function.gifsending.dataclass.GifItem;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class GifSearchResult {
    /**
     * An absent "next" value leaves 0, which loadAfter treats as the end of paging.
     */
    @SerializedName("next")
    private int next_offset;
    @SerializedName("results")
    private List<GifItem> gifs;
    private boolean isNoResult = true;

    public final List<GifItem> getGifs() {
        return gifs;
    }

    public final void setGifs(List<GifItem> gifs) {
        this.gifs = gifs;
    }

    public final boolean isNoResult() {
        return isNoResult;
    }

    public final void setNoResult(boolean isNoResult) {
        this.isNoResult = isNoResult;
    }

    public final int getNext_offset() {
        return next_offset;
    }

    public final void setNext_offset(int next_offset) {
        this.next_offset = next_offset;
    }

    @Override
    public String toString() {
        return "GifSearchItems(next_offset=" + next_offset + ", gif=" + gifs + ')';
    }
}
