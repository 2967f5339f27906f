/*
 * RecyclerView adapter that draws each KeySoundItem through a data-binding row layout. setItems
 * swaps in a new list and redraws every row. Binding a row enables it only when the item is not
 * disabled, colors the name gray or white, and shows the check icon only for a selected, enabled
 * item. A tap marks the tapped item selected and posts it on the default EventBus. Clearing the
 * other items is left to whoever receives that event.
 */
package com.zennobex.function.keysound.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.binding.ItemKeySoundBinding;
import keysound.repository.model.KeySoundItem;

import io.megaapp.keyboard.ledrgb.pro.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public final class KeySoundAdapter extends RecyclerView.Adapter<KeySoundAdapter.KeySoundViewHolder> {
    /**
     * Starts empty, so getItemCount returns 0 until setItems is called.
     */
    private List<KeySoundItem> items = new ArrayList<>();

    @Override
    public KeySoundAdapter.KeySoundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemKeySoundBinding binding = ItemKeySoundBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new KeySoundAdapter.KeySoundViewHolder(binding);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(KeySoundViewHolder holder, int position) {
        holder.bind(this.items.get(position));
        // The listener is set again on every bind because holders are recycled. items is read when
        // the click happens, so the click acts on the list current at that time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // the activity receives the chosen item through the event bus
                KeySoundAdapter.this.items.get(position).setSelected(true);
                EventBus.getDefault().post(KeySoundAdapter.this.items.get(position));
            }
        });
    }

    public final void setItems(List<KeySoundItem> items) {
        // The list is held by reference. The view model changes the same item objects in
        // selectSound and posts the list again, which is why every row is redrawn.
        this.items = items;
        this.notifyDataSetChanged();
    }

    public KeySoundAdapter(Context context) {
        super();
    }

    public static final class KeySoundViewHolder extends RecyclerView.ViewHolder {
        private final ItemKeySoundBinding binding;

        /**
         * Disabling the row view stops it from delivering clicks, so a disabled sound cannot be
         * chosen even though a listener is attached.
         */
        public final void bind(KeySoundItem keySoundItem) {
            this.binding.setItem(keySoundItem);
            View itemView = this.itemView;
            itemView.setEnabled(!keySoundItem.isDisabled());
            itemView = this.itemView;
            TextView nameView = itemView.findViewById(R.id.tv_key_sound_name);
            nameView.setText(keySoundItem.getName());
            TextView textView;
            Resources resources;
            int colorRes;
            if (keySoundItem.isDisabled()) {
                itemView = this.itemView;
                textView = itemView.findViewById(R.id.tv_key_sound_name);
                resources = binding.getRoot().getResources();
                colorRes = android.R.color.darker_gray;
            } else {
                itemView = this.itemView;
                textView = itemView.findViewById(R.id.tv_key_sound_name);
                resources = this.binding.getRoot().getResources();
                colorRes = android.R.color.white;
            }

            textView.setTextColor(resources.getColor(colorRes));
            // Disabled rows hide the icon whatever isSelected says. INVISIBLE keeps the icon's
            // space, so names stay aligned across rows.
            if (!keySoundItem.isDisabled()) {
                this.updateSelectionIcon(keySoundItem);
            } else {
                itemView = this.itemView;
                ImageView chooseView = itemView.findViewById(R.id.iv_key_sound_choose);
                chooseView.setVisibility(View.INVISIBLE);
            }

        }

        /**
         * Both branches set the visibility, because a recycled holder may still show the previous
         * row's icon.
         */
        private final void updateSelectionIcon(KeySoundItem keySoundItem) {
            View itemView;
            ImageView iv;
            int state;
            if (keySoundItem.isSelected()) {
                itemView = this.itemView;
                iv = itemView.findViewById(R.id.iv_key_sound_choose);
                state = View.VISIBLE;
            } else {
                itemView = this.itemView;
                iv = itemView.findViewById(R.id.iv_key_sound_choose);
                state = View.INVISIBLE;
            }

            iv.setVisibility(state);
        }

        public KeySoundViewHolder(ItemKeySoundBinding binding) {
            super(binding.getRoot());
            // Kept so bind can set the item and reach resources through the root view.
            this.binding = binding;
        }
    }
}
