/*
 * Shows one chosen Pokemon's sightings on a map around a searched or tapped location, along with
 * gyms and pokestops as the filter flags allow. A place search or the refresh button runs
 * refreshSightings. It clears the map, re-places the search marker and starts a SearchTask whose
 * callback adds gym, pokestop and sighting markers, then runs the cradle animation through
 * moveToDefaultLocation. onDone, on its first call with a map and a location, centres the camera
 * and installs the click listeners. Tapping a fresh sighting starts expiryTimer, a countdown that
 * rewrites that marker's snippet every second; a later tap, a refresh, a map tap, onStop and
 * onDestroy cancel it.
 */
package com.melvevo.pokefind.ui.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.melvevo.pokefind.R;
import com.melvevo.pokefind.callbacks.ResultsCallback;
import com.melvevo.pokefind.items.ContactInfo;
import com.melvevo.pokefind.items.ItemDetails;
import com.melvevo.pokefind.items.ListingDetails;
import com.melvevo.pokefind.items.Pokemon;
import com.melvevo.pokefind.network.SearchTask;
import com.melvevo.pokefind.search.DoneListener;
import com.melvevo.pokefind.search.PokemonSelectListener;
import com.melvevo.pokefind.ui.details.FilterMapDialog;
import com.melvevo.pokefind.ui.details.PokemonDetailsDialog;
import com.melvevo.pokefind.ui.pager.PokemonInfoWindowAdapter;
import com.melvevo.pokefind.utils.ApiConfig;
import com.melvevo.pokefind.utils.AppLog;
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
import com.mopub.mobileads.MoPubView;
import com.victor.loading.newton.NewtonCradleLoading;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * googleMap, currentLatLng, defaultZoom, cameraListener and placeFragment, used throughout, are
 * inherited from BaseMapActivity.
 */
public class FindActivity extends BaseMapActivity implements DoneListener {

    View progressBar;
    View refreshButton;
    NewtonCradleLoading newtonCradle;
    CountDownTimer refreshTimer;
    /**
     * Read from the launching intent's "pokemon" extra and replaced when the details dialog
     * reports another choice; every search and sighting title uses the current value.
     */
    private Pokemon pokemon;
    private MoPubView adView;
    /**
     * Scaled search-marker icon, decoded by placeMarker; onMapClick drops a marker only after this
     * is non-null.
     */
    private Bitmap markerBitmap = null;
    /**
     * The single search-location marker; null means placeMarker must create one rather than move
     * it.
     */
    private Marker searchMarker;
    /**
     * 100x100 icon of the current Pokemon, shared by every sighting marker the search callback
     * adds.
     */
    private Bitmap pokemonBitmap;
    private Bitmap gymBitmap;
    private Bitmap pokestopBitmap;
    /**
     * Counts down the tapped sighting's remaining time; onMarkerClick cancels any running one
     * before it can start another, so at most one runs at a time.
     */
    private CountDownTimer expiryTimer;
    private Marker expiringMarker;
    /**
     * Seconds left of the 15-minute window, 900 minus the sighting's age; a sighting 300 s old
     * leaves 600.
     */
    private long remainingSeconds;

    private String timeOfDay = "morning";

    ArrayList<String> pendingIds = new ArrayList<>();
    /**
     * Stays true until onDone has done its one-time camera and listener setup, so later onDone
     * calls do nothing.
     */
    private boolean cameraPending = true;

    int retryCount = 0;

