/*
 * Shows a map of reported Pokémon, gyms and pokestops around a chosen point, which the user picks
 * by place search or by tapping the map. The point lives in currentLatLng. loadSightings clears
 * the map, re-places the user marker and runs a SearchTask for that point; its callback draws one
 * marker per result and then locks the refresh button for ten seconds. onDone sets up the camera,
 * info windows and click listeners once. Pokémon markers carry a three-line snippet whose last
 * line is the posted time, and tapping one starts expiryTimer, which rewrites the snippet each
 * second until the 900-second lifetime runs out.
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
import com.melvevo.pokefind.network.SearchTask;
import com.melvevo.pokefind.search.DoneListener;
import com.melvevo.pokefind.ui.details.ExplainDialog;
import com.melvevo.pokefind.ui.details.FilterMapDialog;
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
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class MainMapActivity extends BaseMapActivity implements DoneListener {

    View progressView;
    NewtonCradleLoading loadingIndicator;
    View refreshButton;


    /**
     * Ten-second timer started after each result set; while it runs, the refresh button is hidden.
     */
    CountDownTimer loadingTimer;


    /**
     * Pokémon icons keyed by the id string as given, for example "#25"; the cache is cleared at
     * each reload and on destroy.
     */
    private HashMap<String, Bitmap> iconCache;
    /**
     * Scaled user-marker bitmap; it stays null until placeMarker first runs, and map taps add a
     * marker only once it is set.
     */
    private Bitmap markerIcon = null;
    private Bitmap gymIcon;
    private Bitmap pokestopIcon;


    private Marker userMarker;
    /**
     * Marker whose countdown expiryTimer is driving; marker taps and map taps cancel the previous
     * timer first, so one countdown runs at a time.
     */
    private Marker selectedMarker;

    private CountDownTimer expiryTimer;
    /**
     * Seconds left of the 900-second lifetime when the timer started, for example 600 when the
     * posting is 300 seconds old.
     */
    private long remainingSeconds;

    /**
     * True until onDone has done its one-time camera and listener setup.
     */
    private boolean cameraPending = true;


    private MoPubView adView;

    /**
     * Returns the icon for a Pokémon number such as "#25": the hash is stripped, the number is
     * parsed, and the asset icons/poke25.png is decoded and scaled to 100 by 100 pixels. Results
     * are cached under the original string. If the asset cannot be opened, the error is printed,
     * null is returned and nothing is cached, so the caller skips that marker.
     */
    private Bitmap loadIcon(String pokemonId) {


        Bitmap bitmap = null;

        if (iconCache != null && iconCache.containsKey(pokemonId)) {

            bitmap = iconCache.get(pokemonId);

        } else {
            if (iconCache == null) {

                iconCache = new HashMap<>();
            }

            Integer pokemonIdNum = Integer.parseInt(pokemonId.replace("#", ""));

            String folderName = "icons/";

            String fileName = folderName + "poke" + pokemonIdNum + ".png";


            InputStream ims = null;
            try {
                ims = getAssets().open(fileName);

                bitmap = BitmapFactory.decodeStream(ims);
                ims.close();

                bitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, false);

            } catch (IOException e) {
                e.printStackTrace();


            }

            if (bitmap != null) {

                iconCache.put(pokemonId, bitmap);
            }
        }


        return bitmap;
    }

    /**
     * Creates the user marker the first time, or after loadSightings has removed it, and otherwise
     * just moves the existing one; a null position does nothing.
     */
    private void placeMarker(LatLng latLng) {

        if (userMarker == null && latLng != null) {

            // Each creation decodes a fresh icon, so the previous bitmap is recycled before the
            // field is replaced.
            if (markerIcon != null) {

                markerIcon.recycle();

            }

            Bitmap img = BitmapFactory.decodeResource(getResources(), R.drawable.marker);

            // The marker drawable is scaled to 63 by 90 pixels.
            markerIcon = Bitmap.createScaledBitmap(img, 63, 90, false);

            userMarker = googleMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(markerIcon))
                    .draggable(true));

            userMarker.setDraggable(true);

        } else if(latLng!=null){

            userMarker.setPosition(latLng);
        }


    }

    /**
     * Starts the cradle animation and hides the refresh button, then after 10000 ms stops the
     * animation and brings the button back; the one-second tick does nothing, so only onFinish
     * matters.
     */
    private void moveToDefaultLocation() {


        loadingIndicator.start();
        refreshButton.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.VISIBLE);

        loadingTimer = new CountDownTimer(10000, 1000) {


            @Override
            public void onTick(long millis) {


            }

            @Override
            public void onFinish() {

                loadingIndicator.stop();
                refreshButton.setVisibility(View.VISIBLE);
                loadingIndicator.setVisibility(View.GONE);
            }
        };

        loadingTimer.start();

    }

    /**
     * Requests the map asynchronously with this activity as the callback, so the map arrives later
     * through that callback rather than during onCreate.
     */
    private void initMap() {

        // We can now initialise the map view.
        final SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));

        mapFragment.getMapAsync(this);

    }

    /**
     * Hides the favorites shortcut, shows a back button that finishes this screen, and shows the
     * filter button that opens FilterMapDialog.
     */
    private void setupButtons() {

        View favoriteLayout = findViewById(R.id.favoriteLayout);

        favoriteLayout.setVisibility(View.GONE);


        View backButton = findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        View filterLayout = findViewById(R.id.filterLayout);
        filterLayout.setVisibility(View.VISIBLE);

        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FilterMapDialog.show(MainMapActivity.this, null);
            }
        });
    }

    private void setupPlaceSearch() {

        // Retrieve the PlaceAutocompleteFragment.
        placeFragment = (PlaceAutocompleteFragment) getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);

        // Register a listener to receive callbacks when a place has been selected or an error has occurred.
        placeFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {

                AppLog.logInfo("Place: " + place.getName() + " with coordinates" + " lat " + place.getLatLng().latitude + ", lon " + place.getLatLng().longitude);

                // A selected place becomes the search point: the camera jumps to it at
                // defaultZoom, the user marker moves there, and sightings are reloaded for it.
                currentLatLng = place.getLatLng();

                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, defaultZoom));

                placeMarker(currentLatLng);

                loadSightings();

            }

            @Override
            public void onError(Status status) {

                AppLog.logInfo("An error occurred: " + status);
            }
        });
    }

    /**
     * Both progress helpers do nothing if progressView was not found in the layout.
     */
    private void showProgress() {


        if (progressView != null) {

            progressView.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {


        if (progressView != null) {

            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find);


        // The shared layout's search button is hidden here; place search is used on this screen.
        findViewById(R.id.searchBtnId).setVisibility(View.GONE);

        progressView = findViewById(R.id.progressBar);


        final View info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ExplainDialog.show(MainMapActivity.this);

            }
        });


        // Assigns this activity to the inherited cameraListener field; it implements DoneListener,
        // whose onDone does the one-time map setup.
        cameraListener = this;


        // All of these callbacks run on the main thread after onCreate returns, so the loading
        // indicator and refresh button looked up below are set before any of them can fire.
        initMap();
        setupButtons();
        setupPlaceSearch();


        FlurryAgent.logEvent(ApiConfig.findEvent);


        loadingIndicator = (NewtonCradleLoading) findViewById(R.id.newtonCradle);
        loadingIndicator.setLoadingColor(ContextCompat.getColor(this, R.color.greenTxt));

        refreshButton = findViewById(R.id.refresh);

        // Refresh reloads sightings for the current point; moveToDefaultLocation hides it for ten
        // seconds after each result set.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadSightings();
            }
        });

        adView = (MoPubView) findViewById(R.id.adView);
        adView.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID");
        adView.loadAd();


        // Gym and pokestop icons are decoded once, scaled to 70 by 72 and 70 by 64 pixels, and
        // shared by every marker of that kind.
        gymIcon = BitmapFactory.decodeResource(getResources(), R.drawable.gym);
        gymIcon = Bitmap.createScaledBitmap(gymIcon, 70, 72, false);

        pokestopIcon = BitmapFactory.decodeResource(getResources(), R.drawable.pokestop);
        pokestopIcon = Bitmap.createScaledBitmap(pokestopIcon, 70, 64, false);
    }


    @Override
    public void onDestroy() {

        // Releases the ad view, empties the icon cache and cancels any countdown so it no longer
        // edits a marker after the screen is gone.
        super.onDestroy();

        if (adView != null) {
            adView.destroy();
        }

        if (iconCache != null) {

            iconCache.clear();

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



        // Stopping cancels the countdown; only another tap on a Pokémon marker starts a new one.
        if (expiryTimer != null) {
            expiryTimer.cancel();
        }


    }

    /**
     * Reloads everything for currentLatLng, which must be set because its latitude and longitude
     * are read to build the task. The icon cache and all map markers are cleared first. The
     * removed user marker is set to null so placeMarker creates a new one rather than moving a
     * removed marker.
     */
    private void loadSightings() {

        if (iconCache != null) {

            iconCache.clear();
        }


        if (googleMap != null) {

            googleMap.clear();

        }

        if (userMarker != null) {

            userMarker.remove();
            userMarker = null;
        }
        placeMarker(currentLatLng);
        showProgress();


        // The task receives the point as strings and three switches: spawn, Pokémon-or-gym, and
        // pokestop. Its callback hides the progress view, adds markers, and then starts the
        // refresh lockout.
        SearchTask task = new SearchTask(this, new ResultsCallback() {
            @Override
            public void onResults(ArrayList<ListingDetails> listings, ArrayList<ItemDetails> gyms, ArrayList<ContactInfo> pokeStops) {

                hideProgress();

                // Gym titles contain "gym" and pokestop titles contain "pokestop"; the marker
                // click listener relies on these words to tell them apart from Pokémon markers,
                // whose title is the Pokémon's name.
                if (gyms.size() > 0) {

                    for (ItemDetails gym : gyms) {

                        // Coordinates arrive as strings and are parsed here; each gym marker shows
                        // its formatted submission time.
                        LatLng latLng = new LatLng(Double.parseDouble(gym.getLatitude()), Double.parseDouble(gym.getLongitude()));

                        googleMap.addMarker(new MarkerOptions()
                                .position(latLng)
                                .title("Gym submitted on")
                                .snippet(PokemonRepository.formatDate(gym.getTimestamp()))
                                .icon(BitmapDescriptorFactory.fromBitmap(gymIcon)));
                    }
                }

                if (pokeStops.size() > 0) {

                    for (ContactInfo pokeStop : pokeStops) {

                        LatLng latLng = new LatLng(Double.parseDouble(pokeStop.getLatitude()), Double.parseDouble(pokeStop.getLongitude()));


                        googleMap.addMarker(new MarkerOptions()
                                .position(latLng)
                                .title("Pokestop submitted on")
                                .snippet(PokemonRepository.formatDate(pokeStop.getTimestamp()))
                                .icon(BitmapDescriptorFactory.fromBitmap(pokestopIcon)));


                    }
                }

                if (listings.size() > 0) {


                    for (ListingDetails details : listings) {

                        LatLng latLng = new LatLng(Double.parseDouble(details.getLatitude()), Double.parseDouble(details.getLongitude()));

                        boolean add = true;


                        float alpha = 1.0f;
                        String snippet = PokemonRepository.formatDate(details.getTimestamp());

                        // The time difference is compared with 900, the same limit in seconds that
                        // the tap countdown uses: a value of 1200 marks the listing expired, while
                        // 300 keeps it current.
                        float time = Float.parseFloat(details.getTimeDiff());

                        // Expired listings are drawn at 60% opacity with "Expired" as the middle
                        // snippet line and are kept only while PokemonRepository.gymEnabled is
                        // set. Current listings get an empty middle line and are kept only while
                        // pokemonEnabled is set. Either way the raw timestamp is the third line,
                        // which the click listener reads.
                        if (time > 900) {

                            alpha = 0.6f;

                            snippet = snippet + "\n";

                            snippet = snippet + "Expired" + "\n";

                            snippet = snippet + details.getTimestamp();


                            if (!PokemonRepository.gymEnabled) {

                                add = false;
                            }
                        } else {

                            snippet = snippet + "\n\n";

                            snippet = snippet + details.getTimestamp();


                            if (!PokemonRepository.pokemonEnabled) {


                                add = false;
                            }
                        }


                        if (add) {

                            // Listings whose icon cannot be loaded are skipped without a marker.
                            Bitmap bitmap = loadIcon(details.getPokemonNumber());

                            if (bitmap != null) {

                                googleMap.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .title(details.getPokemonName())
                                        .alpha(alpha)
                                        .snippet(snippet)
                                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));

                            }
                        }
                    }
                }

                // Called after all markers are added, to start the ten-second refresh lockout.
                moveToDefaultLocation();
            }
        }, null, String.valueOf(currentLatLng.latitude), String.valueOf(currentLatLng.longitude), PokemonRepository.spawnEnabled, (PokemonRepository.pokemonEnabled || PokemonRepository.gymEnabled), PokemonRepository.pokestopEnabled);

        task.execute();

    }

    @Override
    public void onDone() {

        if (googleMap != null && currentLatLng != null) {

            if (cameraPending) {

                cameraPending = false;

                // Animates to the point at defaultZoom, places the user marker, and installs
                // PokemonInfoWindowAdapter for marker info windows.
                CameraPosition position = new CameraPosition.Builder().target(currentLatLng).zoom(defaultZoom).build();

                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
                placeMarker(currentLatLng);
                googleMap.setInfoWindowAdapter(new PokemonInfoWindowAdapter(getLayoutInflater()));


                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(final Marker marker) {

                        // A running countdown is cancelled on every tap, so only the most recently
                        // tapped Pokémon counts down.
                        if (expiryTimer != null) {

                            expiryTimer.cancel();
                        }


                        if (marker != null) {


                            if (marker.getTitle() != null && marker.getSnippet() != null) {

                                if (marker.getTitle().toLowerCase().contains("gym")) {

                                    AppLog.logDebug("Did tap a gym");


                                } else if (marker.getTitle().toLowerCase().contains("pokestop")) {


                                    AppLog.logDebug("Did tap a pokestop");


                                } else {

                                    AppLog.logDebug("Did tap a pokemon");


                                    // Only snippets that split into three lines are handled; the
                                    // third line is the raw posted time, and loadSightings and the
                                    // timers below all write snippets in that layout.
                                    final String string = marker.getSnippet();

                                    final String[] lines = string.split("\n");


                                    if (lines != null) {

                                        if (lines.length == 3) {

                                            final String postedTime = lines[2];


                                            try {

                                                if (postedTime != null) {

                                                    // Both times are parsed in the device's default
                                                    // zone, the posted time directly and the current
                                                    // time after formatting it in UTC, so the difference
                                                    // compares two wall-clock readings as if the posted
                                                    // time were written in UTC.
                                                    SimpleDateFormat dateFormatLocal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                    Date postedTimeDate = dateFormatLocal.parse(postedTime);

                                                    // Current UTC time, read back with the same format as the posted time
                                                    SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                    dateFormatGmt.setTimeZone(TimeZone.getTimeZone("UTC"));
                                                    Date currentDate = dateFormatLocal.parse(dateFormatGmt.format(new Date()));

                                                    // Difference in whole seconds; a posting 5 minutes
                                                    // old gives 300.
                                                    long difference = (currentDate.getTime() - postedTimeDate.getTime()) / 1000;

                                                    AppLog.logDebug("Time difference: " + difference);

                                                    // Only postings younger than 900 seconds start a
                                                    // countdown; older ones keep the snippet they were
                                                    // drawn with.
                                                    if (difference < 900) {

                                                        selectedMarker = marker;
                                                        remainingSeconds = 900 - difference;
                                                        // Counts down the remaining lifetime, ticking once a
                                                        // second; with a difference of 300 it runs for 600
                                                        // seconds.
                                                        expiryTimer = new CountDownTimer(remainingSeconds * 1000, 1000) {

                                                            @Override
                                                            public void onTick(long millis) {
                                                                // Formats the remaining milliseconds as minutes and
                                                                // seconds within the hour, so 125000 ms shows 02:05.
                                                                String timeStr = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));

                                                                selectedMarker.setSnippet("Expires in " + timeStr + "\n\n" + postedTime);

                                                                // showInfoWindow is called again only while the
                                                                // window is open, so the new snippet is redrawn
                                                                // without opening a closed window.
                                                                if (selectedMarker.isInfoWindowShown()) {

                                                                    selectedMarker.showInfoWindow();


                                                                }


                                                            }

                                                            @Override
                                                            public void onFinish() {

                                                                // At the end the marker is dimmed and its snippet is
                                                                // rewritten to the expired three-line form, matching
                                                                // markers that were already expired when loaded.
                                                                MainMapActivity.this.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {

                                                                        selectedMarker.setAlpha(0.6f);

                                                                        selectedMarker.setSnippet(PokemonRepository.formatDate(lines[2]) + "\n" + "Expired" + "\n" + lines[2]);

                                                                        if (selectedMarker.isInfoWindowShown()) {


                                                                            selectedMarker.showInfoWindow();
                                                                        }

                                                                    }
                                                                });
                                                            }
                                                        };

                                                        expiryTimer.start();


                                                    }


                                                }else{

                                                    selectedMarker.setAlpha(0.6f);

                                                    selectedMarker.setSnippet(PokemonRepository.formatDate(lines[2]) + "\n" + "Expired" + "\n" + lines[2]);

                                                   }


                                            } catch (ParseException e) {
                                                // A posted time that cannot be parsed is printed and
                                                // leaves the marker unchanged.
                                                e.printStackTrace();
                                            }


                                        }
                                    }


                                }
                            }


                        }


                        // Returning false keeps the map's default tap behaviour, which centres the
                        // marker and opens its info window.
                        return false;
                    }
                });


                // A map tap moves the search point but does not reload; the refresh button then
                // searches at the new point.
                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {

                        // A new user marker is added only after placeMarker has created
                        // markerIcon; the old marker is removed first, so the tap replaces it.
                        if(markerIcon!=null){

                        if (userMarker != null) {

                            userMarker.remove();

                        }


                        currentLatLng = latLng;

                        userMarker = googleMap.addMarker(new MarkerOptions()
                                .position(latLng)
                                .title("Your Position")
                                .icon(BitmapDescriptorFactory.fromBitmap(markerIcon)));
                    }

                        // Any countdown is cancelled on every map tap, even when no marker was
                        // placed.
                        if (expiryTimer != null) {

                            expiryTimer.cancel();

                        }
                        

                    }
                });
            }


        }

    }
}
