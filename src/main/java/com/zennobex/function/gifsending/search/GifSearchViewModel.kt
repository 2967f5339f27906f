package com.zennobex.function.gifsending.search

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.zennobex.function.gifsending.dataclass.GifItem

/**
 * Holds the search state and the paged GIF list, and receives the data source's no-network and
 * no-result callbacks.
 */
class GifSearchViewModel(application: Application) : AndroidViewModel(application), GifSearchDataSource.GifSearchListener {
    private val dataSourceFactory = GifSearchDataSource.GifSearchDataSourceFactory(this)
    private var gifItemsLiveData : LiveData<PagedList<GifItem>>? = null
    private val searchState = MutableLiveData<Int>()

    fun setState(state:Int) {
        // an empty result right after a network failure keeps the failure state
        if(searchState.value !=null && searchState.value == DataLoadState.NO_NETWORK && state ==  DataLoadState.NO_RESULTS) {
            return;
        }

        searchState.postValue(state)
    }

    fun onQueryTextChanged(newText: CharSequence) {
        setState( if(newText.toString() != "") DataLoadState.USER_INPUT else DataLoadState.NONE)
    }

    fun search(query: String) {
        setState(DataLoadState.LOADING)
        // The keyword goes on the factory before the current source is invalidated, because
        // invalidating makes the paged list ask the factory for a new source. With no list delivered yet,
        // the pending first load reads the new keyword.
        dataSourceFactory.keyword =  query
        gifItemsLiveData?.value?.dataSource?.invalidate()
    }

    override fun onNoNetwork() {
        setState(DataLoadState.NO_NETWORK)
    }

    override fun onNoResults() {
        setState(DataLoadState.NO_RESULTS)
    }

    fun getGifItems() : LiveData<PagedList<GifItem>> {
        // Built once, on first call. Later calls return the same LiveData, so every observer
        // follows the same list.
        if(gifItemsLiveData == null) {
            // Results load in pages of 10 items.
            val config = PagedList.Config.Builder().setPageSize(10).build()
            gifItemsLiveData = LivePagedListBuilder<Int, GifItem>(dataSourceFactory, config).build()
        }

        return gifItemsLiveData as LiveData<PagedList<GifItem>>
    }

    fun getKeyword() :String {
        return dataSourceFactory.keyword
    }

    fun getSearchState() : MutableLiveData<Int> {
        return searchState
    }
}
