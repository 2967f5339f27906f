/*
 * Turns this view into one category's paged GIF grid once setup is called. The base view is bound
 * to the view model. A data binding over this view supplies the RecyclerView, which the base view
 * shows with a GifSearchAdapter. The view model's paged list for the tag then feeds that adapter
 * for as long as the owner lives.
 */
package com.zennobex.function.gifsending.send.gif;

import android.content.Context;
import android.util.AttributeSet;

import androidx.lifecycle.LifecycleOwner;

import com.android.inputmethod.latin.binding.GifRecyclerBindingImpl;
import com.zennobex.function.gifsending.search.GifSearchAdapter;

import app.gif.picker.GifClickListener;
import app.gif.picker.GifPickerView;
import app.gif.picker.GifViewModel;

/**
 * The page of one GIF category: its GIFs in a grid, loaded page by page as it scrolls.
 */
public final class GifRecyclerViewLayout extends GifPickerView {

    public GifRecyclerViewLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /** Shows the GIFs the search term finds; a tap tells the listener. */
    public void setup(LifecycleOwner owner, GifViewModel viewModel, String tag, GifClickListener listener) {
        bind(owner, viewModel);
        // The adapter's position argument is dropped; the listener gets only the tapped view and
        // the GIF.
        GifSearchAdapter adapter = new GifSearchAdapter(getContext(), (view, gif, position) -> listener.onGifSelected(view, gif));
        showGrid(new GifRecyclerBindingImpl(null, this).recyclerView, adapter);
        viewModel.pagedGifsFor(tag).observe(owner, adapter::submitList);
    }
}
