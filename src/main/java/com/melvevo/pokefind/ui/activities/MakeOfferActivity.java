/*
 * Lets the user answer a listed trade by choosing one of the Pokemon its owner accepts, entering a
 * CP value and sending the request. onCreate binds the views, decodes the listing from the "trade"
 * extra as JSON, and splits the "trades" extra on newlines into tradeIds. setupSpinner and
 * showTradeOffers then render from those fields, so they run only after the views are found and
 * only when extras exist. submitOffer reads the spinner position kept in selectedIndex and the CP
 * field, and a TradeRequestTask sends the request, closing the screen on success and showing an
 * error dialog on failure.
 */
package com.melvevo.pokefind.ui.activities;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvevo.pokefind.R;
import com.melvevo.pokefind.items.Pokemon;
import com.melvevo.pokefind.items.Trade;
import com.melvevo.pokefind.items.User;
import com.melvevo.pokefind.network.TradeRequestTask;
import com.melvevo.pokefind.search.ToggleListener;
import com.melvevo.pokefind.ui.details.NoInternetDialog;
import com.melvevo.pokefind.utils.AppPreferences;
import com.melvevo.pokefind.utils.PokemonRepository;
import com.google.gson.Gson;
import com.mopub.mobileads.MoPubView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MakeOfferActivity extends AppCompatActivity {

    /**
     * CP of the listed Pokemon, taken from the trade and shown as text unchanged.
     */
    private String offerCp;
    private Trade trade;
    /**
     * Pokemon numbers the listing owner accepts, one per line of the "trades" extra; for "12\n25"
     * this is {"12", "25"}. It stays null when that extra is absent.
     */
    private String[] tradeIds;
    /**
     * The listed Pokemon, looked up by the trade's Pokemon code; showTradeOffers reads its number
     * and name.
     */
    private Pokemon pokemon;
    /**
     * Pokemon behind the spinner's non-blank entries, in the order they were added; submitOffer
     * picks from it at selectedIndex - 1.
     */
    private ArrayList<Pokemon> tradePokemon;
    private CircleImageView chooseImage;
    private CircleImageView trade1Img;
    private CircleImageView trade2Img;
    private CircleImageView trade3Img;
    private ImageView offerImage;
    private TextView offerText;
    private TextView offerCpText;
    private TextView trade1Text;
    private TextView trade2Text;
    private TextView trade3Text;
    private EditText cpInput;
    /**
     * Last spinner position reported: -1 until the spinner reports a selection, 0 for the blank
     * entry. submitOffer accepts only 1 or more.
     */
    private int selectedIndex = -1;
    private MoPubView adView;


    /**
     * Builds the spinner of accepted Pokemon from tradeIds with a blank entry in front, and keeps
     * the preview image in step with the selection.
     */
    private void setupSpinner() {
        Spinner spinner = (Spinner) findViewById(R.id.pokemon_spinner);

        ArrayList<String> pokemonNames = new ArrayList<String>();
        tradePokemon = new ArrayList<>();
        // Only entries with a non-null name become choices, and the name and the Pokemon object
        // are added together, so pokemonNames and tradePokemon stay the same length.
        for (String id : tradeIds) {
            Pokemon pokemon = PokemonRepository.findByNumber(id);
            String name = pokemon.getName();
            if (name != null) {
                pokemonNames.add(name);
                tradePokemon.add(pokemon);
            }
        }
        // Kept in tradeIds order, so position p reads tradeIds and tradePokemon at p - 1.
        pokemonNames.add(0,"");

        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, pokemonNames);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item);

        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the blank entry, which the spinner also reports when it first lays
                // out, so the preview falls back to the empty picture. Otherwise, with tradeIds
                // {"12", "25"}, position 2 loads the thumbnail for "25".
                if (position == 0) {
                    Drawable drawable = ContextCompat.getDrawable(MakeOfferActivity.this, R.drawable.blank_pokemon);
                    chooseImage.setImageDrawable(drawable);
                } else {
                    Bitmap thumbnail = PokemonRepository.loadThumbnail(tradeIds[position - 1], MakeOfferActivity.this);
                    chooseImage.setImageBitmap(thumbnail);
                }
                // Recorded for every position, including 0, so going back to the blank entry makes
                // submitOffer refuse again.
                selectedIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }


    /**
     * Fills up to three wanted slots from the first three tradeIds, then shows the listed
     * Pokemon's picture, name and CP. A slot is hidden when tradeIds has too few entries. When the
     * entry exists but its thumbnail does not load, the slot keeps its layout state and its name
     * is not set.
     */
    private void showTradeOffers() {

        if (tradeIds != null && tradeIds.length > 0) {
            Bitmap bitmap = PokemonRepository.loadThumbnail(tradeIds[0], MakeOfferActivity.this);
            if (bitmap != null) {
                trade1Img.setImageBitmap(bitmap);
                trade1Img.setVisibility(View.VISIBLE);
                Pokemon offered = PokemonRepository.findByNumber(tradeIds[0]);
                if (offered != null) {
                    trade1Text.setText(offered.getName());
                }
            }
        } else {
            trade1Img.setVisibility(View.GONE);
        }

        if (tradeIds != null && tradeIds.length > 1) {
            Bitmap bitmap = PokemonRepository.loadThumbnail(tradeIds[1], MakeOfferActivity.this);
            if (bitmap != null) {
                trade2Img.setImageBitmap(bitmap);
                trade2Img.setVisibility(View.VISIBLE);
                Pokemon offered = PokemonRepository.findByNumber(tradeIds[1]);
                if (offered != null) {
                    trade2Text.setText(offered.getName());
                }
            }
        } else {
            trade2Img.setVisibility(View.GONE);
        }

        if (tradeIds != null && tradeIds.length > 2) {
            Bitmap bitmap = PokemonRepository.loadThumbnail(tradeIds[2], MakeOfferActivity.this);
            if (bitmap != null) {
                trade3Img.setImageBitmap(bitmap);
                trade3Img.setVisibility(View.VISIBLE);
                Pokemon offered = PokemonRepository.findByNumber(tradeIds[2]);
                if (offered != null) {
                    trade3Text.setText(offered.getName());
                }
            }
        } else {
            trade3Img.setVisibility(View.GONE);
        }

        // The listing's own picture is replaced only when its thumbnail loads, but its name and CP
        // are always written.
        Bitmap offeredBitmap = PokemonRepository.loadThumbnail(pokemon.getNumber(), MakeOfferActivity.this);
        if (offeredBitmap != null) {
            offerImage.setImageBitmap(offeredBitmap);
        }

        offerText.setText(pokemon.getName());
        offerCpText.setText(offerCp);
    }


    /**
     * Adapts the shared toolbar for this screen: it hides the favorite and search controls and
     * makes the back control simply finish the activity.
     */
    private void setupToolbar() {
        findViewById(R.id.favoriteLayout).setVisibility(View.GONE);
        findViewById(R.id.searchBtnId).setVisibility(View.GONE);
        findViewById(R.id.back).setVisibility(View.VISIBLE);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MakeOfferActivity.this.finish();
            }
        });
    }

    /**
     * Checks the form, then sends the offer in the background; spinner position p maps to
     * tradePokemon at p - 1.
     */
    private void submitOffer() {

        // The CP text is only checked for being non-empty, and it goes to the task exactly as
        // typed.
        if (selectedIndex >= 1 && !cpInput.getText().toString().equals("")) {
            Pokemon selectedPokemon = tradePokemon.get(selectedIndex - 1);
            User user = AppPreferences.getInstance().getUser();

            ProgressBar progressBar = (ProgressBar) findViewById(R.id.mainProgressBar);
            // Tints the indeterminate progress drawable with the accent color before showing it.
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
            findViewById(R.id.mainProgressBar).setVisibility(View.VISIBLE);

            new TradeRequestTask(new ToggleListener() {
                @Override
                public void onCancel() { }

                @Override
                public void onEnabledChanged(boolean enabled) {
                    // The task reports its outcome through enabled. The progress bar is hidden
                    // either way: true closes the screen, and false keeps the form open with an
                    // error dialog so the user can send again.
                    findViewById(R.id.mainProgressBar).setVisibility(View.GONE);
                    if (enabled) {
                        finish();
                    } else {
                        NoInternetDialog.showWithListener(MakeOfferActivity.this, getString(R.string.error), new ToggleListener() {
                            @Override
                            public void onCancel() { }

                            @Override
                            public void onEnabledChanged(boolean enabled) {
                            }
                        });
                    }
                }
            }, trade.getId(), trade.getPokemonCode(), trade.getCp(), selectedPokemon.getId(),
                    cpInput.getText().toString(), trade.getOwnerId(), user.getId()).execute();
        }
        else {
            // Shows the missing-fields message through the same dialog helper; its listener does
            // nothing, so the form stays as it was filled.
            NoInternetDialog.showWithListener(MakeOfferActivity.this, getString(R.string.missing_fields), new ToggleListener() {
                @Override
                public void onCancel() { }

                @Override
                public void onEnabledChanged(boolean enabled) {
                }
            });
        }

    }

    /**
     * Views must be bound before the extras are read, because setupSpinner and showTradeOffers
     * write into them. The button listener only acts once the user taps.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.make_offer);

        setupToolbar();

        chooseImage = (CircleImageView) findViewById(R.id.chooseImageId);
        trade1Img = (CircleImageView) findViewById(R.id.trade1Img);
        trade2Img = (CircleImageView) findViewById(R.id.trade2Img);
        trade3Img = (CircleImageView) findViewById(R.id.trade3Img);
        offerImage = (ImageView) findViewById(R.id.offerImageId);
        offerText = (TextView) findViewById(R.id.offerTextId);
        offerCpText = (TextView) findViewById(R.id.offerCpId);
        trade1Text = (TextView) findViewById(R.id.trade1Text);
        trade2Text = (TextView) findViewById(R.id.trade2Text);
        trade3Text = (TextView) findViewById(R.id.trade3Text);
        cpInput = (EditText) findViewById(R.id.cp);

        Button offerButton = (Button) findViewById(R.id.makeOfferId);
        offerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOffer();
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String trades = extras.getString("trades");
            // The trade arrives as a Gson JSON string. Its Pokemon code and CP feed the header,
            // while its id, owner and CP also go into the request.
            trade = new Gson().fromJson(extras.getString("trade"), Trade.class);
            String offered = trade.getPokemonCode();
            offerCp = trade.getCp();
            pokemon = PokemonRepository.findByCode(offered);
            if (trades != null) {
                tradeIds = trades.split("\n");
            }

            setupSpinner();
            showTradeOffers();
        }


        // The banner is set up whether or not extras were present, and the reference is kept so
        // onDestroy can release it.
        adView = (MoPubView) findViewById(R.id.adView);
        adView.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID");
        adView.loadAd();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // adView is assigned last in onCreate, so it is null if creation stopped before that
        // point.
        if (adView != null) {
            adView.destroy();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }
}
