/*
 * Base for panels shown one at a time. It maps StripPage's hooks onto panel hooks and wraps the
 * subclass's view in a KeyboardPanelView sized to the keyboard and strip. It also keeps a Bundle
 * per panel name that outlives each instance.
 */
package keyboard.strip.panel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import keyboard.strip.StripController;
import keyboard.strip.StripPage;

import java.util.HashMap;
import java.util.Map;

/**
 * A panel in the keyboard's place: one at a time, over the strip and the keys (or below the strip
 * when keepsStripOpen). Opening runs onIntent, createView, onInflate and onOpen; a field started
 * while it shows runs onResume (the same field again) or onReset (another field).
 */
public abstract class KeyboardPanel extends StripPage {
    /**
     * Static because StripController builds a new instance on every opening; keyed by simple class
     * name, so two panel classes with the same simple name share one Bundle.
     */
    private static final Map<String, Bundle> PANEL_STATES = new HashMap<>();

    /**
     * Saved in onCreate so that onShown can hand the same intent to onOpen.
     */
    private Intent intent;

    protected abstract View createView(LayoutInflater inflater);

    /** Before any view is built. */
    public void onIntent(Intent intent) {
    }

    public void onInflate(Intent intent) {
    }

    public void onOpen(Intent intent) {
    }

    public void onResume() {
    }

    public void onReset() {
    }

    /** Whether the keys under the panel take touches; a panel covers them by default. */
    public boolean isInteractive() {
        return false;
    }

    /** Whether the panel's content is scrolled away from its top. */
    public boolean isScrolled() {
        return false;
    }

    /** Whether the panel can open now; one that cannot stays closed. */
    public boolean isAvailable(Context context) {
        return true;
    }

    /** The style the panel's views are built in (0: the keyboard's own). */
    public int getThemeRes() {
        return 0;
    }

    /** Whether the panel shows a search field of its own. */
    public boolean hasSearchBar() {
        return false;
    }

    public String getPanelName() {
        return getClass().getSimpleName();
    }

    /** What the panel keeps from one opening to the next (e.g. its selected tab). */
    public Bundle getPanelState() {
        // Created empty on the first request for a name, then the same Bundle is returned each
        // time.
        return PANEL_STATES.computeIfAbsent(getPanelName(), name -> new Bundle());
    }

    /** Whether the strip stays shown above the panel. */
    protected boolean keepsStripOpen(Context context) {
        return false;
    }

    /** The panel's frame around createView's view, as tall as the keyboard with its strip. */
    @Override
    public KeyboardPanelView onCreateView(LayoutInflater inflater, ViewGroup container) {
        // getContext is already the themed context that show set before calling this.
        KeyboardPanelView view = new KeyboardPanelView(getContext());
        view.addView(createView(inflater));
        StripController strip = StripController.getInstance();
        // Example: a keyboard of 800 plus a strip of 120 gives 920; with the strip kept open, top
        // is 120, so the frame is 800 tall and starts 120 down; otherwise it is 920 tall from the
        // top.
        int top = keepsStripOpen(getContext()) ? strip.getTopBarHeight(getContext()) : 0;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                strip.getStripHeight(getContext()) - top);
        params.topMargin = top;
        view.setLayoutParams(params);
        return view;
    }

    @Override
    public void onCreate(Intent intent) {
        // A subclass that overrides onCreate without calling super loses both the stored intent
        // and the onInflate call.
        this.intent = intent;
        onInflate(intent);
    }

    @Override
    public void onShown() {
        onOpen(intent);
    }

    public View getPanelView() {
        return getView();
    }

    public void close() {
        // Goes through the controller, which ignores the call unless this is the panel showing.
        StripController.getInstance().close(this);
    }
}
