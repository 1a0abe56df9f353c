/*
 * Callback interface delivering three result lists in one call; SearchTask passes listings, item
 * details and contact infos in that argument order.
 */
package com.melvevo.pokefind.callbacks;

import com.melvevo.pokefind.items.ContactInfo;
import com.melvevo.pokefind.items.ItemDetails;
import com.melvevo.pokefind.items.ListingDetails;

import java.util.ArrayList;

public interface ResultsCallback {

    public void onResults(ArrayList<ListingDetails> pokemons, ArrayList<ItemDetails> gyms,
                          ArrayList<ContactInfo> pokestops);
}
