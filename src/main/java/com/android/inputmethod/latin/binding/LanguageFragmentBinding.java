/*
 * Looks up, once by id under the root, the list of added languages, the multi-typing check box and
 * the two add buttons. An id missing from the layout leaves its field null, and nothing is ever
 * rebound.
 */
package com.android.inputmethod.latin.binding;

import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import io.megaapp.keyboard.ledrgb.pro.R;

/**
 * Binding for fragment_language_added: the added languages, the multi-typing box and the add
 * buttons.
 */
public class LanguageFragmentBinding extends LayoutViewsBinding {
    public final RecyclerView recyclerView;
    public final CheckBox resetCheckBox;
    public final View addSingleButton;
    public final View addMultiButton;

    public LanguageFragmentBinding(Object bindingComponent, View root) {
        super(bindingComponent, root);
        recyclerView = root.findViewById(R.id.recyclerView);
        resetCheckBox = root.findViewById(R.id.reset_check_box);
        addSingleButton = root.findViewById(R.id.add_single_button);
        addMultiButton = root.findViewById(R.id.add_multi_button);
    }
}
