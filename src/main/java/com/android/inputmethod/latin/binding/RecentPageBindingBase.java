/*
 * Base binding type for the recent page. The constructor receives a RecyclerView but keeps no
 * field for it, forwarding only the shared arguments to ViewDataBinding.
 */
package com.android.inputmethod.latin.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecentPageBindingBase extends ViewDataBinding {

    protected RecentPageBindingBase(Object bindingComponent, View root, int localFieldCount
            , RecyclerView recyclerView
    ) {
        super(bindingComponent, root, localFieldCount);

    }
}
