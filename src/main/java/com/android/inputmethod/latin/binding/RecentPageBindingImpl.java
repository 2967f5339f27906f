/*
 * Concrete binding for the recent page. It maps two view slots, passes the recycler view in slot 1
 * to the base class and keeps slot 0 as a RecentPage. No variables are bound, so executeBindings
 * only resets the dirty flag that invalidateAll sets.
 */
package com.android.inputmethod.latin.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zennobex.function.gifsending.send.recent.RecentPage;

import io.megaapp.keyboard.ledrgb.pro.R;

public class RecentPageBindingImpl extends RecentPageBindingBase {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        viewsWithIds.put(R.id.recycler_view, 1);
    }

    public RecentPageBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 2 is the slot count: slot 0 holds the page and slot 1 holds the recycler view from the
        // id table.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, includes, viewsWithIds));
    }

    private RecentPageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (RecyclerView) bindings[1]
        );
        // The view in slot 0 must be a RecentPage, or this cast throws ClassCastException during
        // construction.
        this.recentPage = (RecentPage) bindings[0];
        this.recentPage.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    private long dirtyFlags = -1;
    private final RecentPage recentPage;
}
