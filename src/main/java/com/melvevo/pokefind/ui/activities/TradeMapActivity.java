/*
 * Map screen that shows trades near a chosen point as thumbnail markers and leads to the list,
 * publish, offer and login screens. The first location notice from BaseMapActivity (onDone)
 * centers the camera, drops the position marker and wires the info-window, marker and map-click
 * handlers. After that, map taps, place search and location updates change currentLatLng. The
 * refresh button clears the map and runs a NearbySearchTask around currentLatLng; the results are
 * stored in trades and drawn with cached thumbnail bitmaps, and each marker is tagged with its
 * Trade. After each search the refresh button is hidden for ten seconds behind a loading
 * animation, and the sign-in/out icon and trade counter are refreshed on every start.
 */
package com.melvevo.pokefind.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvevo.pokefind.R;
import com.melvevo.pokefind.callbacks.PokemonListCallback;
import com.melvevo.pokefind.items.Pokemon;
import com.melvevo.pokefind.items.Trade;
import com.melvevo.pokefind.network.NearbySearchTask;
import com.melvevo.pokefind.search.DoneListener;
import com.melvevo.pokefind.search.ToggleListener;
import com.melvevo.pokefind.ui.details.NoInternetDialog;
import com.melvevo.pokefind.ui.pager.TradeInfoWindowAdapter;
import com.melvevo.pokefind.utils.ApiConfig;
import com.melvevo.pokefind.utils.AppLog;
import com.melvevo.pokefind.utils.AppPreferences;
import com.melvevo.pokefind.utils.PokemonRepository;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.mopub.mobileads.MoPubView;
import com.victor.loading.newton.NewtonCradleLoading;

import java.util.ArrayList;
import java.util.HashMap;

public class TradeMapActivity extends BaseMapActivity implements DoneListener {

    /**
     * Scaled pin image, decoded once by showMarker and reused for every position marker.
     */
    private Bitmap markerIcon = null;
    /**
     * The single position marker; showMarker removes the old one before adding a new one.
     */
    private Marker marker;
    /**
     * Thumbnails keyed by Pokemon number, created lazily and cleared on refresh and on destroy.
     */
    private HashMap<String, Bitmap> bitmapCache;
    private View progressBar;
    private ImageView signInOutButton;
    private View refreshButton;
    private NewtonCradleLoading loadingIndicator;
    private int refreshAttempts = 0;
    private MoPubView adView;
    /**
     * Trades from the latest search, handed to the list screen as JSON strings.
     */
    private ArrayList<Trade> trades;
    /**
     * Stays true until the first onDone that has both a map and a position, so camera setup and
     * listener wiring happen only once.
     */
    private boolean cameraPending = true;

    /**
     * Returns the cached bitmap or loads it through PokemonRepository; a failed (null) load is not
     * cached, so a later call tries again.
     */
    private Bitmap loadPokemonBitmap(String number) {
        Bitmap bitmap;
        if (bitmapCache != null && bitmapCache.containsKey(number)) {
            bitmap = bitmapCache.get(number);
        } else {
            if (bitmapCache == null) {
                bitmapCache = new HashMap<>();
            }
            bitmap = PokemonRepository.loadThumbnail(number, this);
            if (bitmap != null) {
                bitmapCache.put(number, bitmap);
            }
        }
        return bitmap;
    }

