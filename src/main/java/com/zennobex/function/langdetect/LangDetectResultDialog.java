/*
 * Shows a dialog that lists the distinct locales gathered from detected LocaleItems and lets the
 * user tick entries; Add enables every ticked locale. The constructor builds two parallel lists,
 * languages and checkedStates. The same list objects are handed to ResultAdapter, so a row tap
 * toggles the very entry that onClick later reads. onCreate inflates the content view and caps the
 * list height by orientation. Add walks the ticked entries in list order, registers each with
 * LanguageManager, picks a current language if none is set, logs the added locales, starts a
 * dictionary download and dismisses; Cancel only dismisses.
 */
package com.zennobex.function.langdetect;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennobex.common.ui.MaxHeightRecyclerView;
import com.zennobex.function.langdetect.domain.LocaleItem;
import com.zennobex.keyboardtrace.KeyboardTrace;

import app.ime.common.util.Prefs;
import app.util.ScreenUtils;
import app.dictionary.DictionaryManager;
import app.ime.language.LanguageNames;
import app.ime.language.LanguageManager;
import io.megaapp.keyboard.ledrgb.pro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class LangDetectResultDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Distinct locale strings shown as rows; index i here pairs with index i in checkedStates.
     */
    private ArrayList<String> languages = new ArrayList<>();
    /**
     * Tick state per row, created in the constructor with the same size as languages and changed
     * in place by ResultAdapter.
     */
    private ArrayList<Boolean> checkedStates;

    public LangDetectResultDialog(Context context, ArrayList<LocaleItem> localeItems) {
        super(context, R.style.CustomDialogTheme);
        // Collecting into a HashSet drops locales repeated across items, e.g. two items both
        // listing en give one row; row order follows the set's iteration, not the input order.
        Set<String> localeItemIds = new HashSet<>();
        for (LocaleItem localeItem : localeItems) {
            localeItemIds.addAll(localeItem.getLocales());
        }
        this.languages.addAll(localeItemIds);
        this.checkedStates = new ArrayList<>();
        // A lone candidate is pre-ticked so Add works with a single tap; with two or more
        // candidates, every row starts unticked.
        boolean isDefaultChecked = this.languages.size() == 1;
        for (String locale : this.languages) {
            checkedStates.add(isDefaultChecked);
        }
    }

    /**
     * Holds the three row views and forwards a tap on the whole row, with its current adapter
     * position, to the listener.
     */
    private static class ResultViewHolder extends RecyclerView.ViewHolder {
        ImageView checkBox;
        TextView displayName;
        TextView layoutSetName;

        interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

        public ResultViewHolder(final View itemView, final OnItemClickListener listener) {
            super(itemView);
            this.checkBox = itemView.findViewById(R.id.viewholder_lang_detect_result_check_box);
            this.displayName = itemView.findViewById(R.id.viewholder_lang_detect_result_display_name);
            this.layoutSetName = itemView.findViewById(R.id.viewholder_lang_detect_result_layout_set_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(itemView, ResultViewHolder.this.getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Binds rows from the dialog's own lists; it keeps references rather than copies, which is why
     * onClick sees the toggles made here.
     */
    private static class ResultAdapter extends RecyclerView.Adapter<ResultViewHolder> implements ResultViewHolder.OnItemClickListener {
        private ArrayList<String> items;
        private ArrayList<Boolean> checkedStates;

        public ResultAdapter(ArrayList<String> items, ArrayList<Boolean> checkedStates) {
            this.items = items;
            this.checkedStates = checkedStates;
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onItemClick(View v, int position) {
            // Flips the tick for the tapped row, e.g. false becomes true, then rebinds only that
            // row so its check icon updates.
            this.checkedStates.set(position, !this.checkedStates.get(position).booleanValue());
            notifyItemChanged(position);
        }

        @Override
        public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_lang_detect_result, parent, false), this);
        }

        @Override
        public void onBindViewHolder(ResultViewHolder holder, int position) {
            // Filled or outline check icon by tick state; the display name and layout-set name
            // both come from LanguageNames for the row's locale.
            holder.checkBox.setImageResource(this.checkedStates.get(position).booleanValue() ? R.drawable.ic_dialogfg_lang_detect_result_check_box : R.drawable.ic_dialogfg_lang_detect_result_check_box_outline_blank);
            holder.displayName.setText(LanguageNames.getInstance().getDisplayName(this.items.get(position)));
            holder.layoutSetName.setText(LanguageNames.getInstance().getLayoutSetName(this.items.get(position)));
        }
    }

    /**
     * Inflates the dialog layout without a parent, wires the adapter to the shared lists and
     * routes both buttons to onClick.
     */
    private View createContentView(Context context) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialogfg_lang_detect_result, null, false);
        MaxHeightRecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        ResultAdapter adapter = new ResultAdapter(this.languages, this.checkedStates);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // Caps the list at a share of screen height so many rows scroll instead of growing the
        // dialog; on a 2000 px screen that is 500 px in portrait and 800 px in landscape.
        float heightShare = 0.25f;
        if (ScreenUtils.isLandscape(getContext())) {
            heightShare = 0.4f;
        }
        recyclerView.setMaxHeight((int) (ScreenUtils.getScreenHeight(getContext()) * heightShare));
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.add).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        return view;
    }

    /**
     * Stores the toggle state under pref_enable_lang_detect.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Prefs.putBoolean(getContext(), "pref_enable_lang_detect", isChecked);
    }

    /**
     * Sends a language_add_from_detect event carrying the comma-joined locale list.
     */
    private void trackLanguageAdd(String langs) {
        HashMap<String, String> attr = new HashMap<>();
        attr.put("langs", langs);
        KeyboardTrace.traceEvent(getContext(), "language_add_from_detect", attr);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks on any view other than add or cancel are ignored.
        if (id != R.id.add) {
            if (id == R.id.cancel) {
                dismiss();
            }
            return;
        }
        // Builds a comma-terminated list of ticked locales, e.g. en,fr, for two ticked rows,
        // enabling each through LanguageManager as it goes and remembering the first one.
        StringBuilder langs = new StringBuilder();
        String firstLocale = "";
        for (int index = 0; index < this.languages.size(); index++) {
            if (this.checkedStates.get(index).booleanValue()) {
                String locale = this.languages.get(index);
                LanguageManager.getInstance().setLanguageByLocale(locale);
                if (TextUtils.isEmpty(firstLocale)) {
                    firstLocale = locale;
                }
                langs.append(locale);
                langs.append(",");
            }
        }
        String finalLangs = langs.toString();
        // With nothing ticked the string stays empty, so Add does nothing and the dialog stays
        // open.
        if (TextUtils.isEmpty(finalLangs)) {
            return;
        }
        // If no current language exists yet, the first ticked locale becomes the selection.
        if (LanguageManager.getInstance().getCurrentLanguage() == null) {
            LanguageManager.getInstance().selectLocale(firstLocale);
        }
        trackLanguageAdd(finalLangs);
        // The download is requested only after every ticked locale has been passed to
        // setLanguageByLocale.
        DictionaryManager.getInstance().downloadDictionary(LanguageManager.getInstance().getLanguageString());
        dismiss();
    }

    /**
     * The content view is built here, when the dialog is created, rather than in the constructor.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(createContentView(getContext()));
    }
}
