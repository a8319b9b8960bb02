/* Stand-in for the data-binding runtime: the per-binding component (no adapters of its own here). */
package android.databinding;

public interface DataBindingComponent {
}
