/*
 * Binds one row of the switch list. bindRow sets the shared parts: both texts in the current
 * keyboard theme's style, the check and the row tap. bind adds the layout-set tap for a single
 * language. Every tap is reported to the base class's switchCallback.
 */
package com.zennobex.function.languagesetting.langswitch;

import android.view.View;
import android.widget.TextView;

import com.zennobex.keyboardview.theme.KeyboardThemeManager;

import app.ime.language.Language;
import app.ime.language.LanguageManager;
import app.ime.language.LanguageRow;
import app.language.list.BaseLanguageViewHolder;
import io.megaapp.keyboard.ledrgb.pro.R;

import java.util.Arrays;

/**
 * A language in the switch list: its name, its layout set and a check when it is the current one.
 * A tap on the row switches to it; a tap on the layout set, when it has several, switches to the
 * next one.
 */
public class SingleSwitchViewHolder extends BaseLanguageViewHolder<LanguageRow> {

    public SingleSwitchViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(LanguageRow row, int itemCount) {
        Language language = row.getLanguage();
        TextView layout = bindRow(row, language.getDisplayName(), language.getDescription(),
                language.equals(LanguageManager.getInstance().getCurrentLanguage()));
        String[] layouts = language.getLayouts();
        // Setting null when there are fewer than two layouts also clears a listener left by an
        // earlier bind of this recycled holder. The next layout wraps around: with {qwerty,
        // azerty, qwertz} and azerty in use, (1 + 1) % 3 gives qwertz, and from qwertz, (2 + 1) %
        // 3 gives qwerty. A name not found gives index -1, so the first layout is picked.
        layout.setOnClickListener(layouts.length < 2 ? null : v -> switchCallback.onSubtypeChanged(row,
                layouts[(Arrays.asList(layouts).indexOf(language.getLayoutSetName()) + 1) % layouts.length]));
    }

    /** Shows the row's texts in the keyboard theme; a tap switches to it. Returns the subtitle. */
    protected TextView bindRow(LanguageRow row, String name, String subtitle, boolean current) {
        TextView nameView = itemView.findViewById(R.id.subtype_switch_name);
        TextView subtitleView = itemView.findViewById(R.id.subtype_switch_subtitle);
        nameView.setText(name);
        subtitleView.setText(subtitle);
        KeyboardThemeManager.getInstance().applyTextStyle(nameView);
        KeyboardThemeManager.getInstance().applyTextStyle(subtitleView);
        // INVISIBLE rather than GONE keeps the check's space, so checked and unchecked rows keep
        // the same layout.
        itemView.findViewById(R.id.subtype_switch_check).setVisibility(current ? View.VISIBLE : View.INVISIBLE);
        itemView.setOnClickListener(v -> switchCallback.onSubtypeClicked(row));
        return subtitleView;
    }
}
