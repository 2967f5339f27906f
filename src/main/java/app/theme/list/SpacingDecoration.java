/*
 * Sets the spacing around each item of a RecyclerView grid by filling the item's offset rectangle.
 * RecyclerView calls getItemOffsets for each child during layout, and the method works out the
 * item's column from its adapter position. It then splits the spacing between neighbouring
 * columns, with or without outer edges.
 */
package app.theme.list;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;

    public SpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }


    @Override
    public void getItemOffsets(@NotNull Rect outRect, @NotNull View view, @NotNull RecyclerView parent, @NotNull RecyclerView.State state) {
        Intrinsics.checkParameterIsNotNull(outRect, "outRect");
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        Intrinsics.checkParameterIsNotNull(state, "state");
        int position = parent.getChildAdapterPosition(view);
        // The column is the position modulo spanCount, which assumes each item takes one cell and
        // rows fill from left to right.
        int column = position % this.spanCount;
        // Split the spacing evenly between neighbouring columns of the grid
        if (includeEdge) {
            // Worked example with spanCount 2 and spacing 30: column 0 gets left 30 and right 15,
            // and column 1 gets left 15 and right 30, so the outer edges and the shared gap are
            // each 30.
            outRect.left = this.spacing - column * this.spacing / this.spanCount;
            outRect.right = (column + 1) * this.spacing / this.spanCount;
            // Only the first row gets top spacing, because every later row already sits below the
            // bottom spacing of the row above it.
            if (position < this.spanCount) {
                outRect.top = this.spacing;
            }

            outRect.bottom = this.spacing;
        } else {
            // Without edges, the outer sides get 0: with spanCount 2 and spacing 30, column 0 gets
            // 0 and 15, and column 1 gets 15 and 0.
            outRect.left = column * this.spacing / this.spanCount;
            outRect.right = this.spacing - (column + 1) * this.spacing / this.spanCount;
            if (position >= this.spanCount) {
                outRect.top = this.spacing;
            }
        }
    }
}
