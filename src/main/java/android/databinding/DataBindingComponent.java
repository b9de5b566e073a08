package android.databinding;

/**
 * The app's binding component (what the data-binding compiler writes for each app). The app's
 * bindings use only static binding adapters (TextViewBindingAdapter), so the component gives no
 * adapter instances.
 */
public interface DataBindingComponent {
}
