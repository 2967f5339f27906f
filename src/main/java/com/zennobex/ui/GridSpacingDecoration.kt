package com.zennobex.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Offsets assume a StaggeredGridLayoutManager. Full-span items get none, and the last spanCount
 * positions get bottom spacing.
 */
class GridSpacingDecoration(private val spanCount: Int, private val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val layoutParams = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
        if(layoutParams.isFullSpan) {
            outRect.set(0, 0, 0, 0)
            return
        }
        val spanIndex = layoutParams.spanIndex
        val position = layoutParams.viewLayoutPosition
        val itemCount = parent.adapter!!.itemCount
        val isLeftItem = spanIndex == 0
        val isRightItem = spanIndex == spanCount - 1
        val isTopRow = position < spanCount
        val isBottomRow = position >= itemCount - spanCount
        // Outer edges get the full spacing and inner edges half of it. With spacing 16, the edges
        // get 16 and the gap between columns, or between rows, is 8 + 8.
        val left = if(isLeftItem) spacing else spacing / 2
        val right = if(isRightItem) spacing else spacing / 2
        val top = if(isTopRow) spacing else spacing / 2
        val bottom = if(isBottomRow) spacing else spacing / 2
        outRect.set(left, top, right, bottom)
    }
}
