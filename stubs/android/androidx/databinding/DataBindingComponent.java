/*
 * STAND-IN for the data-binding runtime (androidx.databinding), which no registry serves: the
 * component interface the app's bindings pass along. The app sets no binding adapters of its own,
 * so it is empty and the default component is null.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
