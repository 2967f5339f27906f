/*
 * Base binding type holding the two views a subclass pulls out of its inflated layout: the root
 * RelativeLayout and the RecyclerView. Both are final and set once by the constructor.
 */
package com.android.inputmethod.latin.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class GifRecyclerBindingBase extends ViewDataBinding {
    public final RelativeLayout rootLayout;
    public final RecyclerView recyclerView;

    protected GifRecyclerBindingBase(Object bindingComponent, View root, int localFieldCount
            , RelativeLayout rootLayout
            , RecyclerView recyclerView
    ) {
        super(bindingComponent, root, localFieldCount);

        this.rootLayout = rootLayout;
        this.recyclerView = recyclerView;
    }
}
