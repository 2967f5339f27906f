/*
 * Each of the three setters records one dirty bit (item 0x1, position 0x2, listener 0x4) and
 * schedules a rebind, while invalidateAll sets 0x8 for a full rebind. executeBindings takes and
 * clears the bits under the lock. It redraws the title and four visibilities only when the item
 * bit or the full bit is set, and it attaches the shared click listener only on a full rebind.
 * Clicks read item, position and listener at click time, so changing them needs no new listener.
 */
package com.android.inputmethod.latin.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.android.inputmethod.latin.generated.callback.ClickCallback;

import app.theme.list.ThemeAdapter;
import app.theme.list.ThemeItem;

import io.megaapp.keyboard.ledrgb.pro.R;

/**
 * Binds a ThemeItem to a theme row and sends clicks on selectionIndicator to the ThemeListener.
 */
public class ViewHolderThemeBindingImpl extends ViewHolderThemeBinding implements ClickCallback.Listener {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        // Only the row container (slot 7) and the image view (slot 8) are found by id. Slots 0 to
        // 6 have no entry here, and they are the views whose tags are cleared below.
        viewsWithIds.put(R.id.viewholder_theme, 7);
        viewsWithIds.put(R.id.viewholder_theme_iv, 8);
    }

    public ViewHolderThemeBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 9 slots cover the indices 0 to 8.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, includes, viewsWithIds));
    }

    private ViewHolderThemeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (RelativeLayout) bindings[7]
                , (ImageButton) bindings[4]
                , (ProgressBar) bindings[5]
                , (ImageView) bindings[8]
                , (TextView) bindings[1]
                , (ImageButton) bindings[2]
                , (ImageView) bindings[6]
                , (ImageButton) bindings[3]
        );
        this.cardView = (CardView) bindings[0];
        this.cardView.setTag(null);
        this.primaryButton.setTag(null);
        this.progressBar.setTag(null);
        this.titleText.setTag(null);
        this.secondaryButton.setTag(null);
        this.selectionIndicator.setTag(null);
        this.tertiaryButton.setTag(null);
        this.setRootTag(root);
        // A single listener instance is created before invalidateAll, so the first rebind can
        // attach it.
        this.clickListener = new ClickCallback(this, 1);
        this.invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ThemeItem item = this.item;
        String itemTitle = null;
        // item changed (0x1) or full rebind (0x8)
        long itemDirtyFlags = 0x9L & dirtyFlags;
        int primaryButtonVisibility = 0;
        int tertiaryButtonVisibility;
        int secondaryButtonVisibility;
        int progressBarVisibility;
        // With a null item the visibilities stay 0, which is View.VISIBLE, and the title stays
        // null. A cleared item therefore shows every view with empty text.
        if (itemDirtyFlags != 0 && item != null) {
            itemTitle = item.getName();
            primaryButtonVisibility = item.getFreeVisibility();
            tertiaryButtonVisibility = item.getDefaultVisibility();
            secondaryButtonVisibility = item.getPremiumVisibility();
            progressBarVisibility = item.getPaidVisibility();
        } else {
            progressBarVisibility = 0;
            tertiaryButtonVisibility = 0;
            secondaryButtonVisibility = 0;
        }
        // Example: setPosition alone sets 0x2, and 0x9 & 0x2 is 0, so no view is touched; setItem
        // sets 0x1, and all five views are refreshed.
        if (itemDirtyFlags != 0) {
            this.primaryButton.setVisibility(primaryButtonVisibility);
            this.progressBar.setVisibility(progressBarVisibility);
            TextViewBindingAdapter.setText(this.titleText, itemTitle);
            this.secondaryButton.setVisibility(secondaryButtonVisibility);
            this.tertiaryButton.setVisibility(tertiaryButtonVisibility);
        }
        // Only invalidateAll sets 0x8, so the rebind scheduled by setListener's 0x4 bit changes no
        // view; the click callback reads the listener field directly.
        if ((dirtyFlags & 0x8L) != 0) {
            this.selectionIndicator.setOnClickListener(this.clickListener);
        }
    }

    @Override
    public final void onClickCallback(int sourceId, View callbackArg) {
        // The fields are read once into locals before the call. With no listener set, the click is
        // dropped.
        ThemeItem listenerItem = this.item;
        int listenerPosition = this.position;
        ThemeAdapter.ThemeListener listener = this.listener;

        if (listener != null) {
            listener.onThemeClick(callbackArg, listenerItem, listenerPosition);
        }
    }

    @Override
    public void setListener(ThemeAdapter.ThemeListener listener) {
        this.listener = listener;
        synchronized (this) {
            this.dirtyFlags |= 0x4L;
        }
        // Property ids 3, 5 and 4 in these setters notify registered property callbacks before the
        // rebind is scheduled.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void setItem(ThemeItem item) {
        this.item = item;
        synchronized (this) {
            this.dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
        synchronized (this) {
            this.dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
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
            this.dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    /**
     * -1 flags everything until the constructor's invalidateAll sets exactly 0x8.
     */
    private long dirtyFlags = -1;
    private final CardView cardView;
    private final View.OnClickListener clickListener;
}
