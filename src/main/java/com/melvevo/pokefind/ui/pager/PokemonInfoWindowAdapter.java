/*
 * Supplies Google Maps info-window contents for a marker: the title goes in one text view and the
 * first two newline-separated parts of the snippet go in two more. getInfoWindow returns null, so
 * the map keeps its default frame and asks getInfoContents for the inside. A single popup view is
 * inflated on first use and reused for every marker.
 */
package com.melvevo.pokefind.ui.pager;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melvevo.pokefind.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class PokemonInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private View popupView = null;
    private LayoutInflater inflater = null;

    public PokemonInfoWindowAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public View getInfoWindow(Marker arg) {
        return null;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getInfoContents(Marker marker) {

        if (popupView == null) {
            popupView = inflater.inflate(R.layout.popup, null);
        }

        if (marker!=null && marker.getTitle() != null && marker.getSnippet() != null) {
            // For example, "a\nb\nc" shows "a" and "b" and drops "c"; a one-line snippet clears
            // the second text view so no earlier marker's text stays on it.
            String[] trades = marker.getSnippet().split("\n");

            if (trades != null) {
                TextView title = popupView.findViewById(R.id.title);
                title.setText(marker.getTitle());

                TextView tv1 = popupView.findViewById(R.id.snippet);
                if (trades.length > 0) {
                    tv1.setText(trades[0]);
                } else {
                    tv1.setText("");
                }

                TextView tv2 = popupView.findViewById(R.id.snippet2);
                if (trades.length > 1) {
                    tv2.setText(trades[1]);
                } else {
                    tv2.setText("");
                }
            }
        }

        return popupView;
    }
}
