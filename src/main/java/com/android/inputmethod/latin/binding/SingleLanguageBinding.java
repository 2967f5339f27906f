/*
 * Looks up, once by id, the name, subtitle and delete icon of one added-language row. The views
 * are then filled directly, because this binding never rebinds.
 */
package com.android.inputmethod.latin.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.megaapp.keyboard.ledrgb.pro.R;

/**
 * Binding for viewholder_added_single: one added language.
 */
public class SingleLanguageBinding extends LayoutViewsBinding {
    public final TextView name;
    public final TextView subtitle;
    public final ImageView deleteIcon;

    public SingleLanguageBinding(Object bindingComponent, View root) {
        super(bindingComponent, root);
        name = root.findViewById(R.id.name);
        subtitle = root.findViewById(R.id.subtitle);
        deleteIcon = root.findViewById(R.id.delete_icon);
    }
}
