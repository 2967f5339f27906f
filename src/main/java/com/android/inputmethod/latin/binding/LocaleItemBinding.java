/*
 * Binding for a locale list row. It maps four view slots and gives the button, display name, root
 * layout and locale-or-layout name to the base class. It binds no variables, so executeBindings
 * just clears the dirty flag.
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

public class LocaleItemBinding extends LocaleItemBindingBase {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        // Slot indices 1 to 3 come from these ids. The root layout in slot 0 has no id entry and
        // is the only view whose tag is cleared.
        viewsWithIds.put(R.id.btn, 1);
        viewsWithIds.put(R.id.displayName, 2);
        viewsWithIds.put(R.id.localeOrLayoutName, 3);
    }

    public LocaleItemBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, includes, viewsWithIds));
    }

    private LocaleItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (ImageView) bindings[1]
                , (TextView) bindings[2]
                , (RelativeLayout) bindings[0]
                , (TextView) bindings[3]
        );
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
     * Holds -1 until invalidateAll in the constructor sets 0x1; hasPendingBindings then stays true
     * until the next executeBindings.
     */
    private long dirtyFlags = -1;
}
