/*
 * Feeds the paging library with GIF search results for one keyword, fetched page by page through
 * GifSearchRepository, using the server's next offset as the page key. loadInitial checks
 * connectivity first and reports empty or failed searches through GifSearchListener; loadAfter
 * appends pages while the offset keeps growing. The nested factory builds each data source with
 * its current keyword, so a new keyword applies to data sources created after setKeyword.
 */
package com.zennobex.function.gifsending.search;

import com.android.inputmethod.LEDKeyboardApplication;
import com.zennobex.function.gifsending.dataclass.GifItem;

import androidx.paging.DataSource;
import androidx.paging.PageKeyedDataSource;

import app.core.common.util.NetworkUtils;

import java.util.List;

public final class GifSearchDataSource extends PageKeyedDataSource<Integer, GifItem> {
    private final String keyword;
    private final GifSearchListener listener;


    public GifSearchDataSource(String keyword, GifSearchListener listener) {
        super();
        this.keyword = keyword;
        this.listener = listener;
    }

    @Override
    public void loadInitial(PageKeyedDataSource.LoadInitialParams<Integer> params, PageKeyedDataSource.LoadInitialCallback<Integer, GifItem> callback) {
        // When offline, the listener is told and the method returns before any request is made.
        boolean network = NetworkUtils.isConnected(LEDKeyboardApplication.getInstance());
        if (!network) {
            listener.onNoNetwork();
            return;
        }

        // The first page starts at offset 0; a null result from the repository, for an empty
        // keyword or a failed request, is reported like an empty search.
        GifSearchResult searchResult = GifSearchRepository.Companion.getInstance().search(keyword, 0);
        if (searchResult != null) {
            List<GifItem> items = searchResult.getGifs();
            int offset = searchResult.getNext_offset();

            // isNoResult remains true only for a result the repository built itself for a body
            // without a results list.
            if (searchResult.isNoResult() || items == null || items.isEmpty()) {
                listener.onNoResults();
            } else {
                // The previous key is null because pages start at offset 0; the returned offset
                // becomes the key of the first loadAfter.
                callback.onResult(items, null, offset);
            }

        } else {
            listener.onNoResults();
        }

    }

    @Override
    public void loadAfter(PageKeyedDataSource.LoadParams<Integer> params, PageKeyedDataSource.LoadCallback<Integer, GifItem> callback) {
        GifSearchResult searchResult = GifSearchRepository.Companion.getInstance().search(keyword, params.key);
        if (searchResult != null) {
            List<GifItem> items = searchResult.getGifs();
            int offset = searchResult.getNext_offset();
            if (items != null) {
                // The next key is kept only if the offset grew: with key 50 and next 100, offset
                // 100 is loaded next, but a next of 50 or 0 gives null and paging stops.
                callback.onResult(items, offset > params.key ? offset : null);
            }
        }
    }

    @Override
    public void loadBefore(PageKeyedDataSource.LoadParams<Integer> params, PageKeyedDataSource.LoadCallback<Integer, GifItem> callback) {
    }

    public interface GifSearchListener {
        void onNoNetwork();

        void onNoResults();
    }

    public static final class GifSearchDataSourceFactory extends DataSource.Factory<Integer, GifItem> {
        private final GifSearchListener listener;
        /**
         * Starts empty, which the repository treats as no search and answers with null.
         */
        private String keyword;

        @Override
        public DataSource<Integer, GifItem> create() {
            // Each data source captures the keyword at creation time.
            return new GifSearchDataSource(keyword, listener);
        }


        public final void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public final String getKeyword() {
            return keyword;
        }

        public GifSearchDataSourceFactory(GifSearchListener listener) {
            super();
            this.listener = listener;
            this.keyword = "";
        }
    }

}
