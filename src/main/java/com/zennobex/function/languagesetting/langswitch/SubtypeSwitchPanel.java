/*
 * Builds the panel's view each time it is created. A fresh view model is refreshed and its current
 * rows are read once into the adapter, with no observer attached. The panel itself is the
 * adapter's listener, and both callbacks hand the choice to LanguageManager before closing the
 * panel.
 */
package com.zennobex.function.languagesetting.langswitch;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennobex.keyboardview.theme.KeyboardThemeManager;

import app.ime.language.LanguageManager;
import app.ime.language.LanguageRow;
import app.language.list.LanguageViewModel;
import io.megaapp.keyboard.ledrgb.pro.R;
import keyboard.strip.panel.KeyboardPanel;

/**
 * The language switch in the keyboard's place: the added languages (the groups while typing several
 * at once), the current one checked. A tap makes one current, a layout picked in a row switches
 * its layout too; either way the keyboard comes back in it.
 */
public class SubtypeSwitchPanel extends KeyboardPanel implements SubtypeSwitchListener {

    @Override
    protected View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.keyboard_subtype_switch, null);
        KeyboardThemeManager.getInstance().applyTitleStyle(view.findViewById(R.id.subtype_switch_title));
        LanguageViewModel languages = new LanguageViewModel();
        languages.refresh();
        SubtypeSwitchAdapter adapter = new SubtypeSwitchAdapter(this);
        // Shows whatever rows the live data holds right after refresh; later changes do not reach
        // this adapter.
        adapter.setSubtypes(languages.getRows().getValue());
        RecyclerView list = view.findViewById(R.id.subtype_switch_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onSubtypeClicked(LanguageRow row) {
        // The selection is set before close, so the keyboard that comes back already uses it.
        LanguageManager.getInstance().setSelection(row);
        close();
    }

    @Override
    public void onSubtypeChanged(LanguageRow row, String layout) {
        LanguageManager.getInstance().setSelectionLayout(row, layout);
        close();
    }
}
