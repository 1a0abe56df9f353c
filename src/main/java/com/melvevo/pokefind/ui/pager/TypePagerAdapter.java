/*
 * Pager adapter with one page per entry of the static PokemonRepository.filterNames list. The
 * constructor fills that list with "All" and seventeen type names only when it is empty, so
 * building the adapter again does not add duplicates. Each page is a PokemonListFragment created
 * from its position, and each page title is the name at that position.
 */
package com.melvevo.pokefind.ui.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melvevo.pokefind.ui.fragments.PokemonListFragment;
import com.melvevo.pokefind.utils.PokemonRepository;

public class TypePagerAdapter extends FragmentPagerAdapter {

    public TypePagerAdapter(FragmentManager fm) {
        super(fm);
        // If another caller has already put any entries in the list, none of these are added and
        // the pages follow that caller's list instead.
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
    public int getCount() {
        return PokemonRepository.filterNames.size();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter keeps created fragments in the FragmentManager and calls getItem
        // only when none exists for a position, so position 0 becomes the "All" page.
        return PokemonListFragment.newInstance(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles follow the order of the adds above, so for example position 6 is "Fire".
        return PokemonRepository.filterNames.get(position);
    }

}
