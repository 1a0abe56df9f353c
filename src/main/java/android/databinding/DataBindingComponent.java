// Hand-kept like databinding/PokemonDetailsBinding: the data-binding compiler writes this class
// into each app that uses data binding; the served runtime (com.android.databinding:library)
// links to it.
package android.databinding;

/**
 * The holder of the app's instance binding adapters, handed to bindings. The app has none, so it
 * declares nothing.
 */
public interface DataBindingComponent {
}
