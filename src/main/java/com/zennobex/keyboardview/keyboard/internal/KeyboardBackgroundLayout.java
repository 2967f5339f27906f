/*
 * Lays the current theme's background colour on this root view, then starts loading the theme's
 * picture at the view's size and puts it in place when the load calls back. refresh may run before
 * layout; the picture load waits until the view has a width and height, either in refresh or in
 * onSizeChanged. Only the latest DrawableLoadTask is kept, so a newer size or theme cancels the
 * earlier load before starting its own.
 */
package com.zennobex.keyboardview.keyboard.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zennobex.keyboardview.keyboard.DrawableLoadTask;
import com.zennobex.keyboardview.theme.KeyboardThemeManager;
import com.zennobex.keyboardview.theme.external.ExternalTheme;

/**
 * The keyboard's root view, behind the strip, the keys and the emoji panel: it carries the current
 * theme's background, the style's colour until the theme's own picture or animation (custom,
 * downloaded and external themes) is loaded at the view's size.
 */
public class KeyboardBackgroundLayout extends FrameLayout implements DrawableLoadTask.LoadCallback {
    /**
     * The load most recently started, kept so it can be cancelled; null until the first load.
     */
    private DrawableLoadTask task;

    public KeyboardBackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refresh() {
        // The colour is set first, so the view has a background while the picture loads or when
        // the theme has none.
        KeyboardThemeManager.getInstance().applyBackground(this);
        // Before layout the size is zero and nothing can be sized; onSizeChanged starts the load
        // once the view is measured.
        if (getWidth() > 0 && getHeight() > 0) {
            load();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size of zero in either direction, such as while hidden, starts no load.
        if (w > 0 && h > 0) {
            load();
        }
    }

    /** A load still running is dropped for the new one. */
    private void load() {
        if (task != null) {
            // A load started for an older size or theme is cancelled so only the newest one is
            // meant to set the background.
            task.cancel(false);
        }
        // Loaded at the view's current pixel size, so the picture fits the keyboard as laid out.
        task = new DrawableLoadTask(getResources(), getWidth(), getHeight(), this);
        task.execute();
    }

    /** null: the theme has no picture, the style's background stays. */
    @Override
    public void onDrawableLoaded(Drawable drawable) {
        if (drawable != null) {
            setBackground(drawable);
        }
    }

    /** The animation plays once its composition is read, drawn through this view. */
    @Override
    public void onExternalDrawableLoaded(Drawable drawable, ExternalTheme.ExternalThemeImage externalDrawable) {
        setBackground(drawable);
    }
}
