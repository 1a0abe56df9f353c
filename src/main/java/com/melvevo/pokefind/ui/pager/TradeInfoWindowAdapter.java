/*
 * Builds Google Maps info-window contents for trade markers, using one popuptrade view that is
 * inflated on first use and reused for all markers. An empty snippet marks a title-only marker:
 * the images, button and subtitle are hidden and the title is shown as given. Otherwise the
 * snippet is split on newlines, and up to three non-empty parts are each passed to
 * PokemonRepository.loadThumbnail and shown in order. The title then gets the "Posted on " prefix,
 * and the button and subtitle are shown. getInfoWindow returns null, so the map's default frame
 * wraps these contents.
 */
package com.melvevo.pokefind.ui.pager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvevo.pokefind.R;
import com.melvevo.pokefind.utils.PokemonRepository;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class TradeInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private View popupView = null;
    private LayoutInflater inflater = null;
    private Context context;

    public TradeInfoWindowAdapter(LayoutInflater inflater, Context context) {
        this.inflater = inflater;
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker arg) {
        return null;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getInfoContents(Marker marker) {

        if (popupView == null) {
            popupView = inflater.inflate(R.layout.popuptrade, null);
        }


        // Views are looked up on every call because the popup is shared across markers and each
        // branch below resets their visibility.
        ImageView trade1Image = popupView.findViewById(R.id.trade1Img);
        ImageView trade2Image = popupView.findViewById(R.id.trade2Img);
        ImageView trade3Image = popupView.findViewById(R.id.trade3Img);
        TextView title = popupView.findViewById(R.id.titleId);
        TextView subtitle = popupView.findViewById(R.id.subtitleId);
        Button makeOfferBtn = popupView.findViewById(R.id.makeOfferBtnId);

        // Calling equals on the literal means a null snippet is false here and falls through to
        // the null check in the next branch.
        if (marker != null && marker.getTitle() != null && "".equals(marker.getSnippet())) {
            trade1Image.setVisibility(View.GONE);
            trade2Image.setVisibility(View.GONE);
            trade3Image.setVisibility(View.GONE);
            makeOfferBtn.setVisibility(View.GONE);
            subtitle.setVisibility(View.GONE);
            title.setText(marker.getTitle());

        }else if (marker != null && marker.getTitle() != null && marker.getSnippet() != null) {

            // Example: "25\n\n7" gives ["25", "", "7"], so the first and third images load and the
            // second is hidden; "25\n" gives only ["25"] because split drops trailing empty
            // strings, so images two and three are hidden.
            String[] trades = marker.getSnippet().split("\n");

            if (trades != null) {
                if(trades.length > 0 && !trades[0].equals("")){
                    Bitmap thumbnail1 = PokemonRepository.loadThumbnail(trades[0], context);
                    // If no bitmap comes back, this image keeps the visibility and bitmap from the
                    // last marker that used the popup.
                    if(thumbnail1 != null){
                        trade1Image.setVisibility(View.VISIBLE);
                        trade1Image.setImageBitmap(thumbnail1);
                    }

                }else{
                    trade1Image.setVisibility(View.GONE);
                }

                if(trades.length > 1 && !trades[1].equals("")) {
                    Bitmap thumbnail2 = PokemonRepository.loadThumbnail(trades[1], context);
                    if (thumbnail2 != null) {
                        trade2Image.setVisibility(View.VISIBLE);
                        trade2Image.setImageBitmap(thumbnail2);
                    }
                }else{
                    trade2Image.setVisibility(View.GONE);
                }

                if(trades.length > 2 && !trades[2].equals("")) {
                    Bitmap thumbnail3 = PokemonRepository.loadThumbnail(trades[2], context);
                    if (thumbnail3 != null) {
                        trade3Image.setVisibility(View.VISIBLE);
                        trade3Image.setImageBitmap(thumbnail3);
                    }
                }else{
                        trade3Image.setVisibility(View.GONE);
                }

                // Only this branch adds the prefix; title-only markers show their title bare.
                title.setText("Posted on " + marker.getTitle());
                makeOfferBtn.setVisibility(View.VISIBLE);
                subtitle.setVisibility(View.VISIBLE);

            }
        }

        return popupView;
    }
}
