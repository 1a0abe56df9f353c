// Stand-in for Google Play services, which are not on these machines; see the class comment.
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for Google Play services' PlaceAutocompleteFragment (a platform Fragment): a search box.
 * There is no places service here; the typed name is looked up with the platform's
 * android.location.Geocoder, and the first match goes to the PlaceSelectionListener (no match, or
 * no geocoder, goes to its onError).
 */
public class PlaceAutocompleteFragment extends Fragment {

    private PlaceSelectionListener listener;
    private EditText input;

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        input = new EditText(inflater.getContext());
        // The view is a plain text box that is searched only when the keyboard's search key is
        // pressed, while the library's fragment shows suggestions as the user types.
        input.setHint("Search");
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                search(view.getText().toString().trim());
                return true;
            }
        });
        return input;
    }

    private void search(final String query) {
        if (listener == null || query.isEmpty()) {
            return;
        }
        if (!Geocoder.isPresent()) {
            listener.onError(new Status("no geocoder on this device"));
            return;
        }
        // The geocoder may answer on another thread; the listener hears it on the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        final Geocoder geocoder = new Geocoder(input.getContext());
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(query, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(final List<Address> found) {
                    main.post(() -> deliver(query, found));
                }

                @Override
                public void onError(final String message) {
                    main.post(() -> deliver(query, null));
                }
            });
        } else {
            new Thread(() -> {
                List<Address> found = null;
                try {
                    found = geocoder.getFromLocationName(query, 1);
                } catch (IOException e) {
                    // reported below as no place found
                }
                final List<Address> result = found;
                main.post(() -> deliver(query, result));
            }).start();
        }
    }

    private void deliver(String query, List<Address> found) {
        if (listener == null) {
            return;
        }
        if (found == null || found.isEmpty()) {
            listener.onError(new Status("no place found for \"" + query + "\""));
            return;
        }
        Address address = found.get(0);
        // The place's name is the address's feature name, or the typed text when the address has
        // none, while the library gives the place's own name from its places service.
        final String name = address.getFeatureName() != null ? address.getFeatureName() : query;
        final LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
        input.setText(name);
        listener.onPlaceSelected(new Place() {
            @Override
            public CharSequence getName() {
                return name;
            }

            @Override
            public LatLng getLatLng() {
                return latLng;
            }
        });
    }
}
