/*
 * Binding for the theme management screen that maps fourteen view slots. Thirteen id-based slots
 * go to ThemeManageBindingBase in the order its constructor expects, and slot 0 is kept privately
 * as the root layout. No variables are bound, so executeBindings only clears the dirty flag.
 * invalidateAll sets 0x1 and requests a rebind, and hasPendingBindings reports true until that
 * rebind runs.
 */
package com.android.inputmethod.latin.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import io.megaapp.keyboard.ledrgb.pro.R;

public class ThemeManageBinding extends ThemeManageBindingBase {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        // Each id fixes a slot index from 1 to 13. The constructor below casts by these indices,
        // so changing an index here means changing the matching cast.
        viewsWithIds.put(R.id.fragment_theme_manage_card_view_container, 1);
        viewsWithIds.put(R.id.fragment_theme_manage_preview_container, 2);
        viewsWithIds.put(R.id.fragment_theme_manage_preview_stroke, 3);
        viewsWithIds.put(R.id.fragment_theme_manage_preview_show_key_board_layout, 4);
        viewsWithIds.put(R.id.fragment_theme_manage_preview_show_key_board_tv, 5);
        viewsWithIds.put(R.id.fragment_theme_manage_preview_key_border_shown_switch, 6);
        viewsWithIds.put(R.id.fragment_theme_manage_preview_delete_button_layout, 7);
        viewsWithIds.put(R.id.fragment_theme_manage_preview_delete_button, 8);
        viewsWithIds.put(R.id.fragment_theme_manage_preview_dark_mode_switch_layout, 9);
        viewsWithIds.put(R.id.fragment_theme_manage_preview_dark_mode_tv, 10);
        viewsWithIds.put(R.id.fragment_theme_manage_preview_dark_mode_switch, 11);
        viewsWithIds.put(R.id.fragment_theme_manage_preview_apply_button, 12);
        viewsWithIds.put(R.id.fragment_theme_manage_preview_close_button, 13);
    }

    public ThemeManageBinding(DataBindingComponent bindingComponent, View root) {
        // 14 is the array length, covering slots 0 to 13.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, includes, viewsWithIds));
    }

    private ThemeManageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The argument order is not the slot order. For example, the second argument is slot 12
        // (the apply button) and the third is slot 13 (the close button). Each cast must match the
        // view's type in the layout, or a ClassCastException is thrown.
        super(bindingComponent, root, 0
                , (RelativeLayout) bindings[1]
                , (Button) bindings[12]
                , (ImageButton) bindings[13]
                , (RelativeLayout) bindings[2]
                , (Switch) bindings[11]
                , (RelativeLayout) bindings[9]
                , (TextView) bindings[10]
                , (ImageButton) bindings[8]
                , (RelativeLayout) bindings[7]
                , (Switch) bindings[6]
                , (RelativeLayout) bindings[4]
                , (TextView) bindings[5]
                , (ImageView) bindings[3]
        );
        // Slot 0 is the only view without an id entry, and it is the only one whose tag is
        // cleared.
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    private long dirtyFlags = -1;
    private final RelativeLayout rootLayout;
}
