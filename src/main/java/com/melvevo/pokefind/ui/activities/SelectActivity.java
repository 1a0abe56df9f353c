/*
 * Lets the user pick a Pokémon, a gym or a Pokéstop and a time of day, then opens DragActivity
 * with that choice. The choice can come from the spinner or from the search toolbar inherited from
 * BaseSearchActivity. Both routes end in showPokemon or showDrawable, which fill the shared image
 * and name views. selectedPokemon, isGym, isPokestop and timeOfDay hold what the submit button
 * sends. onCreate must bind the image and name views and run setupList before setupSpinner,
 * because the spinner's list is built in setupList.
 */
package com.melvevo.pokefind.ui.activities;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvevo.pokefind.R;
import com.melvevo.pokefind.search.QueryListener;
import com.melvevo.pokefind.items.Pokemon;
import com.melvevo.pokefind.ui.details.NoInternetDialog;
import com.melvevo.pokefind.utils.ApiConfig;
import com.melvevo.pokefind.utils.AppLog;
import com.melvevo.pokefind.utils.PokemonRepository;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

public class SelectActivity extends BaseSearchActivity implements QueryListener {

    private ImageView pokemonImage;
    private TextView pokemonName;
    private Spinner pokemonSpinner;
    /**
     * Sorted names used as search suggestions and as the spinner's items. setupSpinner later puts
     * three fixed entries at the front, so Pokémon names start at index 3.
     */
    private ArrayList<String> pokemonNames;

    /**
     * Static, so it is shared by every instance. When another screen sets it, the next onResume
     * closes this activity and clears the flag.
     */
    public static boolean finishRequested = false;
    private Pokemon selectedPokemon;
    /**
     * Holds "morning", "afternoon" or "evening", set by setupTimeSelection and the three tap
     * listeners, and sent as the "time" extra.
     */
    private String timeOfDay;

    /**
     * Submit needs selectedPokemon or one of these flags; when all three are empty, nothing is
     * chosen.
     */
    private boolean isGym = false;
    private boolean isPokestop = false;

    private View mainBar;


    /**
     * Colours the first label as selected and the other two as unselected, so callers pass the
     * chosen label first. For example, the afternoon listener passes (afternoon, morning,
     * evening).
     */
    private void highlightTime(TextView textView, TextView textView2, TextView textView3) {

        textView.setTextColor(ContextCompat.getColor(this, R.color.selectedorange));
        textView2.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        textView3.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }

    /**
     * Stores the Pokémon as the current choice, shows its name and loads its icon from assets. The
     * file name is the number with "#" removed and parsed as an int, so "#25" gives
     * icons/poke25.png. The remaining text must be digits or parseInt throws. If the asset can't
     * be opened, the stack trace is printed and the previous image stays.
     */
    private void showPokemon(Pokemon selectedPokemon) {

        this.selectedPokemon = selectedPokemon;

        pokemonName.setText(selectedPokemon.getName());

        int pokemonIconNumber = Integer.parseInt(selectedPokemon.getNumber().replace("#", ""));
        String iconFile = "icons/poke" + pokemonIconNumber + ".png";
        AssetManager assetManager = getAssets();
        try {
            InputStream inputStream = assetManager.open(iconFile);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            pokemonImage.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up a drawable by resource name and shows the name with its first letter upper-cased
     * and the rest lower-cased, so "pokestop" shows as "Pokestop". It leaves selectedPokemon and
     * the flags to the caller.
     */
    private void showDrawable(String name) {

        int resID = getResources().getIdentifier(name, "drawable", getPackageName());
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), resID);

        pokemonImage.setImageBitmap(bitmap);

        pokemonName.setText(name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase());
    }


