/*
 * Wires one GIF search cell's click to the adapter's listener. Each setter stores its value and
 * schedules a full rebind. executeBindings then copies the GIF, listener and position under the
 * lock and installs a click handler built from that copy.
 */
package com.android.inputmethod.latin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zennobex.function.gifsending.dataclass.GifItem;
import com.zennobex.function.gifsending.search.GifSearchAdapter;

import io.megaapp.keyboard.ledrgb.pro.R;

/**
 * Binds one GIF of a grid to its cell: a tap on the cell tells the listener the GIF and its
 * position.
 */
public class ViewholderGifSearchBinding extends ViewDataBinding {

    private GifItem gifItem;
    private GifSearchAdapter.GifClickListener listener;
    private int position;
    /**
     * The value is -1 until the constructor body's invalidateAll sets it to 1, and it becomes zero
     * only after a rebind.
     */
    private long dirtyFlags = -1;

    public ViewholderGifSearchBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        root.setTag(null);
        invalidateAll();
    }

    public static ViewholderGifSearchBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflateInternal(inflater, R.layout.viewholder_gif_search, root, attachToRoot, null);
    }

    public void setGifItem(GifItem gifItem) {
        this.gifItem = gifItem;
        invalidateAll();
    }

    public void setListener(GifSearchAdapter.GifClickListener listener) {
        this.listener = listener;
        invalidateAll();
    }

    public void setPosition(int position) {
        this.position = position;
        // The position is captured at bind time, so a reused cell must get setPosition again or it
        // reports its old index.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        GifItem gif;
        GifSearchAdapter.GifClickListener clickListener;
        int clickPosition;
        synchronized (this) {
            dirtyFlags = 0;
            gif = gifItem;
            clickListener = listener;
            clickPosition = position;
        }
        // The handler holds the copied values, so a setter called later affects clicks only after
        // the next rebind. A null listener removes any earlier handler, so this binding leaves the
        // cell with no click action.
        getRoot().setOnClickListener(clickListener == null ? null : v -> clickListener.onGifClick(v, gif, clickPosition));
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }
}
