/*
 * Lists nearby trades for one filter index, loading them with NearbySearchTask around
 * PokemonRepository.currentLocation. newInstance() stores the index, onCreate() reads it, and
 * onCreateView() calls setupViews(), which builds the layout manager and the adapter and starts
 * the first load. Each load hands its results to a callback. That callback shows every trade for
 * index 0, or keeps only trades whose Pokemon has the selected type, then attaches the adapter and
 * rearms the layout manager. A later fire of the manager repeats the load, but only if a network
 * is available.
 */
package com.melvevo.pokefind.ui.fragments;

import android.graphics.PorterDuff;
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
import com.melvevo.pokefind.callbacks.PokemonListCallback;
import com.melvevo.pokefind.callbacks.SuccessCallback;
import com.melvevo.pokefind.items.Pokemon;
import com.melvevo.pokefind.items.Trade;
import com.melvevo.pokefind.network.NearbySearchTask;
import com.melvevo.pokefind.ui.pager.ScrollAwareLayoutManager;
import com.melvevo.pokefind.ui.pager.TradeAdapter;
import com.melvevo.pokefind.ui.activities.TradeListActivity;
import com.melvevo.pokefind.ui.details.NoInternetDialog;
import com.melvevo.pokefind.utils.PokemonRepository;

import java.util.ArrayList;
import java.util.List;

public class TradeListFragment extends Fragment {
    /**
     * 0 means no filtering; any other value indexes PokemonRepository.filterNames.
     */
    private int speciesIndex;

    public static TradeListFragment newInstance(int id)
    {
        TradeListFragment fragment = new TradeListFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    private RecyclerView pokemonList;
    private TradeAdapter adapter;
    private ScrollAwareLayoutManager layoutManager;

    private void loadTrades()
    {
        showProgress();
        // currentLocation must be non-null, because its coordinates are read and turned into
        // strings when the task is built.
        new NearbySearchTask(new PokemonListCallback()
        {
            @Override
            public void onPokemonList(ArrayList<Trade> trades)
            {
                // An empty or failed search (null) keeps the listed trades; either way the list is
                // attached, the scroll trigger rearmed and the progress bar hidden.
                if(trades != null && trades.size() > 0)
                {
                    // With index 0, the results go to the adapter unchanged.
                    if(speciesIndex == 0)
                        adapter.setTrades(trades);
                    else
                    {
                        // Keep only trades whose Pokemon matches the selected filter
                        String name = PokemonRepository.filterNames.get(speciesIndex);
                        ArrayList<Trade> filteredTrades = new ArrayList<>();
                        for (Trade t: trades )
                        {
                            Pokemon p = PokemonRepository.findByCode(t.getPokemonCode());
                            // A code that matches no known Pokemon has no types to match.
                            if (p == null)
                                continue;
                            List<String> types = p.getTypes();
                            // A trade is added once for each of its Pokemon's types equal to name.
                            // For example, filter "Water" against types [Water, Ice] adds it once.
                            for (String english: types )
                            {
                                if(english.equals(name))
                                {
                                    filteredTrades.add(t);
                                }
                            }
                        }
                        adapter.setTrades(filteredTrades);
                    }
                }
                // The adapter is first attached here, on the first result, so the list stays empty
                // until the initial search returns.
                pokemonList.setAdapter(adapter);
                layoutManager.resetFired();
                hideProgress();
            }
        }, String.valueOf(PokemonRepository.currentLocation.latitude), String.valueOf(PokemonRepository.currentLocation.longitude), 0, 200, 10).execute();
    }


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
                // Without a network, no search starts; the popup appears and rearming waits 2000
                // ms.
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

                    return;
                }

                loadTrades();
            }
        });

        pokemonList.setLayoutManager(layoutManager);
        // The cast requires the hosting activity to be a TradeListActivity.
        adapter = new TradeAdapter(rootView.getContext(), (TradeListActivity)getActivity(), true);

        // setupViews() runs inside onCreateView(), before getView() returns this view, so
        // showProgress() here and in loadTrades() finds no view and does nothing. onCreateView()
        // then hides the bar.
        showProgress();
        loadTrades();
    }

    private void hideProgress()
    {
        // getView() is null whenever the fragment has no view, for example before onCreateView()
        // returns, so the bar is changed only while it exists.
        if(getView()!=null)
            getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    private void showProgress()
    {
        if(getView()!=null)
            getView().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        // Requires the "id" argument set by newInstance().
        speciesIndex = getArguments().getInt("id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.fragment_pokemonlist, container, false);
        setupViews(rootView);

        ProgressBar progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
        // Tints the spinner with the accent colour using MULTIPLY.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent), PorterDuff.Mode.MULTIPLY);

        rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);

        return rootView;
    }
}
