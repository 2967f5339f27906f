/*
 * Fills a key sound row's name from its KeySoundItem. Construction maps the row into three slots,
 * with the root at 0 and the two views found by id, and then marks the binding dirty. Each setItem
 * marks it dirty again, and the next executeBindings reads the item and writes its name.
 */
package com.android.inputmethod.latin.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import keysound.repository.model.KeySoundItem;

import io.megaapp.keyboard.ledrgb.pro.R;

/**
 * Binds a KeySoundItem's name to its row.
 */
public class ItemKeySoundBindingImpl extends ItemKeySoundBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        // Slot 0 is the root, so the name label and the choose icon take slots 1 and 2.
        viewsWithIds.put(R.id.tv_key_sound_name, 1);
        viewsWithIds.put(R.id.iv_key_sound_choose, 2);
    }

    public ItemKeySoundBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, includes, viewsWithIds));
    }

    private ItemKeySoundBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (TextView) bindings[1]
                , (ImageView) bindings[2]
        );
        ((View) bindings[0]).setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    protected void executeBindings() {
        KeySoundItem item;
        // The flags are cleared and the item is read together under the lock. A setItem after this
        // block therefore leaves the binding dirty for another pass.
        synchronized (this) {
            this.dirtyFlags = 0;
            item = this.mItem;
        }
        // A null item sets null text, which leaves the name label empty.
        TextViewBindingAdapter.setText(this.tvKeySoundName, item != null ? item.getName() : null);
    }

    @Override
    public void setItem(KeySoundItem item) {
        this.mItem = item;
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    private long dirtyFlags = -1;
}
