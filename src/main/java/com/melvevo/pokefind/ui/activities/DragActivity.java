/*
 * Lets the user place a marker on a map to report a Pokemon sighting, a gym or a pokestop, and
 * submits that marker's position. onCreate reads the intent extras that choose the mode, asks for
 * the map and wires up the back button, the place search and the submit button. A place selection
 * or a call to onDone puts one draggable marker with a 125 by 125 icon on the map; after that, map
 * clicks replace it with a non-draggable marker that uses the same bitmap. Submitting opens a
 * confirmation dialog. Its onShow sends the marker position to a network task chosen by the mode,
 * and both the task callback and onHide finish the activity and set
 * SelectActivity.finishRequested.
 */
package com.melvevo.pokefind.ui.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.melvevo.pokefind.R;
import com.melvevo.pokefind.callbacks.BooleanCallback;
import com.melvevo.pokefind.items.Pokemon;
import com.melvevo.pokefind.network.PokestopQueryTask;
import com.melvevo.pokefind.network.ReportLocationTask;
import com.melvevo.pokefind.network.ReverseGeocodeTask;
import com.melvevo.pokefind.search.DoneListener;
import com.melvevo.pokefind.search.VisibilityListener;
import com.melvevo.pokefind.ui.details.ConfirmSightingDialog;
import com.melvevo.pokefind.utils.ApiConfig;
import com.melvevo.pokefind.utils.AppLog;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.io.InputStream;

public class DragActivity extends BaseMapActivity implements DoneListener {
    /**
     * Taken from the "time" intent extra and passed unchanged to ReportLocationTask in the Pokemon
     * flow.
     */
    private String time;
    /**
     * Set only when neither isGym nor isPokestop is true, so it is null in the gym and pokestop
     * flows.
     */
    private Pokemon pokemon;
    /**
     * Set by placeMarker and replaced by map clicks; submit reads its position.
     */
    private Marker marker;
    private ProgressBar progressBar;
    /**
     * Scaled icon shared by placeMarker and the map click handler; while it is null, map clicks
     * add no marker.
     */
    private Bitmap markerBitmap;

    private boolean isGym = false;
    private boolean isPokestop = false;

