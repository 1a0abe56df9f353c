// Hand-kept like databinding/PokemonDetailsBinding: the data-binding compiler writes this class
// into each app that uses data binding; the served runtime (com.android.databinding:library)
// links to it (ViewDataBinding reads TARGET_MIN_SDK when it loads).
package android.databinding;

/**
 * The app's data-binding settings. The app binds its one layout through
 * PokemonDetailsBinding.bind, never through DataBindingUtil, so no layout lookup is kept here.
 */
class DataBinderMapper {
    /** The manifest's minSdkVersion. */
    final static int TARGET_MIN_SDK = 16;
}
