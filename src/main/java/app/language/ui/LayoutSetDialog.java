/*
 * Shows a dialog with a vertical list of radio buttons, one per layout set name, and reports the
 * tapped name together with a stored Language to a listener. Callers configure it through the
 * setters before it is shown. onCreate keeps the hosting Activity, onCreateDialog inflates the
 * list and wires the adapter, and onResume sizes the window. A tap stores the name in
 * selectedName, which the dialog and its row holders share, then redraws every row so only the
 * matching radio stays checked, then notifies the listener.
 */
package app.language.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ime.language.Language;
import app.ime.language.LanguageNames;
import app.util.ScreenUtils;

import io.megaapp.keyboard.ledrgb.pro.R;

import java.util.List;

public class LayoutSetDialog extends DialogFragment {

    /**
     * Optional; when null, taps still move the check mark but nothing is notified.
     */
    private OnLayoutSetSelectedListener selectedListener;
    /**
     * Read once in onCreateDialog, so it must be set before the dialog is created; a null list
     * shows no rows because getItemCount returns 0.
     */
    private List<String> layoutSets;
    protected AlertDialog dialog;
    private LayoutSetAdapter adapter;
    /**
     * Shared with the row holders, which check a row when its name equals this value; bind calls
     * equals on it, so setSelectedName must be called before rows bind.
     */
    private String selectedName;
    /**
     * Not used for display; it is handed back unchanged with every selection.
     */
    private Language selectedItem;
    protected Activity activity;


    public LayoutSetDialog() {
    }

    public static LayoutSetDialog newInstance() {
        return new LayoutSetDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A transparent window background leaves only the inflated layout's own drawing visible.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public void onNameChanged(String name) {

    }

    @Override
    public void onResume() {
        super.onResume();
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Fixed width of 290 dp converted to pixels through ScreenUtils.dpToPx, while the height
        // follows the content.
        params.width = ScreenUtils.dpToPx(getActivity(),290);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
    }

    public void setOnLayoutSetSelectedListener(OnLayoutSetSelectedListener listener) {
        this.selectedListener = listener;
    }

    public void setLayoutSets(List<String> layoutSets) {
        this.layoutSets = layoutSets;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Kept here because onCreateDialog and the adapter's onCreateViewHolder inflate views from
        // this Activity.
        this.activity = getActivity();
    }

    public void setSelectedItem(Language selectedItem) {
        this.selectedItem = selectedItem;
    }

    public void setSelectedName(String selectedName) {
        this.selectedName = selectedName;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        View rootView = LayoutInflater.from(this.activity).inflate(R.layout.dialogfg_select_layoutset, null, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);

        // The click handler runs in order: store the name, redraw all rows so the old choice
        // unchecks, then notify with the stored Language and the new name.
        this.adapter = new LayoutSetAdapter(this.layoutSets, this.selectedName, name -> {
            selectedName = name;
            adapter.onSelectionChanged(name);
            if (selectedListener != null) {
                selectedListener.onLayoutSetSelected(selectedItem, selectedName);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(this.adapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setView(rootView);
        this.dialog = builder.create();
        return this.dialog;
    }

    /**
     * Holds one row's radio button and the adapter's shared click handler.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        RadioButton rbButton;
        ItemClickListener clickListener;

        ItemViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            rbButton = itemView.findViewById(R.id.radio_button);
            this.clickListener = listener;
        }

        void bind(String name) {
            // The checked state is recomputed on every bind from the dialog's current selection,
            // which is how a redraw moves the check mark.
            rbButton.setChecked(selectedName.equals(name));
            rbButton.setText(LanguageNames.getInstance().getDisplayName(name));
            // The click listener is replaced on each bind, so a recycled row always reports the
            // name it currently shows.
            rbButton.setOnClickListener(view -> {
                clickListener.onItemClick(name);
            });
        }
    }

    /**
     * Receives the Language given to setSelectedItem together with the newly chosen layout set
     * name.
     */
    public interface OnLayoutSetSelectedListener {
        void onLayoutSetSelected(Language language, String name);
    }

    private class LayoutSetAdapter  extends RecyclerView.Adapter<ItemViewHolder> {
        List<String> items;
        ItemClickListener clickListener;

        private LayoutSetAdapter(List<String> items, String initialSelectedName, ItemClickListener clickListener) {
            this.items = items;
            this.clickListener = clickListener;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty instead of failing.
            return this.items == null ? 0 : this.items.size();
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.bind(this.items.get(position));
        }

        public void onSelectionChanged(String item) {
            // Rebinds every row so each one re-reads selectedName; both the old and new rows
            // change state.
            this.notifyDataSetChanged();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.viewholder_select_layoutset_dialogfg_item, parent, false);
            return new ItemViewHolder(itemView, this.clickListener);
        }
    }

    /**
     * Carries a tapped row's name from a holder up to the dialog's selection handler.
     */
    private interface ItemClickListener {
        void onItemClick(String name);
    }
}
