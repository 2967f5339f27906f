/*
 * Binds one GIF search row: it passes the item, listener and position into the data binding, sizes
 * the image view to the nano GIF's aspect ratio, shows a progress layout and loads the nano GIF
 * with Glide. The progress layout is hidden again once Glide reports the resource ready. The
 * adapter clears this Glide request when the row is recycled.
 */
package com.zennobex.function.gifsending.search;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.megaapp.keyboard.ledrgb.pro.R;
import com.android.inputmethod.latin.databinding.ViewholderGifSearchBinding;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.zennobex.function.gifsending.dataclass.GifItem;
import com.zennobex.ui.VtRatioImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

public final class GifViewHolder extends RecyclerView.ViewHolder {
    private final ViewholderGifSearchBinding binding;

    public GifViewHolder(ViewholderGifSearchBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
        // The loading text is hidden once at creation; bind never shows it again.
        binding.executePendingBindings();
        TextView loadingWaitingText = this.itemView.findViewById(R.id.loading_waiting_text);
        loadingWaitingText.setVisibility(View.GONE);
    }

    public final void bind(GifItem gifItem, GifSearchAdapter.GifClickListener listener, int position) {
        binding.setGifItem(gifItem);
        binding.setListener(listener);
        binding.setPosition(position);
        // Runs the binding now rather than on the next frame, so the row shows its new item before
        // the image load starts.
        binding.executePendingBindings();

        // Index 0 is the width and index 1 the height of the first media entry's nano GIF; for
        // example 220 by 124 gives a ratio of about 1.77.
        float width = (float) gifItem.getMedia().get(0).getNanoGif().getDims().get(0);
        float height = (float) gifItem.getMedia().get(0).getNanoGif().getDims().get(1);

        ((VtRatioImageView) this.itemView.findViewById(R.id.viewholder_gif_search_image_view)).setAspectRatio(width / height);
        RelativeLayout layout = this.itemView.findViewById(R.id.viewholder_gif_search_progress_layout);
        // Shown on each bind because a recycled row may still have it hidden from its previous
        // item.
        layout.setVisibility(View.VISIBLE);
        RequestBuilder<GifDrawable> requestBuilder = Glide.with(this.itemView.getContext()).asGif();
        requestBuilder.load(gifItem.getUrl(GifItem.MediaBean.Companion.getTYPE_NANO()));

        // With memory and disk caching turned off, each bind downloads the GIF again; RGB_565 uses
        // 2 bytes per pixel instead of the 4 of ARGB_8888.
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(true)
                .format(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.NONE);

        RequestBuilder<GifDrawable> builder = requestBuilder.apply(options.centerCrop());
        builder.listener(new RequestListener<GifDrawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                // Returning false lets Glide handle the failure normally; the progress layout
                // stays visible.
                return false;
            }

            @Override
            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                // Returning false afterwards lets Glide still put the drawable into the image
                // view.
                RelativeLayout layout = GifViewHolder.this.itemView.findViewById(R.id.viewholder_gif_search_progress_layout);
                layout.setVisibility(View.GONE);
                return false;
            }
        });
        builder.into((VtRatioImageView) this.itemView.findViewById(R.id.viewholder_gif_search_image_view));
    }
}
