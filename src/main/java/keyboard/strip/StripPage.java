package keyboard.strip;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page shown above the keyboard by StripController, which makes it by its class. Its hooks run in
 * this order: onCreateView, onCreate (the view exists), onShown (the view is shown); on closing
 * onHide, then onDestroy once the view is gone. The page keeps its view after closing.
 */
public abstract class StripPage {
    Context context;
    View view;

    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container);

    public void onCreate(Intent intent) {
    }

    public void onShown() {
    }

    public void onHide() {
    }

    public void onDestroy() {
    }

    /** The keyboard's themed context; null before the page is opened. */
    public Context getContext() {
        return context;
    }

    public Resources getResources() {
        return context.getResources();
    }

    public View getView() {
        return view;
    }
}
