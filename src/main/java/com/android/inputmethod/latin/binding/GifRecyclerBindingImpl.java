/*
 * Concrete binding for the GIF recycler layout. The public constructor collects the root's views
 * into a three-slot array, and the private one hands slots 1 and 2 to the base class, keeps slot 0
 * and marks the whole binding dirty. No variables are bound, so a rebind only clears the dirty
 * flag.
 */
package com.android.inputmethod.latin.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zennobex.function.gifsending.send.gif.GifRecyclerViewLayout;

import io.megaapp.keyboard.ledrgb.pro.R;

public class GifRecyclerBindingImpl extends GifRecyclerBindingBase {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        // Only the recycler view is looked up by id, into slot 2; slots 0 and 1 have no entry in
        // this table.
        viewsWithIds.put(R.id.recycler_view, 2);
    }

    public GifRecyclerBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 3 is the slot array length, and it must exceed the largest slot index used below, 2.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, includes, viewsWithIds));
    }

    private GifRecyclerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (RelativeLayout) bindings[1]
                , (RecyclerView) bindings[2]
        );
        // The view in slot 0 must be a GifRecyclerViewLayout, or this cast throws
        // ClassCastException during construction.
        this.recyclerViewLayout = (GifRecyclerViewLayout) bindings[0];
        this.recyclerViewLayout.setTag(null);
        this.rootLayout.setTag(null);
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

    /**
     * Starts at -1 so every bit reads dirty; the constructor's invalidateAll then replaces it with
     * 0x1.
     */
    private long dirtyFlags = -1;
    private final GifRecyclerViewLayout recyclerViewLayout;
}
