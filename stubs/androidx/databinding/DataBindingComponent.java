// Stand-in for androidx.databinding:databinding-runtime (not served here): the binding adapters holder.
package androidx.databinding;

public interface DataBindingComponent {
}
