/*
 * STAND-IN for the data-binding runtime (androidx.databinding), which no registry serves: told when
 * a two-way bound attribute changed. No binding of the app passes one (null).
 */
package androidx.databinding;

public interface InverseBindingListener {
    void onChange();
}
