/*
 * Paged RecyclerView adapter for GIF search results: it inflates a data-binding layout per row,
 * passes each item, the click listener and the position to GifViewHolder.bind, and cancels the
 * row's Glide load when the row is recycled. Change detection between pages comes from
 * GifItem.GifItemDiffUtils.
 */
package com.zennobex.function.gifsending.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.megaapp.keyboard.ledrgb.pro.R;
import com.android.inputmethod.latin.databinding.ViewholderGifSearchBinding;
import com.zennobex.function.gifsending.dataclass.GifItem;
import com.zennobex.ui.VtRatioImageView;

import androidx.paging.PagedListAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class GifSearchAdapter extends PagedListAdapter<GifItem, GifViewHolder> {
    private final GifClickListener listener;

    public GifSearchAdapter(Context context, GifClickListener listener) {
        // The diff callback decides which rows rebind when a new paged list is submitted.
        super(GifItem.GifItemDiffUtils.INSTANCE);
        this.listener = listener;
    }

    @Override
    public GifViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ViewholderGifSearchBinding binding = ViewholderGifSearchBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false);
        return new GifViewHolder(binding);
    }

    @Override
    public void onViewRecycled(GifViewHolder holder) {
        // Clearing the image view's Glide request stops a pending load from landing in a row that
        // is already reused for another item, and releases its drawable.
        RequestManager requestManager = Glide.with(holder.itemView.getContext());
        requestManager.clear((VtRatioImageView) holder.itemView.findViewById(R.id.viewholder_gif_search_image_view));
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(GifViewHolder holder, int position) {
        // getItem also tells the paged list which position is in use, which is what triggers
        // loading of the next page near the end.
        holder.bind(getItem(position), listener, position);
    }

    static {
        new GifSearchAdapter.Companion(null);
    }

    /**
     * Called on a tap with the tapped view, its item and its adapter position.
     */
    public interface GifClickListener {
        void onGifClick(View view, GifItem gifItem, int position);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
