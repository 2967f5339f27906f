/*
 * A RelativeLayout that holds the GIF picker's list. bind stores the lifecycle owner and view
 * model the view works with, and showGrid sets up a RecyclerView as a spaced two-column grid and
 * keeps a reference to it. The lifecycle owner and view model must be set, by bind or by their
 * setters, before their getters are called, or the getters throw. The list reference stays null
 * until showGrid or setRecyclerView runs.
 */
package app.gif.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zennobex.function.gifsending.ui.GridSpacingItemDecoration;

import app.util.ScreenUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Vista importante de la parte del Menú de GIF
 */
public class GifPickerView extends RelativeLayout {
    private RecyclerView recyclerView;
    public GifViewModel viewModel;
    public LifecycleOwner lifecycleOwner;

    public GifPickerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    /**
     * Bit 2 of i marks the attribute set as omitted: with i = 2 the view is built with null
     * attributes, and with i = 0 the given ones are kept. The marker argument is not used.
     */
    public GifPickerView(Context context, AttributeSet attributeSet, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (i & 2) != 0 ? null : attributeSet);
    }

    protected void bind(LifecycleOwner lifecycleOwner, GifViewModel gifViewModel) {
        Intrinsics.checkParameterIsNotNull(lifecycleOwner, "lifecycleOwner");
        Intrinsics.checkParameterIsNotNull(gifViewModel, "viewModel");
        this.lifecycleOwner = lifecycleOwner;
        this.viewModel = gifViewModel;
    }

    /** Shows the GIFs in the list, two columns of their own heights. */
    protected void showGrid(RecyclerView list, RecyclerView.Adapter<?> adapter) {
        list.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // 6 dp is converted to pixels for the current screen density, so the gap between cells
        // looks the same across devices.
        list.addItemDecoration(new GridSpacingItemDecoration(2, ScreenUtils.dpToPx(getContext(), 6f)));
        list.setAdapter(adapter);
        setRecyclerView(list);
    }

    public final LifecycleOwner getLifecycleOwner() {
        LifecycleOwner lifecycleOwner = this.lifecycleOwner;
        if (lifecycleOwner != null) {
            return lifecycleOwner;
        }
        // Throws when neither bind nor setLifecycleOwner has run, so the throw null after it is
        // never reached.
        Intrinsics.throwUninitializedPropertyAccessException("lifecycleOwner");
        throw null;
    }

    public final RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    public final GifViewModel getViewModel() {
        GifViewModel gifViewModel = this.viewModel;
        if (gifViewModel != null) {
            return gifViewModel;
        }
        Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        throw null;
    }

    public final void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        Intrinsics.checkParameterIsNotNull(lifecycleOwner, "<set-?>");
        this.lifecycleOwner = lifecycleOwner;
    }

    public final void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public final void setViewModel(GifViewModel gifViewModel) {
        Intrinsics.checkParameterIsNotNull(gifViewModel, "<set-?>");
        this.viewModel = gifViewModel;
    }
}
