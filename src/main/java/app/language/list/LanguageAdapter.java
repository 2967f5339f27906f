/*
 * Shows language rows in a RecyclerView, picking a view holder layout from each row's type code
 * and giving the shared item listener to every holder except child rows. setItems keeps the given
 * list by reference, so moveItem reorders that same list in place while a drag runs. reportMoved
 * tells the listener once the drag ends. Drag is on and swipe is off, and the drag callback reads
 * both settings from here.
 */
package app.language.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ime.language.LanguageRow;
import app.language.ui.ChildLanguageViewHolder;
import app.language.ui.MultiLanguageViewHolder;
import app.language.ui.SingleLanguageViewHolder;

import com.zennobex.function.languagesetting.langchooser.LanguageChooserViewHolder;

import io.megaapp.keyboard.ledrgb.pro.R;

import java.util.ArrayList;
import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<BaseLanguageViewHolder<LanguageRow>> {
    /**
     * Replaced wholesale by setItems; moveItem mutates whichever list is current at the time.
     */
    private List<LanguageRow> items = new ArrayList<>();
    private LanguageItemListener listener;

    public LanguageAdapter() {
        this(null);
    }

    public LanguageAdapter(LanguageItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(BaseLanguageViewHolder<LanguageRow> holder, int position) {
        // Passes the list size so holders can hide their remove control when only one row is left.
        holder.bind(items.get(position), getItemCount());
    }

    public void setItems(List<LanguageRow> rows) {
        items = rows;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public BaseLanguageViewHolder<LanguageRow> onCreateViewHolder(ViewGroup parent, int viewType) {
        // 0: single, 1: group, 2: chooser entry, 3: group child
        switch (viewType) {
            case 0:
                return createSingleHolder(parent);
            case 1:
                return createMultiHolder(parent);
            case 2:
                return createChooseSingleHolder(parent);
            case 3:
                return createChildHolder(parent);
            // Unknown type codes fall back to the single-language layout.
            default:
                return createSingleHolder(parent);
        }
    }

    /**
     * Child rows get no item listener, so their holder has no callbacks to fire.
     */
    private BaseLanguageViewHolder createChildHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.viewholder_added_child, parent, false);
        ChildLanguageViewHolder holder = new ChildLanguageViewHolder(v);

        v.setTag(holder);
        return holder;
    }

    private BaseLanguageViewHolder createMultiHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.viewholder_added_multi, parent, false);
        MultiLanguageViewHolder holder = new MultiLanguageViewHolder(v);

        v.setTag(holder);

        holder.setItemListener(listener);
        return holder;
    }

    private BaseLanguageViewHolder createSingleHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.viewholder_added_single, parent, false);
        SingleLanguageViewHolder holder = new SingleLanguageViewHolder(v);

        v.setTag(holder);

        holder.setItemListener(listener);
        return holder;
    }

    private BaseLanguageViewHolder createChooseSingleHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.viewholder_choose_single, parent, false);
        LanguageChooserViewHolder holder = new LanguageChooserViewHolder(v);
        v.setTag(holder);

        holder.setItemListener(listener);
        return holder;
    }

    public void moveItem(int fromPos, int toPos) {
        LanguageRow fromRow = items.get(fromPos);

        // Moving down removes first so toPos stays valid for the insert: [A,B,C,D] moving 1 to 3
        // gives [A,C,D] and then [A,C,D,B]. Moving up inserts first, which shifts the original one
        // place right, hence fromPos + 1: moving 3 to 1 gives [A,D,B,C,D] and then [A,D,B,C].
        if (fromPos < toPos) {
            items.remove(fromPos);
            items.add(toPos, fromRow);

        } else {
            items.add(toPos, fromRow);
            items.remove(fromPos + 1);
        }

        // Lets the RecyclerView animate the swap without rebinding the whole list.
        notifyItemMoved(fromPos, toPos);
    }

    public boolean isSwipeEnabled() {
        return false;
    }

    public boolean isDragEnabled() {
        return true;
    }

    /**
     * Called by the drag callback once per finished drag with the drag's first and last positions,
     * not for each step in between.
     */
    public void reportMoved(int fromPos, int toPos) {
        listener.onItemMoved(fromPos, toPos);
    }
}
