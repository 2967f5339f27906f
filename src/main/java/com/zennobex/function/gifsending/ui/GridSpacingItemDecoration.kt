package com.zennobex.function.gifsending.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * 瀑布式网络布局，item间的间距
 */
class GridSpacingItemDecoration(private val spanCount: Int, private val spacing: Int) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Throws ClassCastException unless the RecyclerView uses a StaggeredGridLayoutManager.
        val lp = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
        if (lp.isFullSpan) {
            outRect.set(0, 0, 0, 0)
            return
        }
        val column: Int = lp.spanIndex
        val position: Int = lp.viewLayoutPosition
        // Throws if no adapter is attached.
        val count = parent.adapter!!.itemCount
        val hasLeftEdge = column == 0
        val hasRightEdge = column == spanCount - 1
        val hasTopEdge = position < spanCount
        val hasBottomEdge = position >= count - spanCount
        // Inner sides get half spacing, so two neighbours (side by side or one above the other) add
        // up to one full spacing. With spacing 8 and 3 columns, column 0 gets left 8 and right 4.
        outRect.set(
            if (hasLeftEdge) spacing else spacing / 2,
            if (hasTopEdge) spacing else spacing / 2,
            if (hasRightEdge) spacing else spacing / 2,
            if (hasBottomEdge) spacing else spacing / 2
        )
    }
}
