/*
 * Concrete binding for the GIF search layout that forwards typing in the search edit text to the
 * view model's onQueryTextChanged. The constructor maps eighteen view slots, passes them to the
 * base class and builds a TextChangedCallback that routes back into onTextChangedCallback. Dirty
 * bits drive executeBindings. Bit 0x2, set by invalidateAll, attaches the text watcher, while bit
 * 0x1, set by setViewModel, only schedules a rebind. Because the callback reads the view model
 * field at each change, swapping the model needs no new watcher.
 */
package com.android.inputmethod.latin.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.generated.callback.TextChangedCallback;
import com.zennobex.function.gifsending.search.GifSearchViewModel;
import com.zennobex.ui.VtImeEditText;

import io.megaapp.keyboard.ledrgb.pro.R;

public class GifSearchBindingImpl extends GifSearchBinding implements TextChangedCallback.Listener {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        // Slots 3 to 17 come from view ids. Slots 0, 1 and 2 (the root layout, the edit text and
        // the result container) have no entry here.
        viewsWithIds.put(R.id.gif_search_background, 3);
        viewsWithIds.put(R.id.gif_search_edit_text_layout, 4);
        viewsWithIds.put(R.id.gif_search_btn_layout, 5);
        viewsWithIds.put(R.id.gif_search_btn, 6);
        viewsWithIds.put(R.id.gif_search_clear_layout, 7);
        viewsWithIds.put(R.id.gif_search_clear_btn, 8);
        viewsWithIds.put(R.id.gif_search_suggestions_layout, 9);
        viewsWithIds.put(R.id.gif_search_result_list, 10);
        viewsWithIds.put(R.id.gif_search_progress_layout, 11);
        viewsWithIds.put(R.id.gif_search_no_result_layout, 12);
        viewsWithIds.put(R.id.gif_search_no_result_image_view, 13);
        viewsWithIds.put(R.id.gif_search_no_result_text_view, 14);
        viewsWithIds.put(R.id.gif_search_fail_result_layout, 15);
        viewsWithIds.put(R.id.gif_search_fail_result_image_view, 16);
        viewsWithIds.put(R.id.gif_search_fail_result_text_view, 17);
    }

    public GifSearchBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 18 is the slot array length, one more than the highest index, 17.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 18, includes, viewsWithIds));
    }

    private GifSearchBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (ImageView) bindings[3]
                , (ImageButton) bindings[6]
                , (RelativeLayout) bindings[5]
                , (ImageView) bindings[8]
                , (RelativeLayout) bindings[7]
                , (VtImeEditText) bindings[1]
                , (RelativeLayout) bindings[4]
                , (ImageView) bindings[16]
                , (LinearLayout) bindings[15]
                , (TextView) bindings[17]
                , (RelativeLayout) bindings[0]
                , (ImageView) bindings[13]
                , (LinearLayout) bindings[12]
                , (TextView) bindings[14]
                , (RelativeLayout) bindings[11]
                , (RelativeLayout) bindings[2]
                , (RecyclerView) bindings[10]
                , (RelativeLayout) bindings[9]
        );
        // Only the three views without an id entry get their tags cleared.
        this.searchEditText.setTag(null);
        this.searchLayout.setTag(null);
        this.recyclerViewLayout.setTag(null);
        this.setRootTag(root);
        // Built once here, so every full rebind reuses the same watcher instance.
        this.viewModelListener = new TextChangedCallback(this, 1);
        this.invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared under the lock, so a setter that runs during the rebind
        // marks new work instead of losing it.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // the text watcher is only attached on a full rebind
        if ((dirtyFlags & 0x2L) != 0) {
            // The watcher is set as the on-text-changed handler only; the before-change,
            // after-change and attribute-change slots are null.
            TextViewBindingAdapter.setTextWatcher(this.searchEditText, null, viewModelListener, null, null);
        }
    }

    @Override
    public final void onTextChangedCallback(int sourceId, CharSequence callbackArg, int start, int before, int count) {
        // The model is read into a local once, so a concurrent setViewModel cannot swap it between
        // the null check and the call. With no model set, typing is ignored.
        GifSearchViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            viewModel.onQueryTextChanged(callbackArg);
        }
    }

    @Override
    public void setViewModel(GifSearchViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            this.dirtyFlags |= 0x1L;
        }
        // Property id 6 notifies any registered property-change callbacks before the rebind is
        // scheduled.
        notifyPropertyChanged(6);
        super.requestRebind();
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
            this.dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    /**
     * -1 marks every bit dirty until the constructor's invalidateAll sets exactly 0x2.
     */
    private long dirtyFlags = -1;
    private final TextViewBindingAdapter.OnTextChanged viewModelListener;
}
