/*
 * Connects ItemTouchHelper long-press drags to LanguageAdapter. Each row crossed moves the item in
 * the adapter at once, while the drag's start and end positions are kept and reported a single
 * time on release. Swipe directions appear in the flags but swiping is switched off through the
 * adapter.
 */
package app.language.ui;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.language.list.LanguageAdapter;

public class LanguageDragCallback extends ItemTouchHelper.Callback {
    /**
     * -1 means no drag is in progress; clearView resets both fields to it.
     */
    private int fromPosition = -1;
    private int toPosition = -1;

    private final LanguageAdapter adapter;

    public LanguageDragCallback(LanguageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public float getMoveThreshold(RecyclerView.ViewHolder viewHolder) {
        // A dragged row must cover three quarters of its size over another row before they swap.
        return 0.75f;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return adapter.isSwipeEnabled();
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return adapter.isDragEnabled();
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.UP
                | ItemTouchHelper.DOWN;
        final int swipeFlags = ItemTouchHelper.START
                | ItemTouchHelper.END;

        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        // Remember where the drag started; the listener is told once it ends
        if (fromPosition == -1) fromPosition = source.getAdapterPosition();
        // Example: dragging row 0 down two places calls onMove for 0 to 1 and then 1 to 2.
        // fromPosition stays 0, toPosition ends at 2, and clearView reports one move from 0 to 2.
        toPosition = target.getAdapterPosition();
        adapter.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder,
                          int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);

        if (viewHolder == null) { return; }

        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            viewHolder.itemView.setSelected(true);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // A drag that ends where it began reports nothing.
        if (fromPosition != -1 && toPosition != -1
                && fromPosition != toPosition) {
            adapter.reportMoved(fromPosition, toPosition);
        }

        toPosition = -1;
        fromPosition = -1;

        viewHolder.itemView.setSelected(false);
    }
}