    private void showMarker(LatLng coordinates) {
        //This method shows a marker in the exact location the user pressed or searched
        if (markerIcon == null) {
            // Decoded and scaled to 63x90 pixels on first use only.
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.marker);
            markerIcon = Bitmap.createScaledBitmap(markerIcon, 63, 90, false);
        }
        // decodeResource can return null; then no marker is drawn and currentLatLng is left
        // unchanged.
        if (markerIcon != null) {
            if (marker != null) {
                marker.remove();
            }
            // Storing the point here makes the next refreshTrades search around wherever the
            // marker was last placed; null coordinates remove the marker and leave none.
            currentLatLng = coordinates;
            if (currentLatLng != null) {
                marker = googleMap.addMarker(new MarkerOptions()
                        .position(coordinates)
                        .draggable(true)
                        .title(getString(R.string.position))
                        .snippet("")
                        .icon(BitmapDescriptorFactory.fromBitmap(markerIcon)));
            }
        }
    }

    private void setupButtons() {
        //This method is used to setup all of the buttons in the screen
        refreshButton = findViewById(R.id.refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshTrades();
            }
        });
        findViewById(R.id.listBtnId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppLog.logDebug("Go to list view!");
                // With no trades the button does nothing; the marker's position, not
                // currentLatLng, is stored as the list's reference location.
                if (trades != null && trades.size() > 0) {
                    PokemonRepository.currentLocation = marker.getPosition();
                    ArrayList<String> items = new ArrayList<>();
                    for (Trade trade : trades) {
                        // Each Trade is serialized to JSON so the whole set fits in the Intent as
                        // an ArrayList of strings.
                        items.add(new Gson().toJson(trade));
                    }
                    Intent intent = new Intent(TradeMapActivity.this, TradeListActivity.class);
                    intent.putExtra("trades", items);
                    startActivity(intent);
                }
            }
        });
        findViewById(R.id.addBtnId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppLog.logDebug("Go to add view!");
                // Publishing needs a signed-in user; without one the login screen opens.
                Intent intent = new Intent(TradeMapActivity.this, AppPreferences.getInstance().getUser() != null ? PublishOfferActivity.class : LoginActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setupMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives asynchronously in BaseMapActivity.onMapReady.
        mapFragment.getMapAsync(this);
    }

    private void setupPlaceSearch() {
        // Looked up with the framework fragment manager because PlaceAutocompleteFragment is a
        // platform fragment, not a support one.
        placeFragment = (PlaceAutocompleteFragment)
                getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
        placeFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                // Choosing a place moves the camera and the marker but does not search; the next
                // refresh uses this point.
                currentLatLng = place.getLatLng();
                if (currentLatLng != null) {
                    AppLog.logInfo("Place: " + place.getName() + " with coordinates lat " + currentLatLng.latitude + ", lon " + currentLatLng.longitude);
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, defaultZoom));
                    showMarker(currentLatLng);
                }
            }

            @Override
            public void onError(Status status) {
                AppLog.logInfo("An error occurred: " + status);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_map);

        View searchButton = findViewById(R.id.searchBtnId);
        searchButton.setVisibility(View.GONE);

        signInOutButton = (ImageView) findViewById(R.id.signInOutId);
        signInOutButton.setVisibility(View.VISIBLE);

        progressBar = findViewById(R.id.progressBar);
        loadingIndicator = (NewtonCradleLoading) findViewById(R.id.newtonCradle);
        loadingIndicator.setLoadingColor(ContextCompat.getColor(this, R.color.greenTxt));

        // Registered before the map is requested, so BaseMapActivity's notifications reach onDone
        // here.
        cameraListener = this;

        setupButtons();
        setupMap();
        setupPlaceSearch();

        // Records a Flurry analytics event each time the screen is created.
        FlurryAgent.logEvent(ApiConfig.findEvent);

        // The banner ad is loaded once here and destroyed in onDestroy.
        adView = (MoPubView) findViewById(R.id.adView);
        adView.setAdUnitId("YOUR_AD_UNIT_ID");
        adView.loadAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        if (bitmapCache != null) {
            bitmapCache.clear();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshed on every start, so returning from the login screen shows the current sign-in
        // state; the local markerIcon shadows the field and only feeds the button.
        if (AppPreferences.getInstance().getUser() != null) {
            Bitmap markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.signout);
            signInOutButton.setImageBitmap(markerIcon);
        } else {
            Bitmap markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.signin);
            signInOutButton.setImageBitmap(markerIcon);
        }
        signInOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Signs the user out after confirmation, or opens the login screen
                if (AppPreferences.getInstance().getUser() != null) {

                    // The confirmation dialog's onCancel callback is the path that clears the
                    // stored user, signs out of Firebase and switches the icon back to sign-in.
                    NoInternetDialog.showWithListener(TradeMapActivity.this, getString(R.string.logout), new ToggleListener() {
                        @Override
                        public void onCancel() {

                            AppPreferences.getInstance().clearUser();
                            FirebaseAuth.getInstance().signOut();

                            Bitmap markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.signin);
                            signInOutButton.setImageBitmap(markerIcon);
                        }

                        @Override
                        public void onEnabledChanged(boolean isEnabled) {

                        }
                    });
                } else {

                    Intent intent = new Intent(TradeMapActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        TextView tradeTotal = (TextView) findViewById(R.id.favoriteTotal);
        // The trade count is re-read from preferences on each start.
        tradeTotal.setText(String.valueOf(AppPreferences.getInstance().getTradeCount()));
    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Hides refresh behind the animation for 10 s (10000 ms total, 1000 ms ticks with no per-tick
     * work), then restores the button, so no new search can start during that window.
     */
    private void startLoadingTimer() {

        refreshAttempts = 0;
        loadingIndicator.start();
        refreshButton.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.VISIBLE);

        new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millis) {

            }

            @Override
            public void onFinish() {
                loadingIndicator.stop();
                refreshButton.setVisibility(View.VISIBLE);
                loadingIndicator.setVisibility(View.GONE);
            }
        }.start();
    }

    private void refreshTrades() {

        // Clears cache, trades and every map overlay; the marker reference is dropped too, since
        // googleMap.clear already removed it and showMarker would otherwise remove it again.
        if (bitmapCache != null) {
            bitmapCache.clear();
        }
        if (trades != null) {
            trades.clear();
        }
        if (googleMap != null) {
            googleMap.clear();
        }
        if (marker != null) {
            marker.remove();
            marker = null;
        }
        // Without a position no search runs and the map stays empty.
        if (currentLatLng != null) {

            showMarker(currentLatLng);
            showProgress();

            new NearbySearchTask(new PokemonListCallback() {
                @Override
                public void onPokemonList(ArrayList<Trade> list) {
                    // Progress is hidden before the list is inspected, so an empty or failed (null)
                    // result also ends it.
                    hideProgress();

                    if (list != null && list.size() > 0) {
                        if (trades == null) {
                            trades = new ArrayList<>();
                        }
                        trades.addAll(list);

                        for (Trade trade : list) {
                            // Coordinates arrive as strings; a non-numeric value throws
                            // NumberFormatException here.
                            LatLng position = new LatLng(Double.parseDouble(trade.getLatitude()), Double.parseDouble(trade.getLongitude()));

                            // A trade whose Pokemon code is not found, or whose thumbnail fails to
                            // load, stays in trades but gets no marker.
                            Pokemon pokemon = PokemonRepository.findByCode(trade.getPokemonCode());
                            if (pokemon != null) {
                                Bitmap bitmap = loadPokemonBitmap(pokemon.getNumber());
                                if (bitmap != null) {

                                    String snippet = PokemonRepository.joinPokemonNames(trade);

                                    // The Trade is attached as the marker tag so the info-window
                                    // click can pass it on.
                                    googleMap.addMarker(new MarkerOptions()
                                            .position(position)
                                            .title(trade.getTitle())
                                            .snippet(snippet)
                                            .alpha(1.f)
                                            .icon(BitmapDescriptorFactory.fromBitmap(bitmap)))
                                            .setTag(trade);
                                }
                            }
                        }
                    }
                    // The cooldown starts after the results are drawn, even when the result is
                    // empty or null.
                    startLoadingTimer();
                }
            }, String.valueOf(currentLatLng.latitude), String.valueOf(currentLatLng.longitude), 0, 200, 10).execute();
        }
    }

    @Override
    public void onDone() {

        if (googleMap != null && currentLatLng != null) {

            if (cameraPending) {
                cameraPending = false;

                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(currentLatLng)      // Sets the center of the map to location user
                        .zoom(defaultZoom)                // Sets the zoom
                        .build();                   // Creates a CameraPosition from the builder
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                showMarker(currentLatLng);

                googleMap.setInfoWindowAdapter(new TradeInfoWindowAdapter(getLayoutInflater(), this));

                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        // Only trade markers carry a tag, so tapping the position marker's info
                        // window does nothing; signed-in users go to the offer screen with the
                        // snippet and Trade JSON, others go to login.
                        if (marker.getTag() != null) {
                            if (AppPreferences.getInstance().getUser() != null) {

                                Trade trade = (Trade) marker.getTag();
                                Intent intent = new Intent(TradeMapActivity.this, MakeOfferActivity.class);
                                intent.putExtra("trades", marker.getSnippet());
                                intent.putExtra("trade", new Gson().toJson(trade));
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(TradeMapActivity.this, LoginActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                });

                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // Returning false keeps the default behavior of centering on the marker
                        // and opening its info window.
                        return false;
                    }
                });

                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {

                        // A tap moves the position marker and currentLatLng there, setting the
                        // origin of the next search.
                        showMarker(latLng);
                    }
                });
            }
        }
    }
}
