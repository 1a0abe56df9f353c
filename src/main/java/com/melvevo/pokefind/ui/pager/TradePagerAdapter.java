/*
 * Supplies one TradeListFragment page for each name in the shared PokemonRepository.filterNames
 * list, with that name as the tab title. The constructor fills the list the first time an adapter
 * is made, so later adapters reuse it.
 */
package com.melvevo.pokefind.ui.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melvevo.pokefind.ui.fragments.TradeListFragment;
import com.melvevo.pokefind.utils.PokemonRepository;

/**
 * The page count, titles and fragment positions all come from one list, so they stay in step only
 * while that list is not changed after the pager is set up.
 */
public class TradePagerAdapter extends FragmentPagerAdapter {

    public TradePagerAdapter(FragmentManager fm) {
        super(fm);

        // The list is static and shared, so it is filled only while empty; creating another
        // adapter must not append a second copy. Page count and titles both read this list, so
        // page N is titled by entry N and "All" is page 0.
        if (PokemonRepository.filterNames.size() == 0) {
            PokemonRepository.filterNames.add("All");
            PokemonRepository.filterNames.add("Bug");
            PokemonRepository.filterNames.add("Dragon");
            PokemonRepository.filterNames.add("Electric");
            PokemonRepository.filterNames.add("Fairy");
            PokemonRepository.filterNames.add("Fighting");
            PokemonRepository.filterNames.add("Fire");
            PokemonRepository.filterNames.add("Flying");
            PokemonRepository.filterNames.add("Ghost");
            PokemonRepository.filterNames.add("Grass");
            PokemonRepository.filterNames.add("Ground");
            PokemonRepository.filterNames.add("Ice");
            PokemonRepository.filterNames.add("Normal");
            PokemonRepository.filterNames.add("Poison");
            PokemonRepository.filterNames.add("Psychic");
            PokemonRepository.filterNames.add("Rock");
            PokemonRepository.filterNames.add("Steel");
            PokemonRepository.filterNames.add("Water");
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Pages are identified only by index, so reordering filterNames changes which title each
        // fragment's index lines up with.
        return TradeListFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        // 18 once the constructor has filled the list: "All" plus seventeen types.
        return PokemonRepository.filterNames.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
       // Position 0 gives "All" and position 17 gives "Water", the same index that getItem hands
       // to its fragment.
       return PokemonRepository.filterNames.get(position);
    }
}
