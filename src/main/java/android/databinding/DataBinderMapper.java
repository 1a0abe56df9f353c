// Hand-kept like databinding/PokemonDetailsBinding: the data-binding compiler writes this class
// into each app that uses data binding; the served runtime (com.android.databinding:library)
// links to it (ViewDataBinding reads TARGET_MIN_SDK, DataBindingUtil asks it for the binding of a
// layout).
package android.databinding;

import com.melvevo.pokefind.R;
import com.melvevo.pokefind.databinding.PokemonDetailsBinding;

/**
 * Maps the app's bound layouts to their bindings, and variable ids to their names.
 */
class DataBinderMapper {
    /** The manifest's minSdkVersion. */
    final static int TARGET_MIN_SDK = 16;

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent,
            android.view.View view, int layoutId) {
        if (layoutId == R.layout.pokemon_details) {
            return PokemonDetailsBinding.bind(view, bindingComponent);
        }
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, android.view.View[] views,
            int layoutId) {
        // No bound layout has a merge root.
        return null;
    }

    int getLayoutId(String tag) {
        if ("layout/pokemon_details_0".equals(tag)) {
            return R.layout.pokemon_details;
        }
        return 0;
    }

    String convertBrIdToString(int id) {
        if (id < 0 || id >= InnerBrLookup.sKeys.length) {
            return null;
        }
        return InnerBrLookup.sKeys[id];
    }

    private static class InnerBrLookup {
        // Variable ids: 0 is every property, 1 is PokemonDetailsBinding's pokemon.
        static String[] sKeys = new String[]{"_all", "pokemon"};
    }
}
