/*
 * Base binding type for a locale list row. It holds four final view references (an image button, a
 * display-name text, the root layout and a locale-or-layout-name text), each assigned once from
 * constructor arguments a subclass supplies from its slot array.
 */
package com.android.inputmethod.latin.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class LocaleItemBindingBase extends ViewDataBinding {
    public final ImageView button;
    public final TextView displayName;
    public final RelativeLayout rootLayout;
    public final TextView localeOrLayoutName;

    protected LocaleItemBindingBase(Object bindingComponent, View root, int localFieldCount
            , ImageView button
            , TextView displayName
            , RelativeLayout rootLayout
            , TextView localeOrLayoutName
    ) {
        super(bindingComponent, root, localFieldCount);

        this.button = button;
        this.displayName = displayName;
        this.rootLayout = rootLayout;
        this.localeOrLayoutName = localeOrLayoutName;
    }
}
