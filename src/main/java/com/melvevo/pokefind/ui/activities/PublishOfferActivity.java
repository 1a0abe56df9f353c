/*
 * Builds a new trade listing. The user picks a Pokemon to give from an alphabetical spinner, picks
 * up to three wanted Pokemon from a second spinner, enters a CP value and places a marker on a
 * map. Choosing the first Pokemon scales its thumbnail into photoBitmap, which placeMarker uses as
 * the icon of the single draggable marker. onDone centres the map once googleMap and currentLatLng
 * are known and lets map taps move the marker. submitTrade requires all of these and sends them,
 * with the marker's position, through a TradeListingTask, finishing on success; googleMap,
 * currentLatLng, defaultZoom and cameraListener come from BaseMapActivity.
 */
package com.melvevo.pokefind.ui.activities;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.melvevo.pokefind.R;
import com.melvevo.pokefind.items.Pokemon;
import com.melvevo.pokefind.items.User;
import com.melvevo.pokefind.network.TradeListingTask;
import com.melvevo.pokefind.search.DoneListener;
import com.melvevo.pokefind.search.ToggleListener;
import com.melvevo.pokefind.ui.details.NoInternetDialog;
import com.melvevo.pokefind.ui.pager.TradeInfoWindowAdapter;
import com.melvevo.pokefind.utils.ApiConfig;
import com.melvevo.pokefind.utils.AppPreferences;
import com.melvevo.pokefind.utils.PokemonRepository;
import com.melvevo.pokefind.utils.WorkaroundMapFragment;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mopub.mobileads.MoPubView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;

public class PublishOfferActivity extends BaseMapActivity implements DoneListener {

    /**
     * True until onDone has done its one-time map setup; cleared there so that later calls change
     * nothing.
     */
    private boolean mapInitialized = true;
    private CircleImageView photoImage;
    private CircleImageView forImage1;
    private CircleImageView forImage2;
    private CircleImageView forImage3;
    /**
     * Number of wanted slots filled, minus one: -1 for none, and 0, 1 or 2 after the first, second
     * or third pick. submitTrade needs it to be 0 or more.
     */
    private int offerCount = -1;

    private Spinner pokemonSpinner;
    private Spinner pokemonSpinner2;
    /**
     * Sorted names shared by both spinners, with a blank entry at index 0, so a spinner position
     * indexes it directly.
     */
    private ArrayList<String> pokemonNames;
    private Pokemon selectedPokemon = null;
    /**
     * Scaled copy of the chosen Pokemon's thumbnail, used as the marker icon. It is null until a
     * Pokemon is picked, and while it is null placeMarker draws nothing.
     */
    private Bitmap photoBitmap;
    /**
     * The one marker on the map; it is removed and added again each time it moves or its icon
     * changes.
     */
    private Marker marker;
    private EditText cpInput;
    /**
     * Ids from getId() of the wanted Pokemon, in pick order; only the first three are sent.
     */
    private ArrayList<String> offeredNames;
    private ScrollView scrollView;
    private MoPubView adView;


    /**
     * Replaces photoBitmap with a 90 by 90 copy of bitmap, recycling the previous copy first to
     * free its pixel memory. It then redraws the marker at the current position with the new icon.
     */
    private void setPhotoBitmap(Bitmap bitmap) {
        if (photoBitmap != null) {
            photoBitmap.recycle();
        }
        photoBitmap = Bitmap.createScaledBitmap(bitmap, 90, 90, false);
        placeMarker(currentLatLng);
    }


