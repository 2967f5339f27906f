/*
 * Adapts the data binding text adapter's text-changed hook to a shared Listener, adding the fixed
 * source id first so that one listener can handle several fields.
 */
package com.android.inputmethod.latin.generated.callback;

import androidx.databinding.adapters.TextViewBindingAdapter;

/**
 * Hands a text change of a bound field to its binding, with the id of the field's binding
 * expression.
 */
public final class TextChangedCallback implements TextViewBindingAdapter.OnTextChanged {
    private final Listener listener;
    private final int sourceId;

    public TextChangedCallback(Listener listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // start, before and count have their TextWatcher.onTextChanged meaning: count new
        // characters at start replaced before old ones.
        listener.onTextChangedCallback(sourceId, s, start, before, count);
    }

    public interface Listener {
        void onTextChangedCallback(int sourceId, CharSequence s, int start, int before, int count);
    }
}
