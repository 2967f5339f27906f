/*
 * Shows a list of drawable resource IDs as image pages in a RecyclerView, with one ImageView per
 * item stretched with FIT_XY. onCreateViewHolder inflates the item layout. onBindViewHolder then
 * sets the image for the item's list index and hooks a click that reports that index to the
 * listener given through setOnItemClickListener.
 */
package com.zennobex.function.keyboardrender.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennobex.ui.bannerrecycleview.BannerRecycleView;

import io.megaapp.keyboard.ledrgb.pro.R;

import java.util.List;

public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerViewHolder> {

    private Context context;
    /**
     * Drawable resource IDs in display order; a null list is treated like an empty one, giving no
     * items and no binding.
     */
    private List<Integer> imageResources;
    /**
     * This field is read when a click happens, not when an item is bound, so it may be set or
     * replaced after binding; while it is null, clicks are ignored.
     */
    private BannerRecycleView.OnItemClickListener listener;

    public BannerAdapter(Context context, List<Integer> imageResources) {
        this.context = context;
        this.imageResources = imageResources;
    }

    public void setOnItemClickListener(BannerRecycleView.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (imageResources != null) {
            return imageResources.size();
        }
        return 0;
    }


    @Override
    public void onBindViewHolder(BannerViewHolder holder, int adapterPosition) {
        if (imageResources == null || imageResources.isEmpty()) {
            return;
        }
        // Wraps the adapter position onto the list: position 5 with 3 images gives index 2. The
        // click reports this list index, not the adapter position.
        int position = adapterPosition % imageResources.size();
        holder.imageView.setImageDrawable(context.getResources().getDrawable(imageResources.get(position)));
        holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_led_keyboard_banner, viewGroup, false);
        return new BannerViewHolder(view);
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        BannerViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
        }
    }
}
