/*
 * Names the GIF search page's load states as int constants from 0 to 5.
 */
package com.zennobex.function.gifsending.search

/**
 * The states of the GIF search page; each shows one of its areas.
 */
object DataLoadState {
    const val NONE = 0
    const val USER_INPUT = 1
    const val LOADING = 2
    const val LOADED = 3
    const val NO_RESULTS = 4
    const val NO_NETWORK = 5
}