    /**
     * The first call decodes the mode's icon and adds a draggable marker. Later calls only move
     * that marker, so its icon never changes.
     */
    private void placeMarker(LatLng latLng) {

        if (marker == null) {
            try {

                if (markerBitmap != null) {
                    // Frees any earlier scaled bitmap before a new one is assigned.
                    markerBitmap.recycle();
                }
                Bitmap bitmap;
                if (isGym) {
                    int resourceId = getResources().getIdentifier("gym", "drawable", getPackageName());
                    bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
                } else if (isPokestop) {
                    int resourceId = getResources().getIdentifier("pokestop", "drawable", getPackageName());
                    bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
                } else {
                    // The number loses its "#" and leading zeros, so "#025" becomes "025", then
                    // 25, then "icons/poke25.png".
                    String markerIconPath = "icons/poke" + String.valueOf(Integer.parseInt(pokemon.getNumber().replace("#", ""))) + ".png";
                    InputStream iconStream = getAssets().open(markerIconPath);
                    bitmap = BitmapFactory.decodeStream(iconStream);
                    iconStream.close();
                }
                // The icon is always 125 by 125 pixels, whatever the source size.
                markerBitmap = Bitmap.createScaledBitmap(bitmap, 125, 125, false);
                marker = googleMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap)).draggable(true));
            } catch (IOException e) {
                // On a failed asset read, marker stays null, so the next call tries again.
                e.printStackTrace();
            }
        } else {
            marker.setPosition(latLng);
        }
    }

    /**
     * Asks the map fragment for the map asynchronously, with this activity as the callback.
     */
    private void moveToDefaultLocation() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    private void setupBackButton() {
        // The favorite controls are hidden, and the back button closes the screen.
        findViewById(R.id.favoriteLayout).setVisibility(View.GONE);
        findViewById(R.id.back).setVisibility(View.VISIBLE);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupPlaceSearch() {
        // This fragment comes from the platform fragment manager, not the support one.
        placeFragment = (PlaceAutocompleteFragment)
                getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);

        placeFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onError(Status status) {
                // Search errors are only logged.
                AppLog.logInfo("An error occurred: " + status);
            }

            @Override
            public void onPlaceSelected(Place place) {
                AppLog.logInfo("Place: " + place.getName() + " with coordinates lat " + place.getLatLng().latitude + ", lon " + place.getLatLng().longitude);
                // Storing the selection in currentLatLng lets a later onDone place the marker
                // there as well.
                currentLatLng = place.getLatLng();
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, defaultZoom));
                placeMarker(currentLatLng);
            }
        });
    }

    @Override
    public void onDone() {
        // With no known position yet, no marker is placed here.
        if (currentLatLng != null) {
            placeMarker(currentLatLng);
        }

        // If the map is not ready, no click listener is registered.
        if (googleMap != null) {
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // Clicks are ignored until placeMarker has built a bitmap. The replacement
                    // marker is not draggable, unlike the first one.
                    if (markerBitmap != null) {
                        if (marker != null) {
                            marker.remove();
                        }
                        marker = googleMap.addMarker(new MarkerOptions()
                                .position(latLng)
                                .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap)));
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drag);
        findViewById(R.id.searchBtnId).setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.mainProgressBar);

        // Submitting always goes through the confirmation dialog; the network call happens only in
        // its onShow.
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmSightingDialog.show(DragActivity.this, getString(R.string.confirmSighting), new VisibilityListener() {
                    @Override
                    public void onShow() {
                        // The gym check comes first, so if both flags are true, the gym flow runs.
                        if (isGym) {
                            // Without a marker nothing is sent, and the activity stays open.
                            if (DragActivity.this.marker != null) {
                                progressBar.setVisibility(View.VISIBLE);
                                // String.valueOf gives plain decimals, for example 51.5 becomes
                                // "51.5".
                                String sLat = String.valueOf(DragActivity.this.marker.getPosition().latitude);
                                String sLon = String.valueOf(DragActivity.this.marker.getPosition().longitude);
                                new ReverseGeocodeTask(getApplicationContext(), new BooleanCallback() {
                                    @Override
                                    public void onResult(boolean status) {
                                        progressBar.setVisibility(View.GONE);
                                        FlurryAgent.logEvent(ApiConfig.submitEndedEvent);
                                        DragActivity.this.finish();
                                        // Set after finish so that SelectActivity.finishRequested
                                        // is true whatever the outcome.
                                        SelectActivity.finishRequested = true;
                                    }
                                }, sLat, sLon).execute();
                            }
                        } else if (isPokestop) {
                            if (DragActivity.this.marker != null) {
                                progressBar.setVisibility(View.VISIBLE);
                                String sLat = String.valueOf(DragActivity.this.marker.getPosition().latitude);
                                String sLon = String.valueOf(DragActivity.this.marker.getPosition().longitude);
                                new PokestopQueryTask(getApplicationContext(), new BooleanCallback() {
                                    @Override
                                    public void onResult(boolean status) {
                                        progressBar.setVisibility(View.GONE);
                                        FlurryAgent.logEvent(ApiConfig.submitEndedEvent);
                                        DragActivity.this.finish();
                                        SelectActivity.finishRequested = true;
                                    }
                                }, sLat, sLon).execute();
                            }
                        } else if (pokemon != null && DragActivity.this.marker != null) {
                            progressBar.setVisibility(View.VISIBLE);
                            String sLat = String.valueOf(DragActivity.this.marker.getPosition().latitude);
                            String sLon = String.valueOf(DragActivity.this.marker.getPosition().longitude);
                            String sTime = DragActivity.this.time;
                            String pokemonId = DragActivity.this.pokemon.getId();
                            new ReportLocationTask(getApplicationContext(), new BooleanCallback() {
                                @Override
                                public void onResult(boolean status) {
                                    progressBar.setVisibility(View.GONE);
                                    FlurryAgent.logEvent(ApiConfig.submitEndedEvent);
                                    DragActivity.this.finish();
                                    SelectActivity.finishRequested = true;
                                }
                            }, sLat, sLon, sTime, pokemonId).execute();
                        }
                    }

                    @Override
                    public void onHide() {
                        SelectActivity.finishRequested = true;
                        DragActivity.this.finish();
                    }
                });
            }
        });

        // getExtras must not be null. Missing boolean extras read as false, so an intent with
        // neither flag means a Pokemon sighting.
        time = getIntent().getExtras().getString("time");
        this.isGym = getIntent().getExtras().getBoolean("isGym");
        this.isPokestop = getIntent().getExtras().getBoolean("isPokestop");
        if (!isPokestop && !isGym) {
            pokemon = (Pokemon) getIntent().getExtras().get("pokemon");
        }

        // Registers this activity in the inherited camera listener field before the map is
        // requested.
        cameraListener = this;
        // this will grab the map
        moveToDefaultLocation();
        // Set up after the map request. The place listener calls googleMap, which it needs to be
        // ready by the time a place is picked.
        setupBackButton();
        setupPlaceSearch();
    }

    /**
     * This override and the lifecycle overrides below only delegate to the superclass.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