    /**
     * Wires the three time rows so a tap highlights its label and sets timeOfDay, then preselects
     * the row matching the current time.
     */
    private void setupTimeSelection() {

        final TextView morningView = (TextView) findViewById(R.id.morning);
        final TextView afternoonView = (TextView) findViewById(R.id.afternoon);
        final TextView eveningView = (TextView) findViewById(R.id.evening);

        View.OnClickListener morningListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                highlightTime(morningView, afternoonView, eveningView);
                timeOfDay = "morning";
            }

        };

        View morning = findViewById(R.id.morningLayout);
        morning.setOnClickListener(morningListener);


        View.OnClickListener afternoonListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                highlightTime(afternoonView, morningView, eveningView);
                timeOfDay = "afternoon";
            }

        };


        View afternoon = findViewById(R.id.afternoonLayout);
        afternoon.setOnClickListener(afternoonListener);


        View.OnClickListener eveningListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                highlightTime(eveningView, morningView, afternoonView);
                timeOfDay = "evening";
            }

        };

        final View evening = findViewById(R.id.evening);
        evening.setOnClickListener(eveningListener);


        String currentTime = PokemonRepository.currentTimeOfDay();
        if (currentTime.equals("morning")) {
            highlightTime(morningView, afternoonView, eveningView);
            timeOfDay = "morning";
        }
        else if (currentTime.equals("afternoon")) {
            highlightTime(afternoonView, morningView, eveningView);
            timeOfDay = "afternoon";
        }
        else {
            highlightTime(eveningView, morningView, afternoonView);
            timeOfDay = "evening";
        }

    }


    /**
     * Returns to the empty state: blank image, empty name, spinner on the blank entry and nothing
     * chosen, so submit shows the prompt again.
     */
    private void resetSelection() {

        pokemonImage.setImageResource(R.drawable.blank_pokemon);
        pokemonName.setText("");
        pokemonSpinner.setSelection(0);

        selectedPokemon = null;
        isGym = false;
        isPokestop = false;
    }


    private void setupSpinner() {

        pokemonSpinner = (Spinner)findViewById(R.id.pokemon_spinner);

        // These are inserted after sorting so they stay on top: 0 is blank, 1 is Gym and 2 is
        // Pokestop. The listener below relies on these positions.
        pokemonNames.add(0, "");
        pokemonNames.add(1, "Gym");
        pokemonNames.add(2, "Pokestop");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, pokemonNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pokemonSpinner.setAdapter(adapter);

        pokemonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 clears the choice, 1 and 2 pick gym or Pokéstop, and any higher
                // position is a name looked up in the repository.
                if (position == 0) {
                    resetSelection();
                }
                else if (position == 1) {
                    isGym = true;
                    isPokestop = false;
                    showDrawable("gym");
                }
                else if (position == 2) {
                    isGym = false;
                    isPokestop = true;
                    showDrawable("pokestop");
                }
                else {
                    isGym = false;
                    isPokestop = false;
                    Pokemon selectedPokemon = PokemonRepository.findByName(pokemonNames.get(position));

                    showPokemon(selectedPokemon);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setupList() {
        View clicked = findViewById(R.id.searchBtnId);
        clicked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.logDebug("Clicked search button!");

                mainBar.setVisibility(View.GONE);
                showToolbar();
                expandSearch();


            }
        });

        // This is assigned after the click listener is set. The listener reads it only when
        // tapped, and by then it holds the view.
        mainBar = findViewById(R.id.mainBarId);


        setupToolbar();
        hideToolbar();

        // Get the suggestions

        pokemonNames = new ArrayList<String>();

        // Seven names are left out, so they are neither suggested nor listed in the spinner.
        for (Pokemon p : PokemonRepository.allPokemon) {
            if (!p.getName().equals("Smoochum") &&
                    !p.getName().equals("Elekid") &&
                    !p.getName().equals("Magby") &&
                    !p.getName().equals("Cleffa") &&
                    !p.getName().equals("Igglybuff") &&
                    !p.getName().equals("Togepi") &&
                    !p.getName().equals("Pichu")) {
                pokemonNames.add(p.getName());
            }
        }

        Collections.sort(pokemonNames);

        setSuggestions(pokemonNames);

    }


    /**
     * Hides the favourites entry on the shared bar and shows a back control that closes this
     * screen.
     */
    private void setupBackButton() {
        View favoritesLayout = findViewById(R.id.favoriteLayout);
        favoritesLayout.setVisibility(View.GONE);

        findViewById(R.id.back).setVisibility(View.VISIBLE);

        View back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Closes the search toolbar and brings back the main bar. onQueryChanged ends with it whether
     * or not the query matched.
     */
    @Override
    public void onSubmit() {

        hideToolbar();
        clearSearchText();

        mainBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onQueryChanged(String query) {

        AppLog.logDebug("Query: " + query);

        // Handle Gym or Pokestop


        if (query.toLowerCase().equals("gym")) {
            // "gym" and "pokestop" are matched case-insensitively. Moving the spinner to its fixed
            // position keeps both views in step, and the spinner listener sets the flags when its
            // selection changes.
            showDrawable("gym");
            pokemonSpinner.setSelection(1);
        }
        else if (query.toLowerCase().equals("pokestop")) {
            showDrawable("pokestop");
            pokemonSpinner.setSelection(2);
        }
        else {
            Pokemon p = PokemonRepository.findByName(query);

            if (p != null) {
                showPokemon(p);

                // Linear scan for the Pokémon's spinner index. A name excluded from pokemonNames
                // leaves the spinner where it was, and an unknown query changes nothing.
                for (int i = 0; i < pokemonNames.size(); i++) {
                    if (pokemonNames.get(i).equals(p.getName())) {
                        pokemonSpinner.setSelection(i);
                        break;
                    }
                }
            }
        }

        onSubmit();

        onSubmit();
    }

    @Override
    public void onClear() {
        // Only the text is cleared; the current selection and toolbar stay as they are.
        clearSearchText();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select);

        View submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a Pokémon, gym or Pokéstop, a prompt is shown instead. Otherwise
                // DragActivity gets "pokemon" only when one is set, plus both flags and the time.
                if (selectedPokemon == null && !isGym && !isPokestop) {
                    NoInternetDialog.show(SelectActivity.this, getString(R.string.selectpokemon));
                } else {
                    // Move to next screen
                    Intent intent = new Intent(SelectActivity.this, DragActivity.class);

                    if (selectedPokemon != null) {
                        intent.putExtra("pokemon", selectedPokemon);
                    }

                    intent.putExtra("isGym", isGym);
                    intent.putExtra("isPokestop", isPokestop);
                    intent.putExtra("time", timeOfDay);

                    startActivity(intent);
                }
            }
        });

        // These are bound before setupSpinner, because selecting a spinner item writes to these
        // views.
        pokemonImage = (ImageView)findViewById(R.id.pokemonImageId);
        pokemonName = (TextView)findViewById(R.id.pokemonNameId);

        // Registers this activity for the search callbacks before the toolbar is set up.
        searchListener = this;

        // setupList creates pokemonNames, which setupSpinner extends and binds, so this order is
        // required.
        setupList();

        setupSpinner();

        setupBackButton();


        setupTimeSelection();

        FlurryAgent.logEvent(ApiConfig.submitEvent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clearing the flag after the check means one request closes one resumed screen, and a
        // later visit stays open.
        if (finishRequested) {
            finish();
        }

        finishRequested = false;
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onStop() {
        super.onStop();


    }

}
