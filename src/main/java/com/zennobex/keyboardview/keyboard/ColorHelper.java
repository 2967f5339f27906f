/*
 * Looks up theme overrides for keyboard colours and drawables. pairs resolves a theme attribute to
 * an array resource of the themed context, and indexOf scans that array as slot and value pairs.
 * The getters fall back to the caller's default when the slot is not listed. Each lookup obtains a
 * fresh TypedArray and recycles it before returning, so nothing is cached between calls. With no
 * themed context, or a theme lacking the attribute, every call returns the default.
 */
package com.zennobex.keyboardview.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import io.megaapp.keyboard.ledrgb.pro.R;

/**
 * The colours and drawables of the keyboard's panels, by slot. The current keyboard theme may
 * override slots: its keyboardColors and keyboardDrawables attributes name arrays of pairs, a slot
 * and its value; every other slot keeps the default the view passes in.
 */
public class ColorHelper {
    /** The delete key's drawable is the delete slot's. */
    private static final int SLOT_DELETE = 20;

    public int getThemeColor(int slot, int defaultColor, int unused) {
        TypedArray pairs = pairs(R.attr.keyboardColors);
        int index = indexOf(pairs, slot);
        // The value entry follows its slot: pairs [3, #FF0000, 20, #00FF00] with slot 20 give
        // index 3 and so #00FF00.
        int color = index < 0 ? defaultColor : pairs.getColor(index, defaultColor);
        // The colour is read before recycling because a recycled TypedArray must not be used
        // again.
        recycle(pairs);
        return color;
    }

    /** Never null: a missing default gives a transparent drawable. */
    public Drawable getDrawable(int slot, Drawable defaultDrawable) {
        TypedArray pairs = pairs(R.attr.keyboardDrawables);
        int index = indexOf(pairs, slot);
        // A listed slot whose entry holds no drawable gives null here, which the return then turns
        // into transparent.
        Drawable drawable = index < 0 ? defaultDrawable : pairs.getDrawable(index);
        recycle(pairs);
        return drawable != null ? drawable : new ColorDrawable(Color.TRANSPARENT);
    }

    /** A drawable by name: "delete_key", the delete slot. */
    public Drawable getThemeDrawable(String name, Drawable defaultDrawable) {
        // Any other name returns the default unchanged, without consulting the theme.
        return "delete_key".equals(name) ? getDrawable(SLOT_DELETE, defaultDrawable) : defaultDrawable;
    }

    /** The current theme's table of the attribute, or null. */
    private static TypedArray pairs(int attr) {
        // The themed context comes from the KeyboardSwitcher singleton, so the current keyboard's
        // theme decides the result.
        Context context = KeyboardSwitcher.getInstance().getThemedContext();
        TypedValue value = new TypedValue();
        // Passing true resolves references, so value.resourceId names the final array.
        if (context == null || !context.getTheme().resolveAttribute(attr, value, true)) {
            return null;
        }
        return context.getResources().obtainTypedArray(value.resourceId);
    }

    /** The index of the slot's value in the table, -1 when the table has none. */
    private static int indexOf(TypedArray pairs, int slot) {
        // Slots sit at even indexes, so the loop steps two at a time. The i + 1 < length test
        // skips a trailing slot that has no value: a length of 5 checks only i 0 and 2. A null
        // table ends the loop at once.
        for (int i = 0; pairs != null && i + 1 < pairs.length(); i += 2) {
            if (pairs.getInt(i, -1) == slot) {
                // The first matching pair wins, and any later duplicate of the slot is ignored.
                return i + 1;
            }
        }
        return -1;
    }

    private static void recycle(TypedArray pairs) {
        // A null table comes from pairs when the theme has none.
        if (pairs != null) {
            pairs.recycle();
        }
    }
}
