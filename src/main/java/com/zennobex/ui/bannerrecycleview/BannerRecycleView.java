/*
 * A RecyclerView fixed to a horizontal, left-to-right list whose scrolling settles on a single
 * banner, with a listener type that reports taps by adapter position.
 */
package com.zennobex.ui.bannerrecycleview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/** A horizontal row of banners that stops on one banner at a time. */
public class BannerRecycleView extends RecyclerView {

    /** A banner was tapped: its position in the adapter's list. */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public BannerRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The snap helper makes a fling end centered on one item instead of between two.
        new PagerSnapHelper().attachToRecyclerView(this);
    }
}
