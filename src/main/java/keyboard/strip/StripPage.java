/*
 * Base for anything StripController shows: it holds the context and view the controller assigns
 * and a lifecycle the controller drives, with empty hooks for subclasses to override.
 */
package keyboard.strip;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

/**
 * A page shown above the keyboard by StripController, which makes it by its class. Its hooks run in
 * this order: onCreateView, onCreate (the view exists), onShown (the view is shown); on closing
 * onHide, then onDestroy once the view is gone. The page keeps its view after closing. Its
 * lifecycle is resumed while it shows, destroyed once closed.
 */
public abstract class StripPage implements LifecycleOwner {
    /**
     * Set by StripController.show before onCreateView; context may be a theme wrapper of the
     * container's context.
     */
    Context context;
    View view;
    /**
     * Created together with the page, so it stays INITIALIZED until the controller moves it.
     */
    final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container);

    public void onCreate(Intent intent) {
    }

    public void onShown() {
    }

    public void onHide() {
    }

    public void onDestroy() {
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    /** Whether the back key closes the page (when it is the top one). */
    public boolean handlesBack() {
        return false;
    }

    /** Whether the page covers the strip as well as the keys: every page does. */
    public boolean isFullScreen() {
        return true;
    }

    /** The keyboard's themed context; null before the page is opened. */
    public Context getContext() {
        return context;
    }

    public Resources getResources() {
        // Needs an opened page: before show sets the context, this call fails on null.
        return context.getResources();
    }

    public View getView() {
        return view;
    }
}