    /**
     * Creates the search marker when none exists, otherwise only moves it. On creation the
     * previous icon is recycled before a fresh one is decoded and scaled to 63x90. A null coord
     * still decodes the icon but adds no marker, leaving searchMarker null.
     */
    private void placeMarker(LatLng coord){
        if (searchMarker == null){
            if (markerBitmap != null){
                markerBitmap.recycle();
            }
            markerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.marker);
            markerBitmap = Bitmap.createScaledBitmap(markerBitmap, 63, 90, false);
            if (coord != null) {
                searchMarker = googleMap.addMarker(new MarkerOptions().position(coord)
                        .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap))
                        .draggable(true));
                searchMarker.setDraggable(true);
            }
        } else {
            searchMarker.setPosition(coord);
        }
    }


    /**
     * Runs at the end of each search callback and does not move the camera. It resets retryCount
     * and swaps the refresh button for the cradle animation until refreshTimer finishes.
     */
    private void moveToDefaultLocation() {
        retryCount = 0;
        newtonCradle.start();
        refreshButton.setVisibility(View.GONE);
        newtonCradle.setVisibility(View.VISIBLE);

        // Show the loading animation for ten seconds, then offer the refresh button again
        refreshTimer = new CountDownTimer(10000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                newtonCradle.stop();
                refreshButton.setVisibility(View.VISIBLE);
                newtonCradle.setVisibility(View.GONE);
            }
        };
        refreshTimer.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find);
        pokemon = (Pokemon) getIntent().getExtras().get("pokemon");

        findViewById(R.id.searchBtnId).setVisibility(View.GONE);

        progressBar = findViewById(R.id.progressBar);
        newtonCradle = (NewtonCradleLoading) findViewById(R.id.newtonCradle);
        newtonCradle.setLoadingColor(ContextCompat.getColor(this, R.color.greenTxt));
        refreshButton = findViewById(R.id.refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                refreshSightings();
            }
        });
        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PokemonDetailsDialog.showDetails(FindActivity.this, pokemon, new PokemonSelectListener() {
                    @Override
                    public void onPokemonSelected(final Pokemon pokemon, String timeOfDay) {
                        // Switching Pokemon updates the fields and reloads the icon but does not
                        // rerun the search. Markers already on the map keep the old icon until the
                        // next refresh, which uses the new id.
                        FindActivity.this.pokemon = pokemon;
                        FindActivity.this.timeOfDay = timeOfDay;
                        loadPokemonIcon();
                    }
                });
            }
        });

        // cameraListener is assigned before initMap asks for the map.
        cameraListener = this;
        initMap();
        setupButtons();
        setupPlaceSearch();
        FlurryAgent.logEvent(ApiConfig.findEvent);


        adView = (MoPubView) findViewById(R.id.adView);
        adView.setAdUnitId("YOUR_AD_UNIT_ID");
        adView.loadAd();


        // Gym and pokestop icons are decoded and scaled once, to 70x72 and 70x64, and reused for
        // every such marker in each search result.
        gymBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gym);
        gymBitmap = Bitmap.createScaledBitmap(gymBitmap, 70, 72, false);
        pokestopBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pokestop);
        pokestopBitmap = Bitmap.createScaledBitmap(pokestopBitmap, 70, 64, false);

        // pokemonBitmap must exist before any search result arrives, since every sighting marker
        // is drawn with it.
        loadPokemonIcon();
    }

    /**
     * Builds the asset path from the Pokemon's number with '#' removed and leading zeros dropped
     * by parseInt, so "#025" gives "icons/poke25.png". A number that is not all digits once '#' is
     * removed throws NumberFormatException, which is not caught here.
     */
    private void loadPokemonIcon(){
        if (pokemonBitmap != null){
            pokemonBitmap.recycle();
        }
        String pokeName = "icons/poke" + Integer.parseInt(pokemon.getNumber().replace("#", "")) + ".png";

        InputStream stream = null;
        try {
            stream = getAssets().open(pokeName);
            pokemonBitmap = BitmapFactory.decodeStream(stream);
            stream.close();

            pokemonBitmap = Bitmap.createScaledBitmap(pokemonBitmap, 100, 100, false);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapts the shared layout to this screen: the favorites area is hidden, back finishes the
     * activity, and filter opens FilterMapDialog.
     */
    private void setupButtons() {
        findViewById(R.id.favoriteLayout).setVisibility(View.GONE);

        findViewById(R.id.back).setVisibility(View.VISIBLE);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.filterLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.filterLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pokemon is read at click time, so the dialog gets any Pokemon chosen since
                // onCreate.
                FilterMapDialog.show(FindActivity.this, pokemon);
            }
        });
    }

    /**
     * When a place is chosen, the camera jumps to it without animation, the search marker is
     * placed and the search reruns. A place without coordinates only gets as far as the null
     * check.
     */
    private void setupPlaceSearch() {
        placeFragment = (PlaceAutocompleteFragment)getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
        placeFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                currentLatLng = place.getLatLng();
                if (currentLatLng != null) {
                    AppLog.logInfo("Place: " + place.getName() + " with coordinates lat " + currentLatLng.latitude + ", lon " + currentLatLng.longitude);
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, defaultZoom));
                    placeMarker(currentLatLng);
                    refreshSightings();
                }
            }

            @Override
            public void onError(Status status) {
                AppLog.logInfo("An error occurred: " + status);
            }
        });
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
     * If currentLatLng is null, this only clears the map. Otherwise it searches for pokemon's id
     * at those coordinates, passing the spawn, pokemon-or-gym and pokestop flags from
     * PokemonRepository. Markers are added in the order gyms, pokestops, sightings.
     */
    private void refreshSightings() {
        if (googleMap != null) {
            // clear() also removes the search marker, so its reference is dropped too. placeMarker
            // then creates a new marker instead of moving a removed one. The countdown of a tapped
            // sighting stops with its marker.
            googleMap.clear();
            if (expiryTimer != null) {
                expiryTimer.cancel();
            }
        }
        if (searchMarker != null) {
            searchMarker.remove();
            searchMarker = null;
        }
        if (currentLatLng != null) {
            placeMarker(currentLatLng);
            // The progress bar stays visible for the life of one SearchTask and is hidden first
            // thing in its callback.
            showProgress();
            new SearchTask(this, new ResultsCallback() {
                @Override
                public void onResults(ArrayList<ListingDetails> resultsList, ArrayList<ItemDetails> gymsList, ArrayList<ContactInfo> pstopsList) {
                    hideProgress();
                    if (gymsList.size() > 0) {
                        for (ItemDetails gym : gymsList) {
                            // Coordinates arrive as strings; a value Double.parseDouble cannot
                            // read throws inside the callback, before the remaining markers and
                            // the animation.
                            LatLng coord = new LatLng(Double.parseDouble(gym.getLatitude()), Double.parseDouble(gym.getLongitude()));
                            googleMap.addMarker(new MarkerOptions().position(coord).title("Gym submitted on")
                                    .snippet(PokemonRepository.formatDate(gym.getTimestamp()))
                                    .icon(BitmapDescriptorFactory.fromBitmap(gymBitmap)));
                        }
                    }
                    if (pstopsList.size() > 0) {
                        for (ContactInfo pstop : pstopsList) {
                            LatLng coord = new LatLng(Double.parseDouble(pstop.getLatitude()), Double.parseDouble(pstop.getLongitude()));
                            googleMap.addMarker(new MarkerOptions().position(coord).title("Pokestop submitted on")
                                    .snippet(PokemonRepository.formatDate(pstop.getTimestamp()))
                                    .icon(BitmapDescriptorFactory.fromBitmap(pokestopBitmap)));
                        }
                    }
                    if (resultsList.size() > 0) {
                        for (ListingDetails listing : resultsList) {
                            LatLng coord = new LatLng(Double.parseDouble(listing.getLatitude()), Double.parseDouble(listing.getLongitude()));
                            String snippet = "";
                            float opac = 1f;
                            boolean isVisible = true;

                            // 900 is the same limit onMarkerClick writes as 60 * 15. A time
                            // difference of "901" marks the sighting expired and draws it at 60%
                            // opacity.
                            if (Float.parseFloat(listing.getTimeDiff()) > 900) {
                                //is expired
                                opac = 0.6f;
                                // The raw timestamp is kept as the snippet's third line, because
                                // onMarkerClick needs exactly three line-separated parts to read
                                // it back.
                                snippet = PokemonRepository.formatDate(listing.getTimestamp()) + "\nExpired\n" + listing.getTimestamp();
                                if (!PokemonRepository.gymEnabled) {
                                    isVisible = false;
                                }
                            } else {
                                //show expiry timer
                                snippet = PokemonRepository.formatDate(listing.getTimestamp()) + "\n\n" + listing.getTimestamp();
                                if (!PokemonRepository.pokemonEnabled) {
                                    isVisible = false;
                                }
                            }
                            if (isVisible) {
                                googleMap.addMarker(new MarkerOptions().position(coord).title(pokemon.getName())
                                        .alpha(opac)
                                        .snippet(snippet)
                                        .icon(BitmapDescriptorFactory.fromBitmap(pokemonBitmap)));
                            }
                        }
                    }

                    moveToDefaultLocation();
                }

            }, pokemon.getId(), String.valueOf(currentLatLng.latitude), String.valueOf(currentLatLng.longitude),
                    PokemonRepository.spawnEnabled, PokemonRepository.pokemonEnabled || PokemonRepository.gymEnabled,
                    PokemonRepository.pokestopEnabled).execute();
        }
    }

    @Override
    public void onDone() {
        if (googleMap != null && currentLatLng != null && cameraPending) {
            cameraPending = false;

            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(currentLatLng)
                    .zoom(defaultZoom)
                    .build();

            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            placeMarker(currentLatLng);


            googleMap.setInfoWindowAdapter(new PokemonInfoWindowAdapter(getLayoutInflater()));

            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    if (expiryTimer != null) {
                        expiryTimer.cancel();
                    }
                    if (marker != null && marker.getTitle() != null && marker.getSnippet() != null) {
                        if (marker.getTitle().toLowerCase().contains("gym")){
                            AppLog.logDebug("Did tap a gym");
                        } else if (marker.getTitle().toLowerCase().contains("pokestop")){
                            AppLog.logDebug("Did tap a pokestop");
                        } else {
                            AppLog.logDebug("Did tap a pokemon");
                            // A fresh snippet "date\n\ntimestamp" splits into three parts, with
                            // the middle one empty. Only that three-part shape is handled;
                            // anything else is ignored.
                            final String[] parts = marker.getSnippet().split("\n");
                            if (parts != null){
                                if (parts.length == 3) {
                                    final String timeStamp = parts[2];
                                    try {
                                        if (timeStamp != null) {
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            Date oldDate = sdf.parse(timeStamp);
                                            SimpleDateFormat sdfUtc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            sdfUtc.setTimeZone(TimeZone.getTimeZone("UTC"));
                                            //Get UTC Time
                                            String nowUtc = sdfUtc.format(new Date());
                                            // Now is formatted in UTC, then parsed with the
                                            // default-zone formatter, the same one used for the
                                            // timestamp, so both wall-clock strings are read in
                                            // one zone. The difference is the sighting's age in
                                            // milliseconds.
                                            Date nowDate = sdf.parse(nowUtc);
                                            long diff = nowDate.getTime() - oldDate.getTime();
                                            long diffSeconds = diff / 1000;
                                            AppLog.logDebug("Time difference: " + diffSeconds);
                                            // A sighting 300 s old gives remainingSeconds 600 and
                                            // a 600000 ms countdown ticking each second; at 900 s
                                            // or older no timer starts.
                                            if (diffSeconds < 60 * 15) {
                                                expiringMarker = marker;
                                                remainingSeconds = (60 * 15) - diffSeconds;
                                                expiryTimer = new CountDownTimer(remainingSeconds * 1000, 1000) {
                                                    public void onTick(long millis) {
                                                        // Shows minutes within the hour and seconds within
                                                        // the minute, so 125000 ms displays "02:05".
                                                        String hms = String.format("%02d:%02d",
                                                                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                                                                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));

                                                        // The rewritten snippet keeps three parts with the
                                                        // timestamp last, so tapping the marker again
                                                        // recomputes the countdown from the same timestamp.
                                                        expiringMarker.setSnippet("Expires in " + hms + "\n\n" + timeStamp);
                                                        // showInfoWindow is called again so an info window
                                                        // already open redraws with the new snippet.
                                                        if (expiringMarker.isInfoWindowShown()){
                                                            expiringMarker.showInfoWindow();
                                                        }
                                                    }

                                                    public void onFinish() {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                expiringMarker.setAlpha(0.6f);
                                                                // Matches the expired snippet refreshSightings
                                                                // builds, so the three-part layout survives expiry.
                                                                String snippet = PokemonRepository.formatDate(parts[2]) + "\nExpired\n" + parts[2];
                                                                expiringMarker.setSnippet(snippet);
                                                                if (expiringMarker.isInfoWindowShown()){
                                                                    expiringMarker.showInfoWindow();
                                                                }
                                                            }
                                                        });
                                                    }
                                                }.start();
                                            }
                                        } else {
                                            expiringMarker.setAlpha(0.6f);
                                            String snippet = PokemonRepository.formatDate(parts[2]) + "\nExpired\n" + parts[2];
                                            expiringMarker.setSnippet(snippet);
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }
                    }
                    // Returning false leaves the map's default tap behaviour in place, so the info
                    // window opens and the camera centres on the marker.
                    return false;
                }
            });

            // A tap moves the search location: the old search marker is replaced by one titled
            // "Your Position", and currentLatLng is updated for the next refresh without rerunning
            // the search. Nothing changes until placeMarker has decoded markerBitmap.
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    if (markerBitmap != null) {
                        if (searchMarker != null) {
                            searchMarker.remove();
                        }
                        currentLatLng = latLng;
                        if (currentLatLng!= null) {
                            searchMarker = googleMap.addMarker(new MarkerOptions().position(latLng)
                                    .title("Your Position")
                                    .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap)));
                        }
                    }
                    // Moving the search location also stops any sighting countdown.
                    if (expiryTimer != null) {
                        expiryTimer.cancel();
                    }
                }
            });
        }
    }

    /**
     * Passes this activity as the map-ready callback; the map is delivered asynchronously, not
     * during this call.
     */
    private void initMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        if (expiryTimer != null) {
            expiryTimer.cancel();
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
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (expiryTimer != null) {
            expiryTimer.cancel();
        }
    }




}
