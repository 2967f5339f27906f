/*
 * Builds a RecyclerView grid whose column count comes from the palette's width and the shared key
 * width. Its cells are TextViews styled from EmojiLayoutHolder's shared KeyboardParams. The
 * adapter reads the palette's key list on every count and bind, so a change to that list shows
 * after notifyDataSetChanged. Each bind swaps in the key of the chosen variant and wires touch and
 * long-click handlers that report that key to the listener.
 */
package com.zennobex.keyboardview.keyboard.emoji;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennobex.keyboardview.keyboard.Key;
import com.zennobex.keyboardview.keyboard.internal.KeyboardParams;
import com.zennobex.keyboardview.keyboard.internal.MoreKeySpec;

import keyboard.engine.size.KeyboardSizes;

/**
 * One page of emoji keys: a grid of its palette's keys. An emoji with variants shows, and types,
 * the variant chosen for it (the listener's getChosenVariant), else the emoji itself. A touch
 * presses the key and its lifting releases it; a long press offers the variants.
 */
public final class EmojiKeyboard extends RecyclerView {

    /** Touches on the emoji keys, and the variants chosen for them. */
    public interface OnKeyEventListener {
        void onKeyPressed(Key key);

        void onKeyReleased(Key key, boolean pressed);

        void onKeyLongPressed(Key key, View keyView);

        /** The variant chosen for the emoji, null when none is. */
        String getChosenVariant(String emoji);
    }

    public EmojiKeyboard(Context context, EmojiPalettes palettes, EmojiPalette palette, OnKeyEventListener listener) {
        super(context);
        // Columns = palette width / key width, at least 1. E.g. 1080 / 120 gives 9, and a palette
        // narrower than one key still gets one column.
        setLayoutManager(new GridLayoutManager(context, Math.max(1, palette.getWidth() / KeyboardSizes.getKeyWidth())));
        setAdapter(new KeyAdapter(palettes, palette, listener));
    }

    private static final class KeyAdapter extends Adapter<ViewHolder> {
        private final EmojiPalettes palettes;
        private final EmojiPalette palette;
        private final OnKeyEventListener listener;

        KeyAdapter(EmojiPalettes palettes, EmojiPalette palette, OnKeyEventListener listener) {
            this.palettes = palettes;
            this.palette = palette;
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            // Read each time, so the count follows changes to the palette's list.
            return palette.getSortedKeys().size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            KeyboardParams params = EmojiLayoutHolder.getKeyboardParams();
            TextView view = new TextView(parent.getContext());
            // Rows are as tall as a key is wide.
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, KeyboardSizes.getKeyWidth()));
            view.setGravity(Gravity.CENTER);
            view.setTextColor(params.textColor);
            if (params.labelSize > 0) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.labelSize);
            }
            if (params.keyBackground != null) {
                // A new drawable from the constant state gives each cell its own instance, so one
                // cell's bounds and pressed state don't change the others'.
                view.setBackground(params.keyBackground.getConstantState().newDrawable());
            }
            // ViewHolder is abstract, hence the empty anonymous subclass.
            return new ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Key key = palette.getSortedKeys().get(position);
            // Only emoji with variants carry a MoreKeySpec array. Its first entry is the base
            // emoji, which is what the chosen variant is looked up by.
            MoreKeySpec[] variants = key.getEmojiMoreKeys();
            if (variants != null) {
                String variant = listener.getChosenVariant(variants[0].mOutputText);
                // A fresh key for the variant or the base, carrying the same variants, so a long
                // press offers the whole set either way.
                key = palettes.getKey(variant != null ? variant : variants[0].mOutputText);
            }
            final Key shown = key;
            TextView view = (TextView) holder.itemView;
            view.setText(shown.getLabel());
            // false: the view goes on with the touch, to find a long press
            view.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    listener.onKeyPressed(shown);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    listener.onKeyReleased(shown, true);
                }
                return false;
            });
            // Returning true consumes the long press, so no click follows it.
            view.setOnLongClickListener(v -> {
                listener.onKeyLongPressed(shown, v);
                return true;
            });
        }
    }
}
