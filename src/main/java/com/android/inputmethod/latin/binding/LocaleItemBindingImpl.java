/*
 * Concrete locale-row binding. The public constructor collects four views into a slot array, and
 * the private one hands them to the base class, clears the root layout's tag, registers the
 * binding on the root view and marks it dirty. With no bound variables, a rebind only resets the
 * flag.
 */
package com.android.inputmethod.latin.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import io.megaapp.keyboard.ledrgb.pro.R;

public class LocaleItemBindingImpl extends LocaleItemBindingBase {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        viewsWithIds.put(R.id.btn, 1);
        viewsWithIds.put(R.id.displayName, 2);
        viewsWithIds.put(R.id.localeOrLayoutName, 3);
    }

    public LocaleItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 4 is the slot array length, covering the indices 0 to 3 cast below.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, includes, viewsWithIds));
    }

    private LocaleItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (ImageView) bindings[1]
                , (TextView) bindings[2]
                , (RelativeLayout) bindings[0]
                , (TextView) bindings[3]
        );
        this.rootLayout.setTag(null);
        // Stores this binding on the root view so that DataBindingUtil.getBinding(root) can return
        // it later.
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
     * Every bit starts set; the constructor then narrows the value to 0x1.
     */
    private long dirtyFlags = -1;
}
