/*
 * Gives layouts without variables a ViewDataBinding whose rebind hooks all do nothing, so the data
 * binding machinery never finds pending work for them.
 */
package com.android.inputmethod.latin.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Base of the bindings of layouts that bind no variables: they only hand out the layout's views,
 * so there is never anything to rebind.
 */
abstract class LayoutViewsBinding extends ViewDataBinding {

    LayoutViewsBinding(Object bindingComponent, View root) {
        // With zero local fields, no observable is ever watched.
        super(bindingComponent, root, 0);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
    }
}
