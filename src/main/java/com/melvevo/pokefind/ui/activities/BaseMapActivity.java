/*
 * Hosts a Google Map and, once fine-location permission is granted, turns on the my-location layer
 * and streams fused location fixes into currentLatLng for subclasses. onMapReady stores the map
 * and calls enableMyLocation; if that fails it asks for ACCESS_FINE_LOCATION, and
 * onRequestPermissionsResult either enables the layer or moves the camera to a fixed fallback
 * point. enableMyLocation builds the GoogleApiClient lazily and connects it; onConnected centers
 * the camera on the last known fix and subscribes to updates, while onStart and onStop reconnect
 * and unsubscribe. A successful enable and each new fix both notify the cameraListener hook.
 */
package com.melvevo.pokefind.ui.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.melvevo.pokefind.search.DoneListener;
import com.melvevo.pokefind.utils.AppLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class BaseMapActivity extends FragmentActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        OnMapReadyCallback {

    /**
     * Built in onConnected and then passed to requestLocationUpdates; null until the client first
     * connects.
     */
    private LocationRequest locationRequest;
    /**
     * Created lazily by buildApiClient, so onStart skips connecting until enableMyLocation has run
     * once.
     */
    private GoogleApiClient apiClient;
    /**
     * Request code matched in onRequestPermissionsResult to tell this permission request from any
     * other.
     */
    private int permissionRequestCode = 1;
    protected GoogleMap googleMap;
    protected int defaultZoom = 15;
    /**
     * Latest known user position, written by onConnected and onLocationChanged and read by
     * subclasses when cameraListener fires.
     */
    protected LatLng currentLatLng;
    /**
     * Hook called after my-location is enabled and after each location update; when null, nobody
     * is notified.
     */
    protected DoneListener cameraListener;
    protected PlaceAutocompleteFragment placeFragment;

    /**
     * Returns true only when the permission is granted and the map exists; onMapReady treats false
     * as the cue to ask for the permission.
     */
    private boolean enableMyLocation() {

        boolean done = false;
        // Only possible with the location permission granted and the map ready
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && googleMap != null) {
            googleMap.setMyLocationEnabled(true);
            // buildApiClient does nothing if a client exists, so repeated calls from onResume
            // reuse one client.
            buildApiClient();
            // Connecting only when not already connected avoids a second connect on every resume.
            if (!apiClient.isConnected()) {
                apiClient.connect();
            }
            // Fired even before any fix has arrived, so listeners must cope with a null
            // currentLatLng.
            if (cameraListener != null) {
                cameraListener.onDone();
            }
            done = true;
        }
        return done;
    }

    /**
     * Fallback camera target used when the permission is denied; googleMap is non-null here
     * because the permission is requested only from onMapReady after the map is stored.
     */
    private void moveToDefaultLocation() {

        LatLng fbHQ = new LatLng(37.4418834, -122.143019);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(fbHQ, defaultZoom));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Create a GoogleApiClient instance
     */
    protected synchronized void buildApiClient() {
        // Together with the synchronized modifier, the null check keeps a single client for the
        // activity.
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // getLastLocation and requestLocationUpdates both require the permission, so all the work
        // is skipped without it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);

            // The fix request asks for updates about every 5 s, never faster than 3 s, and only
            // after moving at least 50 m, so small jitter does not reach onLocationChanged.
            locationRequest = new LocationRequest();
            locationRequest.setInterval(5000); // Update location every five seconds
            locationRequest.setFastestInterval(3000);
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            locationRequest.setSmallestDisplacement(50); // 50 meters

            // getLastLocation can return null when no cached fix exists; the camera then stays put
            // and currentLatLng waits for the first update.
            if (lastLocation != null) {
                currentLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(currentLatLng)      // Sets the center of the map to location user
                        .zoom(defaultZoom)                // Sets the zoom
                        .build();                   // Creates a CameraPosition from the builder
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
            if (apiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        AppLog.logDebug("onConnectionFailed");
    }

    @Override
    public void onConnectionSuspended(int i) {
        AppLog.logDebug("onConnectionSuspended");
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix overwrites the stored position before the listener is told, so listeners always
        // read the newest point.
        currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());

        if (cameraListener != null) {
            cameraListener.onDone();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        /* Make sure to enable the my-location layer
        * in order to see a button that centers the map to the user's current position.
        */
        this.googleMap = googleMap;

        // googleMap was just set, so a false result here means the permission is missing and the
        // system dialog is shown.
        if(!enableMyLocation()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, permissionRequestCode);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The layer is switched off while paused and onResume turns it back on through
        // enableMyLocation; the permission check guards setMyLocationEnabled, which requires it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && googleMap != null) {
            googleMap.setMyLocationEnabled(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Make sure it's our original location request.
        if (requestCode == permissionRequestCode) {
            // An empty grantResults means the request was interrupted; that is handled like a
            // denial and falls back to the default location.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED && googleMap != null) {
                    googleMap.setMyLocationEnabled(true);
                    // zoomTo changes only the zoom and keeps the current center; centering on the
                    // user happens in onConnected.
                    googleMap.moveCamera(CameraUpdateFactory.zoomTo(defaultZoom));
                }
            } else {

                moveToDefaultLocation();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume to restore the layer switched off in onPause and to connect the
        // client if needed; the boolean result is ignored.
        enableMyLocation();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Null until enableMyLocation has run, so the very first start relies on enableMyLocation
        // to connect.
        if (apiClient != null) {
            apiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (apiClient != null && apiClient.isConnected()) {
            // Updates are removed before disconnecting because removeLocationUpdates needs a
            // connected client.
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            apiClient.disconnect();
        }
    }
}
