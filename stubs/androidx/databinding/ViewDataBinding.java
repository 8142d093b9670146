// Stand-in for androidx.databinding:databinding-runtime (not served here): a binding of a layout's
// root view. The app binds no layouts, so nothing creates one.
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(DataBindingComponent component, View root) { this.root = root; }

    public View getRoot() { return root; }
}