    /**
     * Moves the marker to latLng. Without a chosen Pokemon nothing happens; otherwise the old
     * marker is removed and a draggable one is added with photoBitmap as its icon. currentLatLng
     * is set to latLng before the null check, so map taps also change the position that later
     * redraws use.
     */
    private void placeMarker(LatLng latLng) {

        if (photoBitmap != null) {
            if (marker != null) {
                marker.remove();
            }

            currentLatLng = latLng;
            if (currentLatLng != null) {
                marker = googleMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .draggable(true)
                        .title(getString(R.string.position))
                        .snippet("")
                        .icon(BitmapDescriptorFactory.fromBitmap(photoBitmap)));
            }
        }
    }

    /**
     * Fills both spinners from one adapter of all Pokemon names, sorted alphabetically with a
     * blank first entry, and wires their selection handlers. pokemonSpinner2 and offeredNames must
     * already exist, which onCreate ensures.
     */
    private void moveToDefaultLocation() {

        pokemonSpinner = (Spinner) findViewById(R.id.pokemon_spinner);

        pokemonNames = new ArrayList<String>();
        for (Pokemon pokemon : PokemonRepository.allPokemon) {
            pokemonNames.add(pokemon.getName());
        }
        Collections.sort(pokemonNames);
        pokemonNames.add(0,"");

        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, pokemonNames);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item);

        pokemonSpinner.setAdapter(spinnerArrayAdapter);
        pokemonSpinner2.setAdapter(spinnerArrayAdapter);
        pokemonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0, which the spinner also reports at first layout, clears the choice
                // and takes the marker off the map, so submitTrade refuses until a Pokemon is
                // picked again.
                if (position == 0) {
                    Drawable drawable = ContextCompat.getDrawable(PublishOfferActivity.this, R.drawable.blank_pokemon);
                    photoImage.setImageDrawable(drawable);
                    selectedPokemon = null;
                    if (marker != null) {
                        marker.remove();
                        marker = null;
                    }
                } else {
                    // Names are mapped back to Pokemon through findByName, because sorting breaks
                    // any link between spinner position and repository order.
                    selectedPokemon = PokemonRepository.findByName(pokemonNames.get(position));
                    Bitmap thumbnail = PokemonRepository.loadThumbnail(selectedPokemon.getNumber(), PublishOfferActivity.this);
                    photoImage.setImageBitmap(thumbnail);
                    setPhotoBitmap(thumbnail);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        pokemonSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each non-blank pick appends an id and fills the next free slot. A fourth pick
                // still appends an id but shows no image. The spinner does not report a
                // reselection of its current entry, so picking the same Pokemon twice in a row
                // adds it only once.
                if (position != 0) {
                    Pokemon pokemon = PokemonRepository.findByName(pokemonNames.get(position));
                    offeredNames.add(pokemon.getId());
                    Bitmap thumbnail = PokemonRepository.loadThumbnail(pokemon.getNumber(), PublishOfferActivity.this);
                    // Fill the next free of the three "for" slots
                    if (offerCount == -1) {
                        forImage1.setImageBitmap(thumbnail);
                        offerCount = 0;
                    } else if (offerCount == 0) {
                        forImage2.setImageBitmap(thumbnail);
                        offerCount = 1;
                    } else if (offerCount == 1) {
                        forImage3.setImageBitmap(thumbnail);
                        offerCount = 2;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }


    /**
     * Requests the map asynchronously with this activity as the callback. It also stops the
     * enclosing ScrollView from taking touches while the map is touched, so dragging the map pans
     * it instead of scrolling the page.
     */
    private void setupMap() {
        WorkaroundMapFragment map = ((WorkaroundMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map));
        map.getMapAsync(this);

        ((WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                .setTouchListener(new WorkaroundMapFragment.MapTouchListener() {
                    @Override
                    public void onMapTouched() {
                        scrollView.requestDisallowInterceptTouchEvent(true);
                    }
                });
    }

    /**
     * Sends the chosen Pokemon id, the user id, the CP text, up to three wanted ids padded with
     * empty strings, and the marker's coordinates as decimal strings. With offeredNames {A, B},
     * the wanted arguments are A, B and "". The marker is draggable, so the coordinates are
     * wherever it stands at submit time.
     */
    private void submitTrade() {

        // Requires at least one wanted Pokemon, non-empty CP text, a chosen Pokemon and its marker,
        // which stands on the map once both the map and a position are known.
        if (offerCount >= 0 && !cpInput.getText().toString().equals("") && selectedPokemon != null && marker != null) {
            User user = AppPreferences.getInstance().getUser();

            ProgressBar progressBar = (ProgressBar) findViewById(R.id.mainProgressBar);
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(PublishOfferActivity.this, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
            findViewById(R.id.mainProgressBar).setVisibility(View.VISIBLE);

            new TradeListingTask(new ToggleListener() {
                @Override
                public void onCancel() { }

                @Override
                public void onEnabledChanged(boolean enabled) {
                    // Same outcome handling as the offer request: the progress bar is hidden
                    // either way, true closes the screen, and false shows an error and keeps the
                    // form filled.
                    findViewById(R.id.mainProgressBar).setVisibility(View.GONE);
                    if (enabled) {
                        finish();
                    } else {
                        NoInternetDialog.showWithListener(PublishOfferActivity.this, getString(R.string.error), new ToggleListener() {
                            @Override
                            public void onCancel() { }

                            @Override
                            public void onEnabledChanged(boolean enabled) {
                            }
                        });
                    }
                }
            }, selectedPokemon.getId(), user.getId(), cpInput.getText().toString(),
                    offeredNames.size() > 0 ? offeredNames.get(0) : "", offeredNames.size() > 1 ? offeredNames.get(1) : "", offeredNames.size() > 2 ? offeredNames.get(2) : "",
                    String.valueOf(marker.getPosition().latitude), String.valueOf(marker.getPosition().longitude)).execute();
        }
        else {
            // Missing-fields dialog whose listener does nothing, so the form stays open for
            // correction.
            NoInternetDialog.showWithListener(PublishOfferActivity.this, getString(R.string.missing_fields), new ToggleListener() {
                @Override
                public void onCancel() { }

                @Override
                public void onEnabledChanged(boolean enabled) {
                }
            });
        }

    }


    /**
     * Runs the map setup once, on the first call that finds both googleMap and currentLatLng set.
     * Earlier calls leave mapInitialized true, so a later call can still do the setup.
     */
    @Override
    public void onDone() {

        if (googleMap != null && currentLatLng != null && mapInitialized) {
            mapInitialized = false;
            CameraPosition cp = new CameraPosition.Builder()
                    .target(currentLatLng).zoom(defaultZoom).build();
            CameraUpdate cu = CameraUpdateFactory.newCameraPosition(cp);
            googleMap.animateCamera(cu);

            // Draws the marker only if a Pokemon was chosen before the location arrived; otherwise
            // setPhotoBitmap draws it later, when the spinner reports a choice.
            placeMarker(currentLatLng);

            googleMap.setInfoWindowAdapter(new TradeInfoWindowAdapter(getLayoutInflater(), this));

            googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                }
            });

            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Returning false keeps the map's default marker handling, which centres the
                    // camera on the marker and opens its info window.
                    return false;
                }
            });

            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // A tap anywhere on the map moves the marker there, once a Pokemon has been
                    // chosen.
                    placeMarker(latLng);
                }
            });

        }
    }


    /**
     * Binds the views and creates offeredNames before moveToDefaultLocation, whose handlers use
     * them. It also sets this as cameraListener before the map is requested.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_offer);
        findViewById(R.id.searchBtnId).setVisibility(View.GONE);

        scrollView = (ScrollView) findViewById(R.id.scrollViewId);

        photoImage = (CircleImageView) findViewById(R.id.chooseImageId);
        forImage1 = (CircleImageView) findViewById(R.id.forImage1);
        forImage2 = (CircleImageView) findViewById(R.id.forImage2);
        forImage3 = (CircleImageView) findViewById(R.id.forImage3);
        pokemonSpinner = (Spinner) findViewById(R.id.pokemon_spinner);
        pokemonSpinner2 = (Spinner) findViewById(R.id.pokemon_spinner_2);

        Button createTradeButton = (Button) findViewById(R.id.createTradeBtn);
        cpInput = (EditText) findViewById(R.id.cp);

        createTradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitTrade();
            }
        });

        cameraListener = this;
        offeredNames = new ArrayList<>();

        setupMap();
        moveToDefaultLocation();

        // Logs one analytics event each time the screen is created.
        FlurryAgent.logEvent(ApiConfig.PUBLISH_OFFER_EVENT);

        adView = (MoPubView) findViewById(R.id.adView);
        adView.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID");
        adView.loadAd();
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
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
