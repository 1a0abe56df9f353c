// Stand-in for the data-binding runtime (shrunk names); see the class comment.
package android.a;

/**
 * Stand-in for the data-binding runtime's DataBindingComponent (shrunk name d): the holder of
 * custom binding adapters handed to a binding. The app has none, so it declares nothing.
 */
public interface d {
}
