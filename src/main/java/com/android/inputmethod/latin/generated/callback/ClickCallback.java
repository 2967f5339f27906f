/*
 * Forwards a view's click to a shared Listener together with a fixed source id. One listener can
 * therefore serve several views and tell them apart by that id.
 */
package com.android.inputmethod.latin.generated.callback;

import android.view.View;

/**
 * A click listener that tells its binding which of the binding's views was clicked.
 */
public final class ClickCallback implements View.OnClickListener {
    private final Listener listener;
    private final int sourceId;

    public ClickCallback(Listener listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View callbackArg) {
        listener.onClickCallback(sourceId, callbackArg);
    }

    public interface Listener {
        void onClickCallback(int sourceId, View callbackArg);
    }
}
