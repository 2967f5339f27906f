/*
 * Wraps one language row nested in a multi-typing group and looks up its name label once by id; as
 * a binding without variables, it never rebinds.
 */
package com.android.inputmethod.latin.binding;

import android.view.View;
import android.widget.TextView;

import io.megaapp.keyboard.ledrgb.pro.R;

/**
 * Binding for viewholder_added_child: a language inside a multi-typing group.
 */
public class ChildLanguageBinding extends LayoutViewsBinding {
    public final TextView name;

    public ChildLanguageBinding(Object bindingComponent, View root) {
        super(bindingComponent, root);
        name = root.findViewById(R.id.name);
    }
}
