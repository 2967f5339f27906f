/*
 * Declares the key sound row's binding: the name label, the choose icon and the item shown. Its
 * inflate entry builds the row from item_key_sound with the default binding component.
 */
package com.android.inputmethod.latin.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import keysound.repository.model.KeySoundItem;

import io.megaapp.keyboard.ledrgb.pro.R;

/**
 * Abstract binding for one key sound row, with an item variable.
 */
public abstract class ItemKeySoundBinding extends ViewDataBinding {
    public final TextView tvKeySoundName;
    public final ImageView ivKeySoundChoose;
    /**
     * Read by the implementation's executeBindings and set only through setItem.
     */
    protected KeySoundItem mItem;

    protected ItemKeySoundBinding(Object bindingComponent, View root, int localFieldCount
            , TextView tvKeySoundName
            , ImageView ivKeySoundChoose
    ) {
        super(bindingComponent, root, localFieldCount);
        this.tvKeySoundName = tvKeySoundName;
        this.ivKeySoundChoose = ivKeySoundChoose;
    }

    public static ItemKeySoundBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return (ItemKeySoundBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_key_sound, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Implementations store the item and schedule a rebind, so the row's text changes only when
     * that rebind runs.
     */
    public abstract void setItem(KeySoundItem item);
}
