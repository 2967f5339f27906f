/*
 * Concrete binding for the GIF tabs layout. It maps four view slots, passes the pager, root layout
 * and tab layout to the base class, and keeps slot 0 as a GifPage. No variables are bound, so
 * executeBindings only clears the dirty flag that invalidateAll sets.
 */
package com.android.inputmethod.latin.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zennobex.function.gifsending.send.gif.GifPage;

import io.megaapp.keyboard.ledrgb.pro.R;

public class GifTabsBindingImpl extends GifTabsBindingBase {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        // Only the tab layout and the pager are looked up by id; slots 0 and 1 have no entry here.
        viewsWithIds.put(R.id.tab_layout, 2);
        viewsWithIds.put(R.id.gif_view_pager, 3);
    }

    public GifTabsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, includes, viewsWithIds));
    }

    private GifTabsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (ViewPager) bindings[3]
                , (RelativeLayout) bindings[1]
                , (TabLayout) bindings[2]
        );
        // The view in slot 0 must be a GifPage, or this cast throws ClassCastException during
        // construction.
        this.gifPage = (GifPage) bindings[0];
        this.gifPage.setTag(null);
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
     * Holds -1 until the constructor's invalidateAll replaces it with 0x1.
     */
    private long dirtyFlags = -1;
    private final GifPage gifPage;
}
