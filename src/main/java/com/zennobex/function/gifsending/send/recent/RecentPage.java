/*
 * Shows the view model's recent GIFs in a grid inside a picker view. setup binds this view to the
 * lifecycle owner and view model, builds an adapter whose clicks go to the caller's listener, and
 * attaches it to the recycler view. Each time the recent-GIF live data emits, the adapter's own
 * list is refilled with the emitted items and the whole grid is redrawn.
 */
package com.zennobex.function.gifsending.send.recent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.binding.RecentPageBindingImpl;
import com.android.inputmethod.latin.databinding.ViewholderGifSearchBinding;
import com.zennobex.function.gifsending.dataclass.GifItem;
import com.zennobex.function.gifsending.search.GifSearchAdapter;
import com.zennobex.function.gifsending.search.GifViewHolder;

import java.util.ArrayList;
import java.util.List;

import app.gif.picker.GifClickListener;
import app.gif.picker.GifPickerView;
import app.gif.picker.GifViewModel;
import io.megaapp.keyboard.ledrgb.pro.R;

/**
 * View for displaying recently sent GIFs.
 */
public final class RecentPage extends GifPickerView {
    public RecentPage(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /** Shows the recent GIFs, most recent first, and follows the list as GIFs are sent. */
    public void setup(LifecycleOwner owner, GifViewModel viewModel, GifClickListener listener) {
        bind(owner, viewModel);
        new RecentPageBindingImpl(null, this);
        // The adapter's three-argument click callback is narrowed to the picker's two-argument
        // one, so the clicked position is dropped.
        RecentAdapter adapter = new RecentAdapter((view, gif, position) -> listener.onGifSelected(view, gif));
        showGrid(findViewById(R.id.recycler_view), adapter);
        viewModel.getRecentGifs().observe(owner, gifs -> {
            // the view model hands on the same list each time, changed in place
            adapter.gifs.clear();
            // Copying into the adapter's own list means the grid changes only here, when an
            // emission arrives; an empty emission empties the grid.
            adapter.gifs.addAll(gifs);
            // No per-item diff is worked out, so every visible holder is rebound on each emission.
            adapter.notifyDataSetChanged();
        });
    }

    /**
     * Grid adapter backed by a private list that only the observer in setup fills; each cell
     * reuses the search result layout and holder.
     */
    private static final class RecentAdapter extends RecyclerView.Adapter<GifViewHolder> {
        private final List<GifItem> gifs = new ArrayList<>();
        private final GifSearchAdapter.GifClickListener listener;

        RecentAdapter(GifSearchAdapter.GifClickListener listener) {
            this.listener = listener;
        }

        @Override
        public GifViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GifViewHolder(ViewholderGifSearchBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(GifViewHolder holder, int position) {
            // The holder gets the item, the click listener and its position, so a click can report
            // which cell was chosen.
            holder.bind(gifs.get(position), listener, position);
        }

        @Override
        public int getItemCount() {
            return gifs.size();
        }
    }
}
