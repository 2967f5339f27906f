/*
 * Looks up, once by id, the views of one multi-typing group row: its name, the nested list that
 * shows its languages and the remove button. Nothing here rebinds, so the row's content is set
 * directly on these views.
 */
package com.android.inputmethod.latin.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.megaapp.keyboard.ledrgb.pro.R;

/**
 * Binding for viewholder_added_multi: a multi-typing group and its languages.
 */
public class MultiLanguageBinding extends LayoutViewsBinding {
    public final TextView name;
    public final RecyclerView childList;
    public final ImageView removeButton;

    public MultiLanguageBinding(Object bindingComponent, View root) {
        super(bindingComponent, root);
        name = root.findViewById(R.id.name);
        childList = root.findViewById(R.id.child_list);
        removeButton = root.findViewById(R.id.remove_button);
    }
}
