/*
 * Maps the web search layout's views into the fields of its binding base class. The public
 * constructor has mapBindings walk the root into a 17-slot array. The private constructor casts
 * that array field by field and then registers the binding on its root. With no variables, the
 * only state is a dirty flag that invalidateAll sets and executeBindings clears.
 */
package com.android.inputmethod.latin.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zennobex.ui.VtImeEditText;

import io.megaapp.keyboard.ledrgb.pro.R;

/**
 * Binding for the web search layout. It binds no variables, so a rebind only clears the dirty flag.
 */
public class GoogleSearchBindingImpl extends GoogleSearchBinding {

    /**
     * Maps each view id to its slot in the array that mapBindings fills; each listed view found
     * under the root lands at that slot.
     */
    private static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        // Slot 0 (the root) and slot 1 (the results' layout) are found by binding tag.
        viewsWithIds.put(R.id.gg_search_background, 2);
        viewsWithIds.put(R.id.gg_search_btn, 3);
        viewsWithIds.put(R.id.gg_search_btn_layout, 4);
        viewsWithIds.put(R.id.gg_search_clear_btn, 5);
        viewsWithIds.put(R.id.gg_search_edit_text, 6);
        viewsWithIds.put(R.id.gg_search_edit_text_layout, 7);
        viewsWithIds.put(R.id.gg_search_progress_layout, 8);
        viewsWithIds.put(R.id.gg_search_fail_result_image_view, 9);
        viewsWithIds.put(R.id.gg_search_fail_result_layout, 10);
        viewsWithIds.put(R.id.gg_search_fail_result_text_view, 11);
        viewsWithIds.put(R.id.gg_search_no_result_image_view, 12);
        viewsWithIds.put(R.id.gg_search_no_result_layout, 13);
        viewsWithIds.put(R.id.gg_search_no_result_text_view, 14);
        viewsWithIds.put(R.id.gg_search_suggestions_layout, 15);
        viewsWithIds.put(R.id.gg_search_result_web, 16);
    }

    public GoogleSearchBindingImpl(DataBindingComponent bindingComponent, View root) {
        // There are 17 slots: 0 and 1 for the two tagged views, and 2 through 16 for the fifteen
        // ids above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 17, null, viewsWithIds));
    }

    private GoogleSearchBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base class's field order, not slot order, so bindings[0] and
        // bindings[1] appear late in the list. Each cast must match the view in the layout, or
        // construction fails with a ClassCastException.
        super(bindingComponent, root, 0
                , (ImageView) bindings[2]
                , (ImageButton) bindings[3]
                , (RelativeLayout) bindings[4]
                , (ImageView) bindings[5]
                , (VtImeEditText) bindings[6]
                , (RelativeLayout) bindings[7]
                , (RelativeLayout) bindings[8]
                , (ImageView) bindings[9]
                , (LinearLayout) bindings[10]
                , (TextView) bindings[11]
                , (RelativeLayout) bindings[0]
                , (ImageView) bindings[12]
                , (LinearLayout) bindings[13]
                , (TextView) bindings[14]
                , (RelativeLayout) bindings[15]
                , (RelativeLayout) bindings[1]
                , (WebView) bindings[16]
        );
        // Once mapped, the two tagged views have their tags cleared, and setRootTag stores this
        // binding on the root view.
        this.rootLayout.setTag(null);
        this.searchLayout.setTag(null);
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
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * The field starts at -1, but its initializer runs before the constructor body, whose
     * invalidateAll sets it to 1.
     */
    private long dirtyFlags = -1;
}
