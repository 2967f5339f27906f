/*
 * Lists language rows, each drawn with a single-switch or multi-switch layout that the row's own
 * type selects. Every view holder gets the one listener passed to the constructor and calls it
 * from the switch row. setSubtypes replaces the whole list and redraws every row, and each bind
 * also passes the total row count.
 */
package com.zennobex.function.languagesetting.langswitch;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ime.language.LanguageRow;
import app.language.list.BaseLanguageViewHolder;

import io.megaapp.keyboard.ledrgb.pro.R;

import java.util.ArrayList;
import java.util.List;

public class SubtypeSwitchAdapter extends RecyclerView.Adapter<BaseLanguageViewHolder<LanguageRow>> {
    /**
     * Starts empty, so the list shows no rows until setSubtypes is called.
     */
    private List<LanguageRow> subtypes = new ArrayList<>();
    /**
     * Set only in the constructor, so every holder created later shares this same listener.
     */
    private SubtypeSwitchListener listener;

    public SubtypeSwitchAdapter(SubtypeSwitchListener listener) {
        this.listener = listener;
    }

    @Override
    public BaseLanguageViewHolder<LanguageRow> onCreateViewHolder(ViewGroup parent, int viewType) {
        // view type 1 is the multi-switch row, every other type uses the single-switch row
        switch (viewType) {
            case 0:
                return createSingleSwitchViewHolder(parent);
            case 1:
                return createMultiSwitchViewHolder(parent);
            default:
                return createSingleSwitchViewHolder(parent);
        }
    }

    private BaseLanguageViewHolder createMultiSwitchViewHolder(ViewGroup parent) {
        // The view is inflated with attachToRoot false because the RecyclerView attaches holder
        // views itself; the tag lets code that has only the view reach its holder.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.viewholder_subtype_switch_multi, parent, false);
        BaseLanguageViewHolder<LanguageRow> holder = new MultiSwitchViewHolder(view);
        view.setTag(holder);
        holder.setSwitchCallback(listener);

        return holder;
    }

    private BaseLanguageViewHolder createSingleSwitchViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.viewholder_subtype_switch_single, parent, false);
        BaseLanguageViewHolder<LanguageRow> holder = new SingleSwitchViewHolder(view);
        view.setTag(holder);
        holder.setSwitchCallback(listener);

        return holder;
    }

    @Override
    public int getItemCount() {
        return subtypes.size();
    }

    @Override
    public void onBindViewHolder(BaseLanguageViewHolder<LanguageRow> holder, int position) {
        // The holder gets the total row count as well as its own row.
        holder.bind(subtypes.get(position), getItemCount());
    }

    public void setSubtypes(List<LanguageRow> subtypes) {
        // Keeps the caller's list object rather than a copy.
        this.subtypes = subtypes;
        // Rebinds every visible row, since no finer change events are sent.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The row's type picks the holder in onCreateViewHolder: type 1 gives the multi-switch
        // layout, while 0 or any other value gives the single-switch one.
        return subtypes.get(position).getType();
    }
}
