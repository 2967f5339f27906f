/*
 * Stand-in for androidx.viewbinding (the view-binding runtime, which no registry here serves): the
 * members the colour picker's generated bindings (colorpickerview) call.
 */
package androidx.viewbinding;

import android.view.View;

/** A layout's binding: the views of one inflated layout. */
public interface ViewBinding {
    View getRoot();
}
