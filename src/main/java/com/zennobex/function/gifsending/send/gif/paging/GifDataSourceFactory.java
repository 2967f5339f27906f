/*
 * Builds the paging source for one category's GIF grid. Each created data source asks the shared
 * repository for the category's search results on the calling paging thread. It starts at offset 0
 * and then uses each page's next offset. Every request is wrapped in the listener's start and
 * finish calls, and pages only ever load forward.
 */
package com.zennobex.function.gifsending.send.gif.paging;

import androidx.paging.DataSource;
import androidx.paging.PageKeyedDataSource;

import com.zennobex.function.gifsending.dataclass.GifItem;
import com.zennobex.function.gifsending.search.GifSearchResult;

import java.util.List;

import app.gif.picker.GifRepository;

/**
 * The GIFs of one category, page by page: each page is a search for the category's term from the
 * offset the previous page gave as next. A failed request ends the list where it is.
 */
public final class GifDataSourceFactory extends DataSource.Factory<Integer, GifItem> {
    private final String tag;
    private final GifCategoryListener listener;

    public GifDataSourceFactory(String tag, GifCategoryListener listener) {
        this.tag = tag;
        this.listener = listener;
    }

    @Override
    public DataSource<Integer, GifItem> create() {
        return new PageKeyedDataSource<Integer, GifItem>() {
            @Override
            public void loadInitial(LoadInitialParams<Integer> params, LoadInitialCallback<Integer, GifItem> callback) {
                GifSearchResult page = load(0, params.requestedLoadSize);
                if (page != null) {
                    callback.onResult(page.getGifs(), null, nextKey(0, page));
                }
            }

            @Override
            public void loadAfter(LoadParams<Integer> params, LoadCallback<Integer, GifItem> callback) {
                GifSearchResult page = load(params.key, params.requestedLoadSize);
                if (page != null) {
                    callback.onResult(page.getGifs(), nextKey(params.key, page));
                }
            }

            // Left empty because loadInitial passes null as the previous key, so paging never asks
            // for earlier pages.
            @Override
            public void loadBefore(LoadParams<Integer> params, LoadCallback<Integer, GifItem> callback) {
            }
        };
    }

    /** The page at this offset, null when the request fails or brings no list. */
    private GifSearchResult load(int offset, int size) {
        // Called before the request so that the started/finished pair brackets the whole network
        // call.
        listener.onLoadStarted();
        try {
            // The response is returned here on the paging thread; a null body is treated as a
            // failed page on the next line.
            GifSearchResult page = GifRepository.Companion.getInstance().fetchSearchResults(tag, size, offset).body();
            return page == null || page.getGifs() == null ? null : page;
        } catch (Exception e) {
            return null;
        } finally {
            // The finally block runs on success, on a null page and on an exception alike, so
            // every onLoadStarted is matched by one onLoadFinished.
            listener.onLoadFinished();
        }
    }

    /** The next page's offset; none once the server's next offset stops advancing or a page is empty. */
    private static Integer nextKey(int offset, GifSearchResult page) {
        List<GifItem> gifs = page.getGifs();
        // getGifs is non-null here because load returns null otherwise. For example, a page loaded
        // at offset 20 with a server next offset of 40 gives key 40. A next offset of 20 or 0
        // gives null, so a server that repeats an offset cannot make the paging loop.
        return gifs.isEmpty() || page.getNext_offset() <= offset ? null : page.getNext_offset();
    }
}
