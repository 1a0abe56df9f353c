/*
 * Displays the Pokemon list for one filter index and requests fresh data whenever its scroll-aware
 * layout manager fires. newInstance() stores the index in the arguments and onCreate() reads it
 * back. onCreateView() inflates the layout and calls setupViews(), which builds the layout manager
 * and the adapter and fills the adapter from PokemonRepository. When the manager fires, the
 * fragment either shows a no-internet popup or runs a GenFileTask. After the task, it refills the
 * list and rearms the manager so it can fire again.
 */
package com.melvevo.pokefind.ui.fragments;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.melvevo.pokefind.R;
import com.melvevo.pokefind.callbacks.FailureCallback;
import com.melvevo.pokefind.callbacks.SuccessCallback;
import com.melvevo.pokefind.items.Pokemon;
import com.melvevo.pokefind.network.GenFileTask;
import com.melvevo.pokefind.ui.pager.PokemonAdapter;
import com.melvevo.pokefind.ui.pager.ScrollAwareLayoutManager;
import com.melvevo.pokefind.ui.activities.MainActivity;
import com.melvevo.pokefind.ui.details.NoInternetDialog;
import com.melvevo.pokefind.utils.PokemonRepository;

import java.util.ArrayList;

public class PokemonListFragment extends Fragment
{
    /**
     * Index into PokemonRepository.filterNames that selects the type this list shows; it is set
     * once in onCreate().
     */
    private int speciesIndex;
    public static PokemonListFragment newInstance(int id)
    {
        PokemonListFragment fragment = new PokemonListFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    private RecyclerView pokemonList;
    private PokemonAdapter adapter;
    private ScrollAwareLayoutManager layoutManager;

    private void setupViews(View rootView)
    {
        pokemonList = (RecyclerView)rootView.findViewById(R.id.pokemonList);
        pokemonList.setHasFixedSize(true);
        layoutManager = new ScrollAwareLayoutManager(getContext());
        layoutManager.setListener(new SuccessCallback()
        {
            @Override
            public void onSuccess()
            {
                if(!PokemonRepository.isNetworkAvailable(getContext()))
                {
                    NoInternetDialog.show(getContext(),getContext().getString(R.string.nointernet));
                    // Allow the listener to fire again after a short delay
                    new Handler().postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            layoutManager.resetFired();
                        }
                    }, 2000);

                    // Returning here skips the progress bar and the task; only the delayed reset
                    // above rearms the manager.
                    return;
                }
                showProgress();
                // Only a failure callback is given. When it runs, the bar is hidden, the list is
                // refilled from the repository and the manager is rearmed.
                new GenFileTask(getContext(), new FailureCallback()
                {
                    @Override
                    public void onFailure()
                    {
                        hideProgress();

                        // The size check keeps get() in range. With speciesIndex 3 and only three
                        // names, the list is left unchanged.
                        if(PokemonRepository.filterNames.size()>speciesIndex)
                            adapter.setPokemons(PokemonRepository.filterByType(PokemonRepository.filterNames.get(speciesIndex)));

                        layoutManager.resetFired();
                    }
                }).execute();
            }
        });

        pokemonList.setLayoutManager(layoutManager);
        // The cast requires the hosting activity to be a MainActivity.
        adapter = new PokemonAdapter(rootView.getContext(), (MainActivity)getActivity(), true);

        if(PokemonRepository.filterNames.size()>speciesIndex)
            adapter.setPokemons(PokemonRepository.filterByType(PokemonRepository.filterNames.get(speciesIndex)));

        pokemonList.setAdapter(adapter);
    }

    private void hideProgress()
    {
        // getView() is null before onCreateView() returns and after the view is destroyed, so the
        // progress bar is touched only while the view exists.
        if(getView()!=null)
            getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    private void showProgress()
    {
        if(getView()!=null)
            getView().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
    }

    public int getSpeciesIndex()
    {
        return speciesIndex;
    }

    /**
     * Replaces the whole list with just the given Pokemon and records that one-item list as the
     * displayed set. The adapter exists only after onCreateView(), so this must not be called
     * earlier.
     */
    public void addPokemon(Pokemon pokemon)
    {
        ArrayList<Pokemon> items = new ArrayList<>();
        items.add(pokemon);
        adapter.setPokemons(items);
        PokemonRepository.setDisplayedPokemon(items);
    }

    @Override
    public void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        // The "id" argument is present when the fragment is built through newInstance(). A
        // fragment created without arguments makes getArguments() return null here.
        speciesIndex = getArguments().getInt("id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.fragment_pokemonlist, container, false);
        setupViews(rootView);

        ProgressBar progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
        // MULTIPLY tints the spinner drawable with the accent colour.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent), PorterDuff.Mode.MULTIPLY);

        // The bar starts hidden, and showProgress() reveals it when a load begins.
        rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);

        rootView.findViewById(R.id.trailer).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the video page in whichever app handles ACTION_VIEW for this URL.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=v9I47CER-BI"));
                startActivity(browserIntent);
            }
        });
        return rootView;
    }
}
